// Stands in for the Spigot server: an entity in a world.
package org.bukkit.craftbukkit.v1_20_R1.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.util.Vector;

public class CraftEntity implements Entity {
    private final UUID uniqueId;
    private final EntityType type;
    protected Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private float fallDistance;
    private boolean onGround = true;
    private boolean glowing;
    private boolean dead;
    private final Map<String, List<MetadataValue>> metadata = new ConcurrentHashMap<>();

    /** Creates the entity and, unless it is a player, adds it to the world of its location. */
    public CraftEntity(UUID uniqueId, EntityType type, Location location) {
        this.uniqueId = uniqueId;
        this.type = type;
        this.location = location.clone();
        if (type != EntityType.PLAYER) {
            ((CraftWorld) location.getWorld()).addEntity(this);
        }
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    public void setLocation(Location location) {
        this.location = location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Entity destination) {
        setLocation(destination.getLocation());
        return true;
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    public float getFallDistance() {
        return fallDistance;
    }

    @Override
    public void setFallDistance(float distance) {
        fallDistance = distance;
    }

    @Override
    public boolean isOnGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    @Override
    public boolean isGlowing() {
        return glowing;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    @Override
    public void remove() {
        dead = true;
        ((CraftWorld) getWorld()).removeEntity(this);
    }

    public boolean isDead() {
        return dead;
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        return new ArrayList<>(metadata.getOrDefault(metadataKey, List.of()));
    }

    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        // All values under the key are replaced here; Spigot keeps one value per owning plugin, so
        // plugins sharing a key keep each other's values.
        metadata.put(metadataKey, List.of(newMetadataValue));
    }

    @Override
    public String getName() {
        // The enum name, such as ZOMBIE, comes back here; Spigot gives the custom name or the
        // type's readable name.
        return type.name();
    }

    /** Only players read messages. */
    @Override
    public void sendMessage(String message) {
    }

    @Override
    public boolean hasPermission(String name) {
        // Every check fails here; in Spigot a non-op entity still has permissions whose default is
        // true.
        return false;
    }

    @Override
    public Spigot spigot() {
        return new Spigot();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getName() + "}";
    }
}
