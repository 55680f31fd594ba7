// Stands in for the Spigot server: a player's inventory; 0-8 hotbar, 9-35 storage, 36-39 boots to helmet, 40 off hand.
package org.bukkit.craftbukkit.v1_20_R1.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Player inventory of 41 slots; addItem, removeItem and firstEmpty reach only the first 36, so
 * armor and off hand stay untouched.
 */
public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {
    private int heldItemSlot;

    public CraftInventoryPlayer(HumanEntity player) {
        super(player, InventoryType.PLAYER, 41, InventoryType.PLAYER.getDefaultTitle());
    }

    @Override
    protected int getStorageSize() {
        return 36;
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    /**
     * Any int is stored, unlike the server, which rejects a slot outside 0 to 8.
     */
    public void setHeldItemSlot(int slot) {
        heldItemSlot = slot;
    }

    /** An empty hand holds AIR, never null. */
    @Override
    public ItemStack getItemInMainHand() {
        return hand(heldItemSlot);
    }

    private ItemStack hand(int slot) {
        ItemStack item = getItem(slot);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldItemSlot, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        return hand(40);
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(40, item);
    }

    @Override
    public ItemStack getHelmet() {
        return getItem(39);
    }

    @Override
    public void setHelmet(ItemStack helmet) {
        setItem(39, helmet);
    }

    @Override
    public ItemStack getChestplate() {
        return getItem(38);
    }

    @Override
    public void setChestplate(ItemStack chestplate) {
        setItem(38, chestplate);
    }

    @Override
    public ItemStack getLeggings() {
        return getItem(37);
    }

    @Override
    public void setLeggings(ItemStack leggings) {
        setItem(37, leggings);
    }

    @Override
    public ItemStack getBoots() {
        return getItem(36);
    }

    @Override
    public void setBoots(ItemStack boots) {
        setItem(36, boots);
    }
}
