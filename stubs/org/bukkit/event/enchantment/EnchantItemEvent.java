// Stands in for the Bukkit API.
package org.bukkit.event.enchantment;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class EnchantItemEvent extends InventoryEvent implements Cancellable {
    private final Player enchanter;
    private final ItemStack item;
    private int level;
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public EnchantItemEvent(Player enchanter, InventoryView view, ItemStack item, int level) {
        super(view);
        this.enchanter = enchanter;
        this.item = item;
        this.level = level;
    }

    public Player getEnchanter() { return enchanter; }

    public ItemStack getItem() { return item; }

    public int getExpLevelCost() { return level; }
}
