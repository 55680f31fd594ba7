package cz.telrevel.bcore.Spigot.Modules.MaxPlayersChange;

import cz.telrevel.bcore.Spigot.Core;

import org.bukkit.Bukkit;

/**
 * Changes the server's player limit while it runs; server.properties is left as it is.
 */
public class MaxPlayersChangeHandler {

    /**
     * Returns false for a negative count or when the server refuses it.
     */
    public static boolean setMaxPlayerSlots(int slots, Core plugin) {
        if (slots < 0) return false;
        try {
            Bukkit.getServer().setMaxPlayers(slots);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The proxy lists each server's limit from core.DataServer, which AccessManager fills at
        // start.
        plugin.getCoreDatabase().update("UPDATE core.DataServer SET maxPlayers = ? WHERE server = ?", slots, Core.getApi().getServerManager().getName());
        return true;
    }
}
