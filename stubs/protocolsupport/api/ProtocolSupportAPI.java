// Stand-in for ProtocolSupport's ProtocolSupportAPI: the protocol version each player's client connected with.
package protocolsupport.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class ProtocolSupportAPI {
    private static final Map<UUID, ProtocolVersion> versions = new ConcurrentHashMap<>();

    /** A client without a recorded version speaks the server's own. */
    public static ProtocolVersion getProtocolVersion(Player player) {
        return versions.getOrDefault(player.getUniqueId(), ProtocolVersion.MINECRAFT_1_20_1);
    }

    /** A client connects with this protocol version. */
    public static void setProtocolVersion(UUID player, ProtocolVersion version) { versions.put(player, version); }
}
