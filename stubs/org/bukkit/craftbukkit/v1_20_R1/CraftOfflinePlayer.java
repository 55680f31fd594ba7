// Stands in for the Spigot server: what the server keeps of a player between sessions.
package org.bukkit.craftbukkit.v1_20_R1;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Statistic;
import org.bukkit.entity.Player;

public class CraftOfflinePlayer implements OfflinePlayer {
    private final CraftServer server;
    private final UUID uniqueId;
    private volatile String name;
    volatile boolean played;
    volatile boolean op;
    volatile boolean whitelisted;
    private final Map<String, Integer> statistics = new ConcurrentHashMap<>();

    CraftOfflinePlayer(CraftServer server, UUID uniqueId, String name) {
        this.server = server;
        this.uniqueId = uniqueId;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(uniqueId);
    }

    @Override
    public boolean hasPlayedBefore() {
        return played;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean value) {
        op = value;
    }

    public boolean isWhitelisted() {
        return whitelisted;
    }

    public void setWhitelisted(boolean value) {
        whitelisted = value;
    }

    @Override
    public int getStatistic(Statistic statistic) {
        // Any statistic is read here, unlike the Spigot server, which throws
        // IllegalArgumentException for a statistic that needs a material or entity type.
        return statistics.getOrDefault(statistic.name(), 0);
    }

    @Override
    public int getStatistic(Statistic statistic, Material material) {
        if (statistic == Statistic.MINE_BLOCK && !material.isBlock()) throw new IllegalArgumentException("The supplied Material " + material + " does not have a corresponding statistic");
        return statistics.getOrDefault(statistic.name() + ":" + material.name(), 0);
    }

    public void setStatistic(Statistic statistic, int newValue) {
        // Negative values are stored here, while the Spigot server rejects them with
        // IllegalArgumentException.
        statistics.put(statistic.name(), newValue);
    }

    public void setStatistic(Statistic statistic, Material material, int newValue) {
        statistics.put(statistic.name() + ":" + material.name(), newValue);
    }

    @Override
    public String toString() {
        return "CraftOfflinePlayer[UUID=" + uniqueId + "]";
    }
}
