// Stand-in for bAntiDupe 2.x's API: items carry a unique id; one whose id is no longer registered is a duplicate.
package cz.basicland.bantidupe;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class bAntiDupeAPI {
    private static final NamespacedKey ID = new NamespacedKey("bantidupe", "uniqueid");
    private final Set<String> registered = ConcurrentHashMap.newKeySet();

    /** Gives the item a unique id (unless it has one) and registers it. */
    public void addUniqueId(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null)
            return;
        String id = meta.getPersistentDataContainer().get(ID, PersistentDataType.STRING);
        if (id == null) {
            meta.getPersistentDataContainer().set(ID, PersistentDataType.STRING, id = UUID.randomUUID().toString());
            item.setItemMeta(meta);
        }
        registered.add(id);
    }

    public boolean isDuped(ItemStack item) {
        String id = id(item);
        return id != null && !registered.contains(id);
    }

    /** The item is used up: its id is no longer registered, so any copy left counts as a duplicate. */
    public void removeUniqueId(ItemStack item) {
        String id = id(item);
        if (id != null)
            registered.remove(id);
    }

    public void warnPlayer(Player player) {
        player.sendMessage("§cThis item is a duplicate and has been removed.");
    }

    /** Logs a duplicate taken from a player to the console. */
    public void logRemoval(String player, ItemStack item) {
        Bukkit.getConsoleSender().sendMessage("[bAntiDupe] " + player + " lost duplicate " + item.getAmount() + "x " + item.getType() + " " + id(item));
    }

    private static String id(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        return meta == null ? null : meta.getPersistentDataContainer().get(ID, PersistentDataType.STRING);
    }
}
