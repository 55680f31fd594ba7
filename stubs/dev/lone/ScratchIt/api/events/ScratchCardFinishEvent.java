// Stand-in for ScratchIt's ScratchCardFinishEvent, fired (cancellable) when a player finishes a scratch card.
package dev.lone.ScratchIt.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class ScratchCardFinishEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final ItemStack card;
    private boolean cancelled;

    public ScratchCardFinishEvent(Player player, ItemStack card) {
        this.player = player;
        this.card = card;
    }

    public Player getPlayer() { return player; }

    public ItemStack getScratchCard() { return card; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }
}
