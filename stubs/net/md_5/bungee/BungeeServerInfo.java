// Stand-in for the BungeeCord proxy: a backend server from its config.yml.
package net.md_5.bungee;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class BungeeServerInfo implements ServerInfo {
    private final String name;
    private final InetSocketAddress address;
    private final String motd;
    private final boolean restricted;

    public BungeeServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        this.name = name;
        this.address = address;
        this.motd = motd;
        this.restricted = restricted;
    }

    @Override public String getName() { return name; }
    @Override public InetSocketAddress getAddress() { return address; }
    /**
     * Throws here, while BungeeCord returns the server's socket address; getPermission, canAccess,
     * both sendData forms and ping below also throw instead of checking access, sending plugin
     * messages or pinging.
     */
    @Override public SocketAddress getSocketAddress() { throw new UnsupportedOperationException("not in this stand-in"); }

    /** The players whose backend is a server of this name (also after a config reload made a new ServerInfo for it). */
    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return ProxyServer.getInstance().getPlayers().stream().filter(p -> p.getServer() != null && p.getServer().getInfo().getName().equals(name)).toList();
    }

    @Override public String getMotd() { return motd; }
    @Override public boolean isRestricted() { return restricted; }
    @Override public String getPermission() { throw new UnsupportedOperationException("not in this stand-in"); }
    @Override public boolean canAccess(CommandSender sender) { throw new UnsupportedOperationException("not in this stand-in"); }
    @Override public void sendData(String channel, byte[] data) { throw new UnsupportedOperationException("not in this stand-in"); }
    @Override public boolean sendData(String channel, byte[] data, boolean queue) { throw new UnsupportedOperationException("not in this stand-in"); }
    @Override public void ping(Callback<ServerPing> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
}
