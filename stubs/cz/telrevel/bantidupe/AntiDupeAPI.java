// Stand-in for bAntiDupe 1.x's API: saved items carry an id; one whose id is no longer saved is a duplicate.
package cz.telrevel.bantidupe;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class AntiDupeAPI {
    private static final NamespacedKey ID = new NamespacedKey("bantidupe", "id");
    private final Set<String> saved = ConcurrentHashMap.newKeySet();

    /** Gives the item an id (unless it has one) and saves it. */
    public void saveItem(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null)
            return;
        String id = meta.getPersistentDataContainer().get(ID, PersistentDataType.STRING);
        if (id == null) {
            meta.getPersistentDataContainer().set(ID, PersistentDataType.STRING, id = UUID.randomUUID().toString());
            item.setItemMeta(meta);
        }
        saved.add(id);
    }

    public boolean isDuped(ItemStack item) {
        String id = id(item);
        return id != null && !saved.contains(id);
    }

    /** The item is used up: its id is no longer saved, so any copy left counts as a duplicate. */
    public void removeItem(ItemStack item) {
        String id = id(item);
        if (id != null)
            saved.remove(id);
    }

    public void warnPlayer(Player player) {
        player.sendMessage("§cThis item is a duplicate and has been removed.");
    }

    private static String id(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        return meta == null ? null : meta.getPersistentDataContainer().get(ID, PersistentDataType.STRING);
    }
}
