// Stands in for the Spigot server: a dropped item.
package org.bukkit.craftbukkit.v1_20_R1.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class CraftItem extends CraftEntity implements Item {
    private final ItemStack item;

    public CraftItem(Location location, ItemStack item) {
        super(UUID.randomUUID(), EntityType.DROPPED_ITEM, location);
        this.item = item.clone();
    }

    public ItemStack getItemStack() {
        // A copy here; Spigot's is a mirror that changes the dropped item.
        return item.clone();
    }
}
