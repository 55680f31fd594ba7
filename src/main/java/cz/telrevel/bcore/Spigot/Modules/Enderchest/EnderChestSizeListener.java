package cz.telrevel.bcore.Spigot.Modules.Enderchest;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

/**
 * Registered when Fixes.EnderChestExpand is on. An ender chest view smaller than the player's ender
 * chest (a server with more rows of it) is opened again at the ender chest's full size, so no row
 * stays hidden.
 */
public class EnderChestSizeListener implements Listener {

    @EventHandler
    public void onOpen(InventoryOpenEvent event) {
        Inventory enderChest = event.getPlayer().getEnderChest();
        if (event.getInventory().getType() != InventoryType.ENDER_CHEST || event.getInventory().getSize() >= enderChest.getSize()) return;
        event.setCancelled(true);
        event.getPlayer().openInventory(enderChest);
    }
}
