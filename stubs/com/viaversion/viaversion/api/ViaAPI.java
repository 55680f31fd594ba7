// Stand-in for ViaVersion's ViaAPI: the protocol version each player's client connected with.
package com.viaversion.viaversion.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class ViaAPI {
    /** The server's own protocol (1.20.1), which a client without a recorded version speaks. */
    public static final int SERVER_PROTOCOL = 763;
    private final Map<UUID, Integer> versions = new ConcurrentHashMap<>();

    public int getPlayerVersion(Player player) { return versions.getOrDefault(player.getUniqueId(), SERVER_PROTOCOL); }

    /** A client connects with this protocol version. */
    public void setPlayerVersion(UUID player, int protocol) { versions.put(player, protocol); }
}
