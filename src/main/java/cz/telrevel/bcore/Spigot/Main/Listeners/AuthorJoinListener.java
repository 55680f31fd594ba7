/*
 * When a player joins whose name matches, ignoring case, an author listed in the plugin
 * description, sends them the plugin name and version.
 */
package cz.telrevel.bcore.Spigot.Main.Listeners;

import cz.telrevel.bcore.Spigot.Core;
import cz.telrevel.bcore.Spigot.Other.Utils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Tells a joining author of the plugin (plugin.yml authors) which version this server runs.
 */
public class AuthorJoinListener implements Listener {

    private final Core plugin;

    public AuthorJoinListener(Core plugin) { this.plugin = plugin; }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The return after the first match keeps a name listed twice from sending the message
        // twice.
        for (String author : plugin.getDescription().getAuthors()) {
            if (author.equalsIgnoreCase(player.getName())) {
                player.sendMessage(Utils.cc("&c&lServer &8&l» &7This server runs &e" + plugin.getDescription().getName() + " &7version &e" + plugin.getDescription().getVersion()));
                return;
            }
        }
    }
}
