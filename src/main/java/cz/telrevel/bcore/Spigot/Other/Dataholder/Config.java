package cz.telrevel.bcore.Spigot.Other.Dataholder;

import cz.telrevel.bcore.Spigot.Other.Dataholder.Loaders.DataLoader;
import cz.telrevel.bcore.Spigot.Other.Dataholder.Loaders.constructor.DataValue;
import cz.telrevel.bcore.Spigot.Other.Dataholder.Merge.MergeSetting;
import cz.telrevel.bcore.Spigot.Other.Dataholder.Merge.MergeStandards;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A YAML file read into a flat map of dotted paths ("Chat.Settings.Enabled"), in file order. The
 * methods are synchronized because schedulers use some configs off the main thread.
 */
public class Config {

    private final File file;
    private final DataLoader loader = new DataLoader();

    /**
     * Reads the file if it exists; a null file gives an empty config that is never written.
     */
    public Config(String filePath) {
        this.file = filePath == null ? null : new File(filePath);
        reload();
    }

    /**
     * Loads the file at filePath and merges the bundled resource into it with the given settings,
     * or with MergeStandards.DEFAULT when none are given. A missing resource merges nothing. The
     * file is written when it is new or the merge changed it.
     */
    public static Config loadFromPlugin(Class<?> cls, String resourcePath, String filePath, MergeSetting... settings) {
        Config config = new Config(filePath);
        boolean exists = config.file.exists();
        Config merge = new Config(null);
        try (InputStream in = cls.getClassLoader().getResourceAsStream(resourcePath)) {
            if (in != null) merge.loader.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (settings.length == 0) settings = new MergeSetting[] { MergeStandards.DEFAULT };
        boolean change = false;
        synchronized (config) {
            for (MergeSetting setting : settings) change |= setting.merge(config, merge);
        }
        if (change || !exists) config.save();
        return config;
    }

    public synchronized Config reload() {
        if (file != null && file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                loader.load(reader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            loader.load(new StringReader(""));
        }
        return this;
    }

    public synchronized Config save(DataType type) {
        if (file == null) return this;
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            Files.write(file.toPath(), loader.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    public Config save() { return save(DataType.YAML); }

    public DataLoader getDataLoader() { return loader; }

    public synchronized DataValue getOrCreateData(String path) {
        return loader.get().computeIfAbsent(path, k -> new DataValue());
    }

    /**
     * A null value removes the key and everything under it.
     */
    public synchronized Config set(String path, Object value) {
        if (value == null) {
            loader.get().remove(path);
            loader.get().keySet().removeIf(key -> key.startsWith(path + "."));
            return this;
        }
        DataValue data = getOrCreateData(path);
        data.value = value;
        data.writtenValue = null;
        return this;
    }

    /**
     * True when the path has an entry of its own or keys under it.
     */
    public synchronized boolean exists(String path) {
        if (loader.get().containsKey(path)) return true;
        for (String key : loader.get().keySet()) if (key.startsWith(path + ".")) return true;
        return false;
    }

    public synchronized boolean existsKey(String path) {
        return loader.get().containsKey(path);
    }

    public synchronized Object get(String path) {
        DataValue data = loader.get().get(path);
        return data == null ? null : data.value;
    }

    /**
     * Null when missing. Numbers and booleans come back as written in the file.
     */
    public synchronized String getString(String path) {
        DataValue data = loader.get().get(path);
        if (data == null || data.value == null) return null;
        if (data.value instanceof String) return (String) data.value;
        return data.writtenValue != null ? data.writtenValue : String.valueOf(data.value);
    }

    public String getString(String path, String def) {
        String value = getString(path);
        return value == null ? def : value;
    }

    public boolean getBoolean(String path) { return getBoolean(path, false); }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof String) return Boolean.parseBoolean(((String) value).trim());
        return def;
    }

    public int getInt(String path) { return getNumber(path).intValue(); }

    public long getLong(String path) { return getNumber(path).longValue(); }

    public double getDouble(String path) { return getNumber(path).doubleValue(); }

    /**
     * 0 when missing, a section or not a number.
     */
    private Number getNumber(String path) {
        Object value = get(path);
        if (value instanceof Number) return (Number) value;
        if (value instanceof String) {
            try {
                return new BigDecimal(((String) value).trim());
            } catch (NumberFormatException ignored) {}
        }
        return 0;
    }

    /**
     * A new mutable list; empty when the path holds no list.
     */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) for (Object o : (List<?>) value) list.add(String.valueOf(o));
        return list;
    }

    /**
     * The names of the keys directly under path, in file order.
     */
    public synchronized Set<String> getKeys(String path) {
        Set<String> keys = new LinkedHashSet<>();
        String prefix = path.isEmpty() ? "" : path + ".";
        for (String key : loader.get().keySet()) {
            if (!key.startsWith(prefix) || key.length() == prefix.length()) continue;
            String rest = key.substring(prefix.length());
            keys.add(rest.contains(".") ? rest.substring(0, rest.indexOf('.')) : rest);
        }
        return keys;
    }
}
