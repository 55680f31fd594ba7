// Stands in for the Spigot server.
package org.bukkit.craftbukkit.v1_20_R1.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

/**
 * Armor stand that is given a fresh random UUID.
 */
public class CraftArmorStand extends CraftLivingEntity implements ArmorStand {
    public CraftArmorStand(Location location) {
        super(UUID.randomUUID(), EntityType.ARMOR_STAND, location);
    }
}
