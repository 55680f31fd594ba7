// Stand-in for ChestShop's PreShopCreationEvent, fired before a shop sign becomes a shop; listeners may change the outcome.
package com.Acrobot.ChestShop.Events;

import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PreShopCreationEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final Sign sign;
    private CreationOutcome outcome = CreationOutcome.SHOP_CREATED_SUCCESSFULLY;

    public PreShopCreationEvent(Player player, Sign sign) {
        this.player = player;
        this.sign = sign;
    }

    public Player getPlayer() { return player; }

    public Sign getSign() { return sign; }

    public CreationOutcome getOutcome() { return outcome; }

    public void setOutcome(CreationOutcome outcome) { this.outcome = outcome; }

    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }

    /**
     * This stub has two outcomes; ChestShop's own enum has more, such as INVALID_PRICE and
     * NO_CHEST.
     */
    public enum CreationOutcome {
        SHOP_CREATED_SUCCESSFULLY, NO_PERMISSION
    }
}
