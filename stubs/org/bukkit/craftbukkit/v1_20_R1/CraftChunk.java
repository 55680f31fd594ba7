// Stands in for the Spigot server: a 16 x 16 column of a world.
package org.bukkit.craftbukkit.v1_20_R1;

import org.bukkit.Chunk;
import org.bukkit.entity.Entity;

public class CraftChunk implements Chunk {
    private final CraftWorld world;
    private final int x;
    private final int z;

    CraftChunk(CraftWorld world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    /** The whole world is kept in memory, so every chunk is loaded. */
    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public boolean load() {
        return true;
    }

    /** The entities whose block position lies in this chunk. */
    @Override
    public Entity[] getEntities() {
        return world.getEntities().stream()
                .filter(e -> e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z).toArray(Entity[]::new);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftChunk c && c.world == world && c.x == x && c.z == z;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(world, x, z);
    }
}
