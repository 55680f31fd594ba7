// Stand-in for CMILib: its item manager builds items from CMI item strings ("head:<player>" or a material name).
package net.Zrips.CMILib;

import net.Zrips.CMILib.Items.CMIAsyncHead;
import net.Zrips.CMILib.Items.CMIItemStack;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class CMILib {
    private static final CMILib instance = new CMILib();
    private final ItemManager itemManager = new ItemManager();

    public static CMILib getInstance() { return instance; }

    public ItemManager getItemManager() { return itemManager; }

    public static class ItemManager {

        /** Heads are built at once here, so the async-head options change nothing. Unknown names give null. */
        public CMIItemStack getItem(String name, CMIAsyncHead head) {
            if (name.toLowerCase().startsWith("head:")) {
                ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
                SkullMeta meta = (SkullMeta) skull.getItemMeta();
                meta.setOwningPlayer(Bukkit.getOfflinePlayer(name.substring(5)));
                skull.setItemMeta(meta);
                return new CMIItemStack(skull);
            }
            Material material = Material.getMaterial(name.toUpperCase());
            return material == null ? null : new CMIItemStack(new ItemStack(material));
        }
    }
}
