// Stands in for the Bukkit API.
package org.bukkit.event.enchantment;

import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.event.Cancellable;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.InventoryView;

public class PrepareItemEnchantEvent extends InventoryEvent implements Cancellable {
    private final EnchantmentOffer[] offers;
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public PrepareItemEnchantEvent(InventoryView view, EnchantmentOffer[] offers) {
        super(view);
        this.offers = offers;
    }

    public EnchantmentOffer[] getOffers() { return offers; }
}
