// Stands in for the Spigot server: an inventory of item slots. Items are stored as copies and handed out as they are stored.
package org.bukkit.craftbukkit.v1_20_R1.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.EnchantingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Inventory backed by a plain ItemStack array; addItem, removeItem and firstEmpty reach only the
 * first getStorageSize slots, which a subclass may shrink.
 */
public class CraftInventory implements Inventory {
    protected final ItemStack[] items;
    private final InventoryType type;
    private final InventoryHolder holder;
    private final String title;

    public CraftInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    /** The slots that addItem, removeItem and firstEmpty use. */
    protected int getStorageSize() {
        return items.length;
    }

    /** A stack used up to nothing leaves the slot empty. */
    @Override
    public ItemStack getItem(int index) {
        return items[index] == null || items[index].getAmount() <= 0 ? null : items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public ItemStack[] getContents() {
        return items.clone();
    }

    @Override
    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(items, getStorageSize());
    }

    @Override
    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < getStorageSize(); i++) {
            if (getItem(i) == null) {
                return i;
            }
        }
        return -1;
    }

    /** Tops up similar stacks first, then fills empty slots; returns what did not fit, by argument index. */
    @Override
    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            // A null element fails here with a NullPointerException, whereas the server checks
            // each element and rejects a null one with an IllegalArgumentException.
            ItemStack item = stacks[i];
            int max = item.getType().getMaxStackSize();
            int left = item.getAmount();
            for (int slot = 0; slot < getStorageSize() && left > 0; slot++) {
                if (items[slot] != null && items[slot].isSimilar(item) && items[slot].getAmount() < max) {
                    int moved = Math.min(left, max - items[slot].getAmount());
                    items[slot].setAmount(items[slot].getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = firstEmpty(); slot >= 0 && left > 0; slot = firstEmpty()) {
                ItemStack stack = item.clone();
                stack.setAmount(Math.min(left, max));
                items[slot] = stack;
                left -= stack.getAmount();
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /** Takes each stack's amount from similar stacks; returns what was not found, by argument index. */
    @Override
    public synchronized HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack item = stacks[i];
            int left = item.getAmount();
            for (int slot = 0; slot < getStorageSize() && left > 0; slot++) {
                if (items[slot] != null && items[slot].isSimilar(item)) {
                    int taken = Math.min(left, items[slot].getAmount());
                    left -= taken;
                    if (taken == items[slot].getAmount()) {
                        items[slot] = null;
                    } else {
                        items[slot].setAmount(items[slot].getAmount() - taken);
                    }
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public Iterator<ItemStack> iterator() {
        return Arrays.asList(getContents()).iterator();
    }

    public static class Enchanting extends CraftInventory implements EnchantingInventory {
        public Enchanting(InventoryHolder holder) {
            super(holder, InventoryType.ENCHANTING, 2, InventoryType.ENCHANTING.getDefaultTitle());
        }
    }

    public static class Anvil extends CraftInventory implements AnvilInventory {
        public Anvil(InventoryHolder holder) {
            super(holder, InventoryType.ANVIL, 3, InventoryType.ANVIL.getDefaultTitle());
        }
    }
}
