// Stands in for the Bukkit API.
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class PotionEffectType {
    private static final Map<String, PotionEffectType> byName = new HashMap<>();

    public static final PotionEffectType BLINDNESS = new PotionEffectType(15, "BLINDNESS");

    private final int id;
    private final String name;

    private PotionEffectType(int id, String name) {
        this.id = id;
        this.name = name;
        byName.put(name.toLowerCase(Locale.ENGLISH), this);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static PotionEffectType getByName(String name) {
        return byName.get(name.toLowerCase(Locale.ENGLISH));
    }

    @Override
    public String toString() {
        return "PotionEffectType[" + id + ", " + name + "]";
    }
}
