// Stand-in for the BeaconPlus plug-in: players place and break its beacons, firing its events.
package thito.beaconplus;

import thito.beaconplus.events.BeaconBreakEvent;
import thito.beaconplus.events.BeaconPlaceEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class BeaconPlus {

    /** A player places a beacon item; unless a listener cancels, one item is used up. */
    public static boolean place(Player player, ItemStack item) {
        BeaconPlaceEvent event = new BeaconPlaceEvent(player, item);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return false;
        item.setAmount(item.getAmount() - 1);
        return true;
    }

    /** A player breaks a beacon; unless a listener cancels, the dropped item goes to the player. */
    public static boolean breakBeacon(Player player, ItemStack drop) {
        BeaconBreakEvent event = new BeaconBreakEvent(drop);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return false;
        player.getInventory().addItem(drop);
        return true;
    }
}
