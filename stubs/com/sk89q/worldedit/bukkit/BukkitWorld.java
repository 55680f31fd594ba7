// Stand-in for WorldEdit's BukkitWorld: a Bukkit world seen as a WorldEdit world.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;

public class BukkitWorld implements World {
    private final org.bukkit.World world;

    public BukkitWorld(org.bukkit.World world) {
        this.world = world;
    }

    public String getName() { return world.getName(); }
}
