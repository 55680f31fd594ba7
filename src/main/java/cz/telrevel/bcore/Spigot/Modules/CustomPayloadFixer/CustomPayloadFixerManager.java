package cz.telrevel.bcore.Spigot.Modules.CustomPayloadFixer;

import cz.telrevel.bcore.Spigot.Core;

/**
 * Guard against custom payload packets on 1.8 servers, the only version that builds it. Plain
 * Bukkit cannot intercept those packets, so it does nothing.
 */
public class CustomPayloadFixerManager {

    public CustomPayloadFixerManager(Core plugin) {
    }

    public void disable() {
    }
}
