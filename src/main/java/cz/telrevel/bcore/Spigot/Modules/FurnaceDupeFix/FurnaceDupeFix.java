package cz.telrevel.bcore.Spigot.Modules.FurnaceDupeFix;

import cz.telrevel.bcore.Spigot.Core;

/**
 * Fix for a furnace dupe on 1.16 servers, the only version that builds it. It does nothing.
 */
public class FurnaceDupeFix {

    public FurnaceDupeFix(Core plugin) {
    }

    public void disable() {
    }
}
