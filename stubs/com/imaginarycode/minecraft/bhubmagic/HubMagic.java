// Stand-in for the HubMagic fork: its ping manager hands out the least-populated lobby.
// Setting (system property): hubmagic.lobbies, comma-separated server names; default: every server whose name starts with "lobby".
package com.imaginarycode.minecraft.bhubmagic;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;

public class HubMagic extends Plugin {
    private static HubMagic plugin;
    private final PingManager pingManager = new PingManager();

    public static HubMagic getPlugin() {
        return plugin;
    }

    public PingManager getPingManager() {
        return pingManager;
    }

    @Override
    public void onEnable() {
        plugin = this;
    }

    public static class PingManager {
        private final List<String> lobbies = Arrays.stream(System.getProperty("hubmagic.lobbies", "").split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();

        private boolean isLobby(ServerInfo server) {
            return lobbies.isEmpty() ? server.getName().toLowerCase().startsWith("lobby") : lobbies.contains(server.getName());
        }

        /**
         * The lobby with the fewest players that is not the player's current server, or null if none.
         */
        public ServerInfo lowestPopulation(ProxiedPlayer player) {
            String current = player.getServer() == null ? null : player.getServer().getInfo().getName();
            return ProxyServer.getInstance().getServers().values().stream()
                    .filter(s -> isLobby(s) && !s.getName().equals(current))
                    .min(Comparator.comparingInt((ServerInfo s) -> s.getPlayers().size()).thenComparing(ServerInfo::getName))
                    .orElse(null);
        }
    }
}
