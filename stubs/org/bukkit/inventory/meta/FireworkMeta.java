// Stands in for the Bukkit API.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.FireworkEffect;

public interface FireworkMeta extends ItemMeta {
    List<FireworkEffect> getEffects();

    void removeEffect(int index);
}
