// Stand-in for JetsMinions' MinionPickupEvent, fired when a player gets a minion item.
package me.jet315.minions.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class MinionPickupEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final ItemStack minionItem;

    public MinionPickupEvent(Player player, ItemStack minionItem) {
        this.player = player;
        this.minionItem = minionItem;
    }

    public Player getPlayer() { return player; }

    public ItemStack getMinionItem() { return minionItem; }

    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }
}
