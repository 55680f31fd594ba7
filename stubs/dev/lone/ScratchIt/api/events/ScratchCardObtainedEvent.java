// Stand-in for ScratchIt's ScratchCardObtainedEvent, fired when a player obtains a scratch card.
package dev.lone.ScratchIt.api.events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class ScratchCardObtainedEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final ItemStack card;

    public ScratchCardObtainedEvent(ItemStack card) {
        this.card = card;
    }

    public ItemStack getScratchCard() { return card; }

    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }
}
