package cz.telrevel.bcore.Spigot.Other.TheAPI;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Reflection helpers and the server type and version the plugin runs on. Both halves call init;
 * only Bukkit-type servers pass a version token such as "v1_16_R3", whose minor number is kept.
 */
public class Ref {

    public enum ServerType {
        BUKKIT, SPIGOT, PAPER, BUNGEECORD
    }

    private static int minor;

    public static void init(ServerType type, String version) {
        if (type != ServerType.BUNGEECORD) {
            minor = Integer.parseInt(version.split("_")[1]);
        }
    }

    public static boolean isNewerThan(int version) {
        return minor > version;
    }

    public static boolean isOlderThan(int version) {
        return minor < version;
    }

    public static Class<?> getClass(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Constructor<?> constructor(Class<?> c, Class<?>... params) {
        try {
            Constructor<?> constructor = c.getDeclaredConstructor(params);
            constructor.setAccessible(true);
            return constructor;
        } catch (Exception e) {
            return null;
        }
    }

    public static Object newInstance(Constructor<?> constructor, Object... args) {
        try {
            return constructor.newInstance(args);
        } catch (Exception e) {
            return null;
        }
    }

    // Walks the superclasses, since a field may be declared above the runtime class.
    public static Field field(Class<?> c, String name) {
        for (Class<?> type = c; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public static Object get(Object o, Field f) {
        try {
            return f == null ? null : f.get(o);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object get(Object o, String fieldName) {
        return o == null ? null : get(o, field(o.getClass(), fieldName));
    }
}
