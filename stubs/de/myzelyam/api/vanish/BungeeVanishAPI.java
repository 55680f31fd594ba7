// Stand-in for PremiumVanish's BungeeCord API: the vanished players that are online.
package de.myzelyam.api.vanish;

import de.myzelyam.premiumvanish.bungee.PremiumVanish;

import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ProxyServer;

public class BungeeVanishAPI {
    public static List<UUID> getInvisiblePlayers() {
        return PremiumVanish.vanished.stream().filter(uuid -> ProxyServer.getInstance().getPlayer(uuid) != null).toList();
    }
}
