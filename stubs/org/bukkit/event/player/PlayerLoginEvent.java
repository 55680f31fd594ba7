// Stands in for the Bukkit API.
package org.bukkit.event.player;

import java.net.InetAddress;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {
    private final InetAddress address;
    private final InetAddress realAddress;
    private Result result = Result.ALLOWED;
    private String message = "";

    /**
     * Takes no hostname, unlike Bukkit's constructor, which also offers getHostname.
     */
    public PlayerLoginEvent(Player player, InetAddress address, InetAddress realAddress) {
        super(player);
        this.address = address;
        this.realAddress = realAddress;
    }

    public InetAddress getAddress() { return address; }

    public InetAddress getRealAddress() { return realAddress; }

    public Result getResult() { return result; }

    public void setResult(Result result) { this.result = result; }

    public String getKickMessage() { return message; }

    public void setKickMessage(String message) { this.message = message; }

    public void allow() {
        result = Result.ALLOWED;
        message = "";
    }

    public void disallow(Result result, String message) {
        this.result = result;
        this.message = message;
    }

    public enum Result {
        ALLOWED, KICK_FULL, KICK_BANNED, KICK_WHITELIST, KICK_OTHER
    }
}
