// Stand-in for TryMe's DataBaseDAO: statistics per game mode and player id, kept in memory.
package me.Zrips.TryMe.DataBase;

import me.Zrips.TryMe.Constructors.GameMode;
import me.Zrips.TryMe.Constructors.SubStats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataBaseDAO {
    private final Map<String, SubStats> stats = new ConcurrentHashMap<>();

    /** Null while the player has no statistics in that mode. */
    public SubStats getStats(GameMode mode, int id) { return stats.get(mode + ":" + id); }

    /** A player answers a question in a game mode. */
    public void addAnswer(GameMode mode, int id) {
        stats.computeIfAbsent(mode + ":" + id, k -> new SubStats()).addAnswer();
    }
}
