// Stands in for the Bukkit API.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.value = value;
    }

    @Override
    public boolean asBoolean() {
        // Other non-null values: false here, true in Bukkit.
        return value instanceof Boolean b ? b : value instanceof Number n ? n.intValue() != 0 : value instanceof String s && Boolean.parseBoolean(s);
    }
}
