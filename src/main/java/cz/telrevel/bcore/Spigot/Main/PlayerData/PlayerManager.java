package cz.telrevel.bcore.Spigot.Main.PlayerData;

import cz.telrevel.bcore.Spigot.Core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Cache of BPlayer objects of the online players, keyed by lower-cased name. Async tasks and the
 * Redis thread read it.
 */
public class PlayerManager {
    private final Core plugin;
    private final Map<String, BPlayer> players = new ConcurrentHashMap<>();

    public PlayerManager(Core plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads the player's data on this thread and caches it while the player is still online.
     */
    public BPlayer loadPlayer(Player player) {
        BPlayer bPlayer = new BPlayer(plugin, player);
        if (player.isOnline()) players.put(player.getName().toLowerCase(), bPlayer);
        return bPlayer;
    }

    public BPlayer removePlayer(Player player) {
        return players.remove(player.getName().toLowerCase());
    }

    /**
     * Loads every online player off the main thread, at start and on reload.
     */
    public void loadPlayers() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    loadPlayer(player);
                }
            }.runTaskAsynchronously(plugin);
        }
    }

    /**
     * Stores the online time of every cached player, on this thread.
     */
    public void savePlayers() {
        for (BPlayer bPlayer : players.values()) bPlayer.getOnlineTime().saveTime();
    }

    public void clearCache() {
        players.clear();
    }

    /**
     * Null when the player's data is not loaded.
     */
    public BPlayer getPlayer(Player player) {
        return getPlayer(player.getName());
    }

    public BPlayer getPlayer(String playerName) {
        return playerName == null ? null : players.get(playerName.toLowerCase());
    }
}
