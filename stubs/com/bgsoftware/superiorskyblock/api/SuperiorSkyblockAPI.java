// Stand-in for SuperiorSkyblock2's SuperiorSkyblockAPI: static access to its players and island grid.
package com.bgsoftware.superiorskyblock.api;

import com.bgsoftware.superiorskyblock.api.handlers.GridManager;
import com.bgsoftware.superiorskyblock.api.island.Island;
import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class SuperiorSkyblockAPI {
    private static final Map<UUID, SuperiorPlayer> players = new ConcurrentHashMap<>();
    private static final GridManager grid = new GridManager();

    /** A player becomes known to the plug-in the first time they are seen online. */
    public static SuperiorPlayer getPlayer(Player player) {
        return players.computeIfAbsent(player.getUniqueId(), uuid -> new SuperiorPlayer(player.getName()));
    }

    /** Null for a name the plug-in has never seen. */
    public static SuperiorPlayer getPlayer(String name) {
        for (SuperiorPlayer player : players.values())
            if (player.getName().equalsIgnoreCase(name))
                return player;
        return null;
    }

    public static GridManager getGrid() { return grid; }

    public static Island getIslandAt(Location location) { return grid.getIslandAt(location); }
}
