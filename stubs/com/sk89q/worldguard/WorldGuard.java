// Stand-in for WorldGuard's WorldGuard: the singleton giving its platform.
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;

public final class WorldGuard {
    private static final WorldGuard instance = new WorldGuard();
    private final WorldGuardPlatform platform = new WorldGuardPlatform();

    public static WorldGuard getInstance() { return instance; }

    public WorldGuardPlatform getPlatform() { return platform; }
}
