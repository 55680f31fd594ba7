// Stand-in for VoidChest's VoidStorageItemCreateEvent, fired when void chest items are created.
package me.shin1gamix.voidchest.events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class VoidStorageItemCreateEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final ItemStack[] items;

    public VoidStorageItemCreateEvent(ItemStack[] items) {
        this.items = items;
    }

    public ItemStack[] getItems() { return items; }

    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }
}
