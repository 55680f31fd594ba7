// Stand-in for SuperiorSkyblock2's GridManager: the islands, each a square area around its centre.
package com.bgsoftware.superiorskyblock.api.handlers;

import com.bgsoftware.superiorskyblock.api.island.Island;
import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;

public class GridManager {
    private final List<Island> islands = new CopyOnWriteArrayList<>();

    /** The owner creates an island reaching size blocks from the centre on x and z. */
    public Island createIsland(SuperiorPlayer owner, Location center, int size) {
        Island island = new Island(owner, center, size);
        owner.setIsland(island);
        islands.add(island);
        return island;
    }

    public Island getIsland(SuperiorPlayer player) { return player.getIsland(); }

    public List<Island> getIslands() { return new ArrayList<>(islands); }

    public Island getIslandAt(Location location) {
        for (Island island : islands)
            if (island.isInside(location))
                return island;
        return null;
    }
}
