// Stands in for the Spigot server.
package org.bukkit.craftbukkit.v1_20_R1.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Creature;
import org.bukkit.entity.EntityType;

public class CraftCreature extends CraftLivingEntity implements Creature {
    public CraftCreature(EntityType type, Location location) {
        // Any entity type is accepted here, even one that is no creature.
        super(UUID.randomUUID(), type, location);
    }
}
