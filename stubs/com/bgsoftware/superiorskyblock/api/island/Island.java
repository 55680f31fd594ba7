// Stand-in for SuperiorSkyblock2's Island: an owner, a square area in one world, and a level.
package com.bgsoftware.superiorskyblock.api.island;

import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.Location;

public class Island {
    private final SuperiorPlayer owner;
    private final Location center;
    private final int size;
    private volatile BigDecimal level = BigDecimal.ZERO;

    public Island(SuperiorPlayer owner, Location center, int size) {
        this.owner = owner;
        this.center = center;
        this.size = size;
    }

    public SuperiorPlayer getOwner() { return owner; }

    public BigDecimal getIslandLevel() { return level; }

    public void setIslandLevel(BigDecimal level) { this.level = level; }

    public boolean isInside(Location location) {
        return location.getWorld().getName().equals(center.getWorld().getName())
                && Math.abs(location.getBlockX() - center.getBlockX()) <= size
                && Math.abs(location.getBlockZ() - center.getBlockZ()) <= size;
    }

    /** Every chunk the island's area touches; the area is the protected one, so the flag changes nothing. */
    public List<Chunk> getAllChunks(boolean onlyProtected) {
        List<Chunk> chunks = new ArrayList<>();
        for (int x = (center.getBlockX() - size) >> 4; x <= (center.getBlockX() + size) >> 4; x++)
            for (int z = (center.getBlockZ() - size) >> 4; z <= (center.getBlockZ() + size) >> 4; z++)
                chunks.add(center.getWorld().getChunkAt(x, z));
        return chunks;
    }
}
