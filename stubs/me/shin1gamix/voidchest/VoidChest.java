// Stand-in for the VoidChest plug-in: creates void chest items and lets players place them, firing its events.
package me.shin1gamix.voidchest;

import me.shin1gamix.voidchest.events.VoidChestPlaceEvent;
import me.shin1gamix.voidchest.events.VoidStorageItemCreateEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class VoidChest {

    /** Void chest items are created for a player: the event fires, then they go into the inventory. */
    public static void give(Player player, ItemStack... items) {
        Bukkit.getPluginManager().callEvent(new VoidStorageItemCreateEvent(items));
        player.getInventory().addItem(items);
    }

    /** A player places a void chest item; unless a listener cancels, one item is used up. */
    public static boolean place(Player player, ItemStack item) {
        VoidChestPlaceEvent event = new VoidChestPlaceEvent(player, item);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return false;
        item.setAmount(item.getAmount() - 1);
        return true;
    }
}
