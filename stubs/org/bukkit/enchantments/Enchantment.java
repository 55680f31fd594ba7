// Stands in for the Bukkit API: enchantments keyed by NamespacedKey; the server closes registration once started.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

public abstract class Enchantment {
    private static final Map<NamespacedKey, Enchantment> byKey = new HashMap<>();
    private static final Map<String, Enchantment> byName = new HashMap<>();
    private static boolean acceptingNew = true;

    public static final Enchantment DURABILITY = vanilla("unbreaking", "DURABILITY", 3, EnchantmentTarget.BREAKABLE, false);
    public static final Enchantment SILK_TOUCH = vanilla("silk_touch", "SILK_TOUCH", 1, EnchantmentTarget.TOOL, false);
    public static final Enchantment VANISHING_CURSE = vanilla("vanishing_curse", "VANISHING_CURSE", 1, EnchantmentTarget.VANISHABLE, true);

    private final NamespacedKey key;

    public Enchantment(NamespacedKey key) {
        this.key = key;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public abstract String getName();

    public abstract int getMaxLevel();

    public abstract int getStartLevel();

    public abstract EnchantmentTarget getItemTarget();

    public abstract boolean isTreasure();

    public abstract boolean isCursed();

    public abstract boolean conflictsWith(Enchantment other);

    public abstract boolean canEnchantItem(ItemStack item);

    @Override
    public boolean equals(Object o) {
        return o instanceof Enchantment e && e.key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + ", " + getName() + "]";
    }

    public static void registerEnchantment(Enchantment enchantment) {
        if (byKey.containsKey(enchantment.key) || byName.containsKey(enchantment.getName())) {
            throw new IllegalArgumentException("Cannot set already-set enchantment");
        } else if (!acceptingNew) {
            throw new IllegalStateException("No longer accepting new enchantments (can only be done by the server implementation)");
        }
        byKey.put(enchantment.key, enchantment);
        byName.put(enchantment.getName(), enchantment);
    }

    public static void stopAcceptingRegistrations() {
        acceptingNew = false;
    }

    public static Enchantment getByKey(NamespacedKey key) {
        return byKey.get(key);
    }

    private static Enchantment vanilla(String key, String name, int maxLevel, EnchantmentTarget target, boolean cursed) {
        Enchantment enchantment = new Enchantment(NamespacedKey.minecraft(key)) {
            public String getName() {
                return name;
            }

            public int getMaxLevel() {
                return maxLevel;
            }

            public int getStartLevel() {
                return 1;
            }

            public EnchantmentTarget getItemTarget() {
                return target;
            }

            public boolean isTreasure() {
                return cursed;
            }

            public boolean isCursed() {
                return cursed;
            }

            // Reports every pair as compatible, unlike Bukkit, where the game's rules decide, so
            // silk touch conflicts with fortune.
            public boolean conflictsWith(Enchantment other) {
                return false;
            }

            // Accepts any item, unlike Bukkit, which checks the item type, so a stone block gives
            // false for unbreaking.
            public boolean canEnchantItem(ItemStack item) {
                return true;
            }
        };
        registerEnchantment(enchantment);
        return enchantment;
    }
}
