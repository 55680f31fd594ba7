// Stands in for the Spigot server: a world of blocks (AIR unless set) and entities.
package org.bukkit.craftbukkit.v1_20_R1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_20_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_20_R1.block.CraftBlockData;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftArmorStand;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftCreature;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftFirework;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftItem;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftMinecart;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.vehicle.VehicleCreateEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps blocks in a map that starts empty, so every block that has not been set reads as AIR,
 * unlike a real world with generated terrain.
 */
public class CraftWorld implements World {
    private final CraftServer server;
    private final String name;
    private final Map<List<Integer>, BlockData> blocks = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private volatile long time;

    public CraftWorld(CraftServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        // The spawn is fixed at 0.5, 64, 0.5 in this stub; the real World returns the spawn point
        // stored for the world, which setSpawnLocation can change.
        return new Location(this, 0.5, 64, 0.5);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new CraftBlock(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        return new CraftChunk(this, x, z);
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        return spawnEntity(location, type, CreatureSpawnEvent.SpawnReason.CUSTOM);
    }

    /** Creates the entity, then fires its spawn event (and VehicleCreateEvent for a vehicle); a cancelled spawn removes it again. */
    public Entity spawnEntity(Location location, EntityType type, CreatureSpawnEvent.SpawnReason reason) {
        CraftEntity entity = switch (type) {
            case ARMOR_STAND -> new CraftArmorStand(location);
            case MINECART, MINECART_FURNACE, MINECART_TNT -> new CraftMinecart(type, location);
            case MINECART_CHEST, MINECART_HOPPER -> new CraftMinecart.Storage(type, location);
            case FIREWORK -> new CraftFirework(location);
            case SLIME, ZOMBIE, COW -> new CraftCreature(type, location);
            case PLAYER, DROPPED_ITEM -> throw new IllegalArgumentException("Cannot spawn an entity for " + type);
            default -> new CraftEntity(UUID.randomUUID(), type, location);
        };
        EntitySpawnEvent event = entity instanceof Projectile ? new ProjectileLaunchEvent(entity)
                : entity instanceof LivingEntity living ? new CreatureSpawnEvent(living, reason) : new EntitySpawnEvent(entity);
        server.getPluginManager().callEvent(event);
        boolean cancelled = event.isCancelled();
        if (!cancelled && entity instanceof Vehicle vehicle) {
            VehicleCreateEvent create = new VehicleCreateEvent(vehicle);
            server.getPluginManager().callEvent(create);
            cancelled = create.isCancelled();
        }
        if (cancelled) {
            entity.remove();
        }
        return entity;
    }

    public BlockData getBlockData(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), CraftBlockData.of(Material.AIR));
    }

    public void setBlockData(int x, int y, int z, BlockData data) {
        if (data.getMaterial().isAir()) {
            blocks.remove(List.of(x, y, z));
        } else {
            blocks.put(List.of(x, y, z), data);
        }
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player player : server.getOnlinePlayers()) {
            if (player.getWorld() == this) {
                players.add(player);
            }
        }
        return players;
    }

    /** The players and other entities in this world. */
    public List<Entity> getEntities() {
        List<Entity> all = new ArrayList<>(getPlayers());
        all.addAll(entities);
        return all;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> near = new ArrayList<>();
        for (Entity entity : getEntities()) {
            Location l = entity.getLocation();
            // Only entity locations are compared here, unlike Bukkit, which tests each entity's
            // bounding box against the box around the location.
            if (Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y && Math.abs(l.getZ() - location.getZ()) <= z) {
                near.add(entity);
            }
        }
        return near;
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        return new CraftItem(location, item);
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // There is no random offset here, unlike the real dropItemNaturally, which scatters the
        // item slightly around the location.
        return dropItem(location, item);
    }

    public long getTime() {
        return time;
    }

    @Override
    public void setTime(long time) {
        this.time = Math.floorMod(time, 24000L);
    }

    @Override
    public int getMaxHeight() {
        return 320;
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + "}";
    }
}
