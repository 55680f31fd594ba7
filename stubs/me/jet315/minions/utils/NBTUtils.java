// Stand-in for JetsMinions' NBTUtils: minion data on an item, kept in its persistent data under the "jetsminions" namespace.
package me.jet315.minions.utils;

import java.util.HashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class NBTUtils {

    public static ItemStack setNBTData(ItemStack item, HashMap<String, String> values) {
        ItemMeta meta = item.getItemMeta();
        values.forEach((key, value) -> meta.getPersistentDataContainer().set(key(key), PersistentDataType.STRING, value));
        item.setItemMeta(meta);
        return item;
    }

    /** Null when the item carries no such value. */
    public static String getNBTData(ItemStack item, String key) {
        ItemMeta meta = item == null ? null : item.getItemMeta();
        return meta == null ? null : meta.getPersistentDataContainer().get(key(key), PersistentDataType.STRING);
    }

    private static NamespacedKey key(String key) {
        return new NamespacedKey("jetsminions", key.toLowerCase());
    }
}
