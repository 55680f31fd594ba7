// Stand-in for the BungeeCord proxy: a client's connection while it logs in, and afterwards the player's PendingConnection.
package net.md_5.bungee.connection;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ListenerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.protocol.packet.LoginRequest;

public class InitialHandler implements PendingConnection {
    private final String name;
    private final InetSocketAddress address;
    private final LoginRequest loginRequest;
    private UUID uniqueId;
    private volatile boolean onlineMode;
    private volatile boolean connected = true;

    /** A connection from address; name is null for a status ping. */
    public InitialHandler(String name, InetSocketAddress address, boolean onlineMode) {
        this.name = name;
        this.address = address;
        this.onlineMode = onlineMode;
        this.loginRequest = name == null ? null : new LoginRequest(name, null, null);
    }

    public LoginRequest getLoginRequest() { return loginRequest; }

    /**
     * Gives the connection its id after pre-login, as a real proxy does before LoginEvent: the offline id in offline mode,
     * else a stand-in for the account id that the session servers would return (also derived from the name).
     */
    public void login() {
        uniqueId = UUID.nameUUIDFromBytes(((onlineMode ? "OnlinePlayer:" : "OfflinePlayer:") + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uniqueId; }

    @Override public boolean isOnlineMode() { return onlineMode; }
    @Override public void setOnlineMode(boolean onlineMode) { this.onlineMode = onlineMode; }
    @Override public InetSocketAddress getAddress() { return address; }
    @Override public boolean isConnected() { return connected; }

    /** Kicks the player of this connection if it is online, else refuses the login. */
    @Override
    public void disconnect(String reason) {
        ProxiedPlayer player = name == null ? null : ProxyServer.getInstance().getPlayer(name);
        if (player != null && player.getPendingConnection() == this) {
            player.disconnect(reason);
        } else if (connected) {
            connected = false;
            BungeeCord.out("[" + name + "] disconnected: " + reason);
        }
    }

    @Override public void disconnect(BaseComponent... reason) { disconnect(BaseComponent.toPlainText(reason)); }
    @Override public void disconnect(BaseComponent reason) { disconnect(reason.toPlainText()); }

    private static UnsupportedOperationException unsupported() { return new UnsupportedOperationException("not in this stand-in"); }

    @Override public int getVersion() { throw unsupported(); }
    @Override public String getUUID() { throw unsupported(); }
    @Override public SocketAddress getSocketAddress() { throw unsupported(); }
    @Override public void setUniqueId(UUID uuid) { throw unsupported(); }
    @Override public boolean isLegacy() { throw unsupported(); }
    @Override public boolean isTransferred() { throw unsupported(); }
    @Override public InetSocketAddress getVirtualHost() { throw unsupported(); }
    @Override public ListenerInfo getListener() { throw unsupported(); }
    @Override public CompletableFuture<byte[]> retrieveCookie(String cookie) { throw unsupported(); }
    @Override public CompletableFuture<byte[]> sendData(String channel, byte[] data) { throw unsupported(); }
    @Override public Unsafe unsafe() { throw unsupported(); }
}
