// Stand-in for the TryMe plug-in: its players (each with a numeric id) and the answer statistics per game mode.
package me.Zrips.TryMe;

import me.Zrips.TryMe.Constructors.TPlayer;
import me.Zrips.TryMe.DataBase.DataBaseDAO;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.entity.Player;

public class TryMe {
    private static final TryMe instance = new TryMe();
    private final PlayerManager playerManager = new PlayerManager();
    private final DataBaseDAO dao = new DataBaseDAO();

    public static TryMe getInstance() { return instance; }

    public PlayerManager getPlayerManager() { return playerManager; }

    public DataBaseDAO getDao() { return dao; }

    /** A player gets a TryMe record (and id) the first time they are seen online. */
    public static class PlayerManager {
        private final Map<UUID, TPlayer> players = new ConcurrentHashMap<>();
        private final AtomicInteger lastId = new AtomicInteger();

        public TPlayer getTPlayer(UUID uuid) { return players.get(uuid); }

        public TPlayer getTPlayer(Player player) {
            return players.computeIfAbsent(player.getUniqueId(), uuid -> new TPlayer(lastId.incrementAndGet(), player.getName()));
        }
    }
}
