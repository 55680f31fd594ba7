// Stands in for the Spigot server: item meta (name, lore, model data, enchantments, flags, other NBT tags).
package org.bukkit.craftbukkit.v1_20_R1.inventory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_20_R1.persistence.CraftPersistentDataContainer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Item meta kept in plain fields and collections; clone copies each collection so the copy and the
 * original can change independently.
 */
public class CraftMetaItem implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    /** NBT tags the meta has no field for, as SNBT text by key. */
    protected Map<String, String> unhandledTags = new TreeMap<>();
    private CraftPersistentDataContainer persistentData = new CraftPersistentDataContainer();

    /** The empty meta an item of this material starts with. */
    public static CraftMetaItem forType(Material type) {
        // Only heads and rockets get their own meta class here; every other material, books,
        // potions and leather armor included, gets a plain CraftMetaItem, unlike the server, which
        // has a dedicated class for each of those.
        return switch (type) {
            case PLAYER_HEAD, PLAYER_WALL_HEAD -> new CraftMetaSkull();
            case FIREWORK_ROCKET -> new CraftMetaFirework();
            default -> new CraftMetaItem();
        };
    }

    public Map<String, String> getUnhandledTags() {
        return unhandledTags;
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public Integer getCustomModelData() {
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchantments);
    }

    @Override
    public boolean hasEnchant(Enchantment ench) {
        return enchantments.containsKey(ench);
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreRestrictions) {
        if (ignoreRestrictions || level >= ench.getStartLevel() && level <= ench.getMaxLevel()) {
            Integer old = enchantments.put(ench, level);
            return old == null || old != level;
        }
        return false;
    }

    @Override
    public boolean removeEnchant(Enchantment ench) {
        return enchantments.remove(ench) != null;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    public boolean hasItemFlag(ItemFlag flag) {
        return flags.contains(flag);
    }

    @Override
    public CraftPersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem clone = (CraftMetaItem) super.clone();
            clone.lore = lore == null ? null : new ArrayList<>(lore);
            clone.enchantments = new LinkedHashMap<>(enchantments);
            clone.flags = EnumSet.copyOf(flags);
            clone.unhandledTags = new TreeMap<>(unhandledTags);
            clone.persistentData = persistentData.copy();
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftMetaItem m && m.getClass() == getClass() && Objects.equals(m.displayName, displayName)
                && Objects.equals(m.lore, lore) && Objects.equals(m.customModelData, customModelData) && m.enchantments.equals(enchantments)
                && m.flags.equals(flags) && m.unhandledTags.equals(unhandledTags) && m.persistentData.equals(persistentData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, enchantments, flags, unhandledTags, persistentData);
    }

    @Override
    public String toString() {
        return "meta{name=" + displayName + ", lore=" + lore + ", enchants=" + enchantments.values() + ", flags=" + flags + ", tags=" + unhandledTags + ", data=" + persistentData + "}";
    }
}
