// Stands in for the Bukkit API.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
    boolean setOwner(String owner);

    boolean setOwningPlayer(OfflinePlayer owner);
}
