// Stands in for the Bukkit API.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A plug-in's plugin.yml: name, main, version, description, author and authors. */
public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private String description;
    private final List<String> authors = new ArrayList<>();

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        try {
            Map<?, ?> map = new Yaml().load(stream);
            // Spaces are kept and the name is not checked; Bukkit rejects invalid characters and
            // turns spaces into underscores.
            name = map.get("name").toString();
            main = map.get("main").toString();
            // A missing version gives "null" here; Bukkit rejects the file.
            version = String.valueOf(map.get("version"));
            description = map.get("description") == null ? null : map.get("description").toString();
            if (map.get("author") != null) {
                authors.add(map.get("author").toString());
            }
            if (map.get("authors") instanceof List<?> list) {
                list.forEach(o -> authors.add(o.toString()));
            }
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e);
        }
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        name = pluginName;
        version = pluginVersion;
        main = mainClass;
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
