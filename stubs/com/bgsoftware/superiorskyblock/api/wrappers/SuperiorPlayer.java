// Stand-in for SuperiorSkyblock2's SuperiorPlayer: a player known to the plug-in and the island they belong to.
package com.bgsoftware.superiorskyblock.api.wrappers;

import com.bgsoftware.superiorskyblock.api.island.Island;

public class SuperiorPlayer {
    private final String name;
    private volatile Island island;

    public SuperiorPlayer(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public boolean hasIsland() { return island != null; }

    public Island getIsland() { return island; }

    public void setIsland(Island island) { this.island = island; }
}
