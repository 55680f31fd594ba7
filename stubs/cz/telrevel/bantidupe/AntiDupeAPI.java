// Stand-in for bAntiDupe 1.x's API: saved items carry an id; one whose id is no longer saved is a duplicate.
package cz.telrevel.bantidupe;

import cz.basicland.bantidupe.bAntiDupeAPI;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** The 1.x names over the same id registry as the 2.x stand-in. */
public class AntiDupeAPI {
    private final bAntiDupeAPI ids = new bAntiDupeAPI();

    /** Gives the item an id (unless it has one) and saves it. */
    public void saveItem(ItemStack item) {
        ids.addUniqueId(item);
    }

    public boolean isDuped(ItemStack item) {
        return ids.isDuped(item);
    }

    /** The item is used up: its id is no longer saved, so any copy left counts as a duplicate. */
    public void removeItem(ItemStack item) {
        ids.removeUniqueId(item);
    }

    public void warnPlayer(Player player) {
        ids.warnPlayer(player);
    }
}
