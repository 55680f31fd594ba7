// Stand-in for PremiumVanish's VanishAPI: the set of vanished players.
package de.myzelyam.api.vanish;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class VanishAPI {
    private static final Set<UUID> vanished = ConcurrentHashMap.newKeySet();

    /** The vanished players who are online; vanishing lasts across reconnects. */
    public static List<UUID> getInvisiblePlayers() {
        List<UUID> online = new ArrayList<>();
        for (UUID uuid : vanished)
            if (Bukkit.getPlayer(uuid) != null)
                online.add(uuid);
        return online;
    }

    public static void hidePlayer(Player player) { vanished.add(player.getUniqueId()); }

    public static void showPlayer(Player player) { vanished.remove(player.getUniqueId()); }
}
