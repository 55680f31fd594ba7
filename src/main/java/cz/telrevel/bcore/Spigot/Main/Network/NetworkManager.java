package cz.telrevel.bcore.Spigot.Main.Network;

import cz.telrevel.bcore.Spigot.Core;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * The servers of the network, from the proxy's "serverUpdate" messages, and moving players
 * between them through the proxy.
 */
public class NetworkManager {

    private final Core plugin;
    private final Map<String, NetworkServer> servers = new ConcurrentHashMap<>();

    public NetworkManager(Core plugin) {
        this.plugin = plugin;
    }

    /**
     * record is "name|players|maxPlayers|online|whitelist|maintenance"; a malformed record is
     * skipped.
     */
    public void addServer(String record) {
        String[] fields = record.split("\\|");
        if (fields.length != 6) return;
        try {
            servers.put(fields[0].toLowerCase(), new NetworkServer(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]),
                    Boolean.parseBoolean(fields[3]), Boolean.parseBoolean(fields[4]), Boolean.parseBoolean(fields[5])));
        } catch (NumberFormatException ignored) {}
    }

    /**
     * Null for an unknown server; the name is matched ignoring case.
     */
    public NetworkServer getServer(String name) {
        return servers.get(name.toLowerCase());
    }

    /**
     * The proxy sends the network total as the pseudo-server "totalPlayers".
     */
    public Integer getTotalPlayers() {
        NetworkServer total = getServer("totalPlayers");
        return total == null ? 0 : total.getPlayers();
    }

    /**
     * Asks the proxy to connect the player to the server.
     */
    public void sendPlayer(Player player, String server) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF("Connect");
            out.writeUTF(server);
        } catch (IOException ignored) {}
        player.sendPluginMessage(plugin, "BungeeCord", bytes.toByteArray());
    }
}
