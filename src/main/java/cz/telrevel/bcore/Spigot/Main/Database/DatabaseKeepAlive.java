package cz.telrevel.bcore.Spigot.Main.Database;

import cz.telrevel.bcore.Spigot.Core;

import java.sql.ResultSet;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Sends a trivial query to both MySQL databases so their connections never sit idle.
 */
public class DatabaseKeepAlive extends BukkitRunnable {
    private final Core plugin;

    public DatabaseKeepAlive(Core plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        close(plugin.getCoreDatabase().query("SELECT 1"));
        close(plugin.getDataDatabase().query("SELECT 1"));
    }

    private void close(ResultSet rs) {
        try {
            if (rs != null) rs.close();
        } catch (Exception ignored) {}
    }
}
