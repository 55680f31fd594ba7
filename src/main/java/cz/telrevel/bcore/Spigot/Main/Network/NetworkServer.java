/*
 * An unchanging snapshot of one server's status. NetworkManager.addServer builds one from each
 * update record, and a newer record replaces the whole object.
 */
package cz.telrevel.bcore.Spigot.Main.Network;

/**
 * Status of one server of the network, as the proxy last reported it.
 */
public class NetworkServer {

    /**
     * addServer passes parsed int values here, so these are never null when they come from that
     * path.
     */
    private final Integer players;
    private final Integer maxPlayers;
    private final boolean online;
    private final boolean whitelist;
    private final boolean maintenance;

    public NetworkServer(Integer players, Integer maxPlayers, boolean online, boolean whitelist, boolean maintenance) {
        this.players = players;
        this.maxPlayers = maxPlayers;
        this.online = online;
        this.whitelist = whitelist;
        this.maintenance = maintenance;
    }

    public Integer getPlayers() { return players; }
    public Integer getMaxPlayers() { return maxPlayers; }
    public boolean isOnline() { return online; }
    public boolean isUnderWhitelist() { return whitelist; }
    public boolean isUnderMaintenance() { return maintenance; }
}
