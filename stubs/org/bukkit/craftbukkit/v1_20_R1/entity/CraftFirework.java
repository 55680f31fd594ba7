// Stands in for the Spigot server: a firework rocket.
package org.bukkit.craftbukkit.v1_20_R1.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;

/**
 * Firework rocket whose meta is kept on an internal FIREWORK_ROCKET item stack.
 */
public class CraftFirework extends CraftEntity implements Firework {
    private final ItemStack item = new ItemStack(Material.FIREWORK_ROCKET);

    public CraftFirework(Location location) {
        super(UUID.randomUUID(), EntityType.FIREWORK, location);
    }

    @Override
    public FireworkMeta getFireworkMeta() {
        return (FireworkMeta) item.getItemMeta();
    }

    @Override
    public void setFireworkMeta(FireworkMeta meta) {
        item.setItemMeta(meta);
    }
}
