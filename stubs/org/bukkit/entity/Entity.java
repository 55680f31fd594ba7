// Stands in for the Bukkit API.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender {
    UUID getUniqueId();

    EntityType getType();

    Location getLocation();

    World getWorld();

    boolean teleport(Entity destination);

    void setVelocity(Vector velocity);

    void setFallDistance(float distance);

    boolean isOnGround();

    boolean isGlowing();

    void remove();

    List<MetadataValue> getMetadata(String metadataKey);
}
