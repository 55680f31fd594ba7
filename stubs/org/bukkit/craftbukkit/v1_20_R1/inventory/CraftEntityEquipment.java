// Stands in for the Spigot server: the equipment of a living entity other than a player.
package org.bukkit.craftbukkit.v1_20_R1.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps equipment in an array indexed by slot ordinal, and setters store a clone. Getters return
 * the stored stack itself, so changing a returned item changes the slot, unlike the server, which
 * hands out copies.
 */
public class CraftEntityEquipment implements EntityEquipment {
    private final ItemStack[] slots = new ItemStack[EquipmentSlot.values().length];

    /** An empty slot holds AIR. */
    private ItemStack get(EquipmentSlot slot) {
        return slots[slot.ordinal()] == null ? new ItemStack(Material.AIR) : slots[slot.ordinal()];
    }

    private void set(EquipmentSlot slot, ItemStack item) {
        slots[slot.ordinal()] = item == null ? null : item.clone();
    }

    @Override
    public ItemStack getItemInMainHand() {
        return get(EquipmentSlot.HAND);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        set(EquipmentSlot.HAND, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        return get(EquipmentSlot.OFF_HAND);
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        set(EquipmentSlot.OFF_HAND, item);
    }

    @Override
    public ItemStack getHelmet() {
        return get(EquipmentSlot.HEAD);
    }

    @Override
    public void setHelmet(ItemStack helmet) {
        set(EquipmentSlot.HEAD, helmet);
    }

    @Override
    public ItemStack getChestplate() {
        return get(EquipmentSlot.CHEST);
    }

    @Override
    public void setChestplate(ItemStack chestplate) {
        set(EquipmentSlot.CHEST, chestplate);
    }

    @Override
    public ItemStack getLeggings() {
        return get(EquipmentSlot.LEGS);
    }

    @Override
    public void setLeggings(ItemStack leggings) {
        set(EquipmentSlot.LEGS, leggings);
    }

    @Override
    public ItemStack getBoots() {
        return get(EquipmentSlot.FEET);
    }

    @Override
    public void setBoots(ItemStack boots) {
        set(EquipmentSlot.FEET, boots);
    }
}
