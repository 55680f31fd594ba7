// Stand-in for ChestShop's ShopDestroyedEvent, fired when a shop sign is destroyed.
package com.Acrobot.ChestShop.Events;

import org.bukkit.block.Sign;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ShopDestroyedEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final Sign sign;

    /**
     * ChestShop's event also carries the destroying player and the chest.
     */
    public ShopDestroyedEvent(Sign sign) {
        this.sign = sign;
    }

    public Sign getSign() { return sign; }

    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }
}
