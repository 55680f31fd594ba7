// Stand-in for WorldEdit's World: a world as WorldEdit and WorldGuard name it.
package com.sk89q.worldedit.world;

public interface World {
    String getName();
}
