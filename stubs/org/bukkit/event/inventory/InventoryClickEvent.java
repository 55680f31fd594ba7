// Stands in for the Bukkit API.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on raw slot rawSlot of the view: the top inventory's slots come first, then the bottom's; -999 is outside. */
public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final SlotType slotType;
    private final int rawSlot;
    private final ClickType click;
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public InventoryClickEvent(InventoryView view, SlotType type, int rawSlot, ClickType click) {
        super(view);
        this.slotType = type;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() { return transaction.getPlayer(); }

    public SlotType getSlotType() { return slotType; }

    public ClickType getClick() { return click; }

    public Inventory getClickedInventory() {
        if (rawSlot < 0) {
            return null;
        }
        return rawSlot < transaction.getTopInventory().getSize() ? transaction.getTopInventory() : transaction.getBottomInventory();
    }

    /**
     * Only subtracts the top size: in a 27-slot chest view raw slot 54 gives 27, where Bukkit
     * remaps it to hotbar slot 0.
     */
    public int getSlot() {
        int top = transaction.getTopInventory().getSize();
        return rawSlot < top ? rawSlot : rawSlot - top;
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(getSlot());
    }
}
