/*
 * Keeps one YAML file from the plugin data folder in memory. loadConfig creates the data folder,
 * copies the bundled resource only when the file does not exist yet (so edits already on disk are
 * kept), and then the constructor loads the file. The getters and set work on the in-memory copy
 * only; save writes it back, and reload replaces it, dropping any unsaved set calls. Errors are
 * printed rather than thrown.
 */
package cz.telrevel.bcore.Bungee.Other.ConfigUtils;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * A YAML file in the plugin folder, copied from the bundled resource the first time.
 */
public class Config {

    private final File file;
    private Configuration data;

    private Config(File file) {
        this.file = file;
        // Loading in the constructor means data is set before any getter can run.
        reload();
    }

    public static Config loadConfig(Plugin plugin, String resource, String fileName) {
        File file = new File(plugin.getDataFolder(), fileName);

        if (!file.exists()) {
            plugin.getDataFolder().mkdirs();
            try (InputStream is = plugin.getResourceAsStream(resource); OutputStream os = new FileOutputStream(file)) {
                ByteStreams.copy(is, os);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return new Config(file);
    }

    public String getString(String path) {
        return data.getString(path);
    }

    public boolean getBoolean(String path) {
        return data.getBoolean(path);
    }

    public List<String> getStringList(String path) {
        return data.getStringList(path);
    }

    public Collection<String> getKeys(String path) {
        // Lists the keys of the section at path, as AnnounceManager does for Announcer.Messages.
        return data.getSection(path).getKeys();
    }

    public void set(String path, Object value) {
        data.set(path, value);
    }

    public void save() {
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(data, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void reload() {
        try {
            data = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file becomes an empty configuration, so the getters keep working
            // instead of hitting a null data.
            data = new Configuration();
        }
    }
}
