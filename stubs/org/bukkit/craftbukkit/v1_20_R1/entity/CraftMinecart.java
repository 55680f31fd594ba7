// Stands in for the Spigot server: a minecart of any kind (MINECART, MINECART_CHEST, ...).
package org.bukkit.craftbukkit.v1_20_R1.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Minecart;

public class CraftMinecart extends CraftEntity implements Minecart {
    public CraftMinecart(EntityType type, Location location) {
        super(UUID.randomUUID(), type, location);
    }
}
