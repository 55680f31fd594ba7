package cz.telrevel.bcore.Spigot.Main.PlayerData;

import cz.telrevel.bcore.Spigot.Core;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Loads a player's data on join and stores their online time on quit, both off the main thread.
 */
public class PlayerDataListener implements Listener {

    private final Core plugin;

    public PlayerDataListener(Core plugin) { this.plugin = plugin; }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        new BukkitRunnable() {
            @Override
            public void run() {
                BPlayer bPlayer = Core.getApi().getPlayerManager().loadPlayer(player);
                // Tells the player about votes waiting to be claimed.
                if (bPlayer.getVote() != null) bPlayer.getVote().announce();
            }
        }.runTaskAsynchronously(plugin);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        BPlayer bPlayer = Core.getApi().getPlayerManager().removePlayer(event.getPlayer());
        if (bPlayer == null) return;
        new BukkitRunnable() {
            @Override
            public void run() {
                bPlayer.getOnlineTime().saveTime();
            }
        }.runTaskAsynchronously(plugin);
    }
}
