// Stands in for the Spigot server: persistent data as values by key.
package org.bukkit.craftbukkit.v1_20_R1.persistence;

import java.util.Map;
import java.util.TreeMap;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Stores values as given, keyed by the key's text; unlike the server, it never calls the type's
 * toPrimitive or fromPrimitive conversions.
 */
public class CraftPersistentDataContainer implements PersistentDataContainer {
    private final Map<String, Object> values = new TreeMap<>();

    public CraftPersistentDataContainer copy() {
        CraftPersistentDataContainer copy = new CraftPersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) {
        values.put(key.toString(), type.getComplexType().cast(value));
    }

    /** The value, or null when absent; a value of another type is refused. */
    @Override
    public <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) {
        Object value = values.get(key.toString());
        if (value != null && !type.getComplexType().isInstance(value)) {
            throw new IllegalArgumentException("The found tag instance (" + value.getClass().getSimpleName() + ") cannot store " + type.getComplexType().getSimpleName());
        }
        return type.getComplexType().cast(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftPersistentDataContainer c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
