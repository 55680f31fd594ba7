// Stand-in for CMI's CMIChequeUsageEvent, fired (cancellable) when a player uses a cheque.
package com.Zrips.CMI.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class CMIChequeUsageEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final ItemStack cheque;
    private boolean cancelled;

    public CMIChequeUsageEvent(Player player, ItemStack cheque) {
        this.player = player;
        this.cheque = cheque;
    }

    public Player getPlayer() { return player; }

    public ItemStack getCheque() { return cheque; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }
}
