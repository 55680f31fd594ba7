package cz.telrevel.bcore.Spigot.Main.PlayerData;

import cz.telrevel.bcore.Spigot.Core;
import cz.telrevel.bcore.Spigot.Modules.OnlineTime.OnlineTime;
import cz.telrevel.bcore.Spigot.Modules.Vote.Vote;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Per-player state loaded from core.DataPlayer. Loading queries the databases, so construct it off
 * the main thread.
 */
public class BPlayer {

    /**
     * Announcer keys sent by the proxy and their core.DataPlayer columns.
     */
    private static final String[][] ANNOUNCERS = { {"notify", "notifyCHA"}, {"ping", "pingCHA"}, {"pingChat", "pingCHP"} };

    private final Core plugin;
    private final Player player;
    private final String playerName;
    private final OnlineTime onlineTime;
    private final Vote vote;
    private final Map<String, Boolean> announcer = new ConcurrentHashMap<>();
    private volatile List<String> ignoring = new ArrayList<>();

    private Integer tokens = null, totalVote = 0;
    private Boolean premium = false, chat = true;

    public BPlayer(Core plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        this.playerName = player.getName();

        // A missing row is created with the column defaults.
        plugin.getCoreDatabase().update("INSERT IGNORE INTO core.DataPlayer(nick) VALUES (?)", playerName);
        ResultSet rs = plugin.getCoreDatabase().query("SELECT * FROM core.DataPlayer WHERE nick = ?", playerName);
        try {
            if (rs != null && rs.next()) {
                tokens = rs.getInt("tokens");
                premium = rs.getInt("premium") == 1;
                chat = rs.getInt("toggledChat") == 1;
                totalVote = rs.getInt("votes");
                ignoring = split(rs.getString("ignoring"));
                // Columns the table may lack leave the announcer on.
                for (String[] entry : ANNOUNCERS) {
                    try {
                        announcer.put(entry[0], rs.getInt(entry[1]) == 1);
                    } catch (Exception ignored) {}
                }
            }
            if (rs != null) rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        onlineTime = new OnlineTime(plugin, playerName);
        onlineTime.loadTime();
        vote = plugin.getCfg().getBoolean("Vote.Enabled") ? new Vote(plugin, player) : null;
        if (vote != null) vote.setTotalVotes(totalVote);
    }

    public String getPlayerName() { return playerName; }

    public OnlineTime getOnlineTime() { return onlineTime; }

    /**
     * Null when the Vote module is off.
     */
    public Vote getVote() { return vote; }

    public Integer getTotalVote() { return vote != null ? vote.getTotalVotes() : totalVote; }

    /**
     * Null when the balance could not be read.
     */
    public Integer getTokens() { return tokens; }

    public String getTokensFormatted() { return tokens == null ? "" : String.format("%,d", tokens); }

    /**
     * Reads the balance again; runs a query, so call it off the main thread.
     */
    public void updateTokens() {
        ResultSet rs = plugin.getCoreDatabase().query("SELECT tokens FROM core.DataPlayer WHERE nick = ?", playerName);
        try {
            if (rs != null && rs.next()) tokens = rs.getInt("tokens");
            if (rs != null) rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Boolean hasToggledChat() { return chat; }

    /**
     * Memory only; the proxy already stored the value.
     */
    public void toggleChat(Boolean bool) { chat = bool; }

    public Boolean hasToggledPremium() { return premium; }

    public void togglePremium(Boolean bool) {
        premium = bool;
        new BukkitRunnable() {
            @Override
            public void run() {
                plugin.getCoreDatabase().update("UPDATE core.DataPlayer SET premium = ? WHERE nick = ?", bool ? 1 : 0, playerName);
            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * Keys never loaded count as enabled.
     */
    public boolean getAnnouncer(String key) { return announcer.getOrDefault(key, true); }

    /**
     * Memory only; the proxy already stored the value.
     */
    public void setAnnouncer(String key, Boolean bool) { announcer.put(key, bool); }

    /**
     * Names this player ignores; empty when none.
     */
    public List<String> getIgnoring() { return ignoring; }

    /**
     * Reads the ignore list again; runs a query, so call it off the main thread.
     */
    public void loadIgnore() {
        ResultSet rs = plugin.getCoreDatabase().query("SELECT ignoring FROM core.DataPlayer WHERE nick = ?", playerName);
        try {
            if (rs != null && rs.next()) ignoring = split(rs.getString("ignoring"));
            if (rs != null) rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The suffix is kept by the chat service hooked through Vault (Hooks.Vault); without it
     * nothing is stored.
     */
    public void setSuffix(String suffix) {
        if (plugin.getVault() != null && plugin.getVault().getChat() != null) plugin.getVault().getChat().setPlayerSuffix(player, suffix);
    }

    public void clearSuffix() { setSuffix(""); }

    /**
     * "a,b" gives [a, b]; NULL gives an empty list.
     */
    private static List<String> split(String list) {
        return list == null || list.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(list.split(",")));
    }
}
