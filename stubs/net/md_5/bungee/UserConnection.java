// Stand-in for the BungeeCord proxy: a logged-in player (a ProxiedPlayer answered through java.lang.reflect.Proxy) and its backend connection.
package net.md_5.bungee;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PermissionCheckEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.connection.InitialHandler;

public class UserConnection implements InvocationHandler {
    private final BungeeCord bungee;
    final InitialHandler pending;
    final ProxiedPlayer player;
    volatile Server server;
    private final AtomicBoolean gone = new AtomicBoolean();

    UserConnection(BungeeCord bungee, InitialHandler pending) {
        this.bungee = bungee;
        this.pending = pending;
        this.player = (ProxiedPlayer) Proxy.newProxyInstance(ProxiedPlayer.class.getClassLoader(), new Class<?>[]{ProxiedPlayer.class}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals": return proxy == args[0];
            case "hashCode": return System.identityHashCode(proxy);
            case "toString": return "UserConnection(" + pending.getName() + ")";
            case "getName": return pending.getName();
            case "getUniqueId": return pending.getUniqueId();
            case "getAddress": return pending.getAddress();
            case "getPendingConnection": return pending;
            case "getServer": return server;
            // A fixed value here, while BungeeCord reports the client's measured ping.
            case "getPing": return 5;
            case "isConnected": return !gone.get();
            case "sendMessage": case "sendMessages":
                for (Object message : args) {
                    // Messages are printed to stdout here instead of being sent to the client.
                    if (message instanceof String[] lines) for (String line : lines) BungeeCord.out("[" + pending.getName() + "] " + line);
                    else if (message instanceof String || message instanceof BaseComponent || message instanceof BaseComponent[]) {
                        BungeeCord.out("[" + pending.getName() + "] " + BungeeCord.plain(message));
                    }
                }
                return null;
            case "hasPermission":
                // The event starts from false here, while BungeeCord starts it from whether the
                // player's permissions from config.yml include the node; getPermissions below
                // likewise always gives an empty set.
                return bungee.getPluginManager().callEvent(new PermissionCheckEvent(player, (String) args[0], false)).hasPermission();
            case "getPermissions": return Collections.emptySet();
            case "chat": backend((String) args[0]); return null;
            case "disconnect": leave("[" + pending.getName() + "] kicked: " + BungeeCord.plain(args[0])); return null;
            case "connect":
                // Only the one-argument form works; the other connect forms, such as those with a
                // callback or reason, throw here, though BungeeCord supports them.
                if (args.length != 1) break;
                connect((ServerInfo) args[0], ServerConnectEvent.Reason.PLUGIN);
                return null;
        }
        throw new UnsupportedOperationException("ProxiedPlayer." + method.getName() + " is not in this stand-in");
    }

    /** Fires ServerConnectEvent and, unless it is cancelled, moves the player to the event's target. */
    synchronized void connect(ServerInfo target, ServerConnectEvent.Reason reason) {
        ServerConnectEvent event = target == null || gone.get() ? null : bungee.getPluginManager().callEvent(new ServerConnectEvent(player, target, reason));
        target = event == null || event.isCancelled() ? null : event.getTarget();
        Server from = server;
        if (target != null && from != null && from.getInfo().getName().equals(target.getName())) {
            player.sendMessage(bungee.getTranslation("already_connected"));
            target = null;
        }
        if (target != null) {
            // The switch happens at once, with no backend connection, while BungeeCord connects
            // asynchronously and fires these events only once the backend has accepted the player.
            server = new ServerConnection(target);
            BungeeCord.out(pending.getName() + " -> " + target.getName());
            bungee.getPluginManager().callEvent(new ServerConnectedEvent(player, server));
            bungee.getPluginManager().callEvent(new ServerSwitchEvent(player, from == null ? null : from.getInfo()));
        }
    }

    /** What the backend server gets from the player: a command it runs or a chat line. */
    void backend(String message) {
        String on = server == null ? "no server" : server.getInfo().getName();
        BungeeCord.out(message.startsWith("/") ? pending.getName() + " ran " + message + " on " + on : pending.getName() + " chats on " + on + ": " + message);
    }

    /** The player leaves the proxy (once): prints the line, fires PlayerDisconnectEvent, then is removed. */
    void leave(String line) {
        if (!gone.compareAndSet(false, true)) return;
        BungeeCord.out(line);
        bungee.getPluginManager().callEvent(new PlayerDisconnectEvent(player));
        bungee.players.remove(pending.getName().toLowerCase(Locale.ROOT), this);
    }

    private static class ServerConnection implements Server {
        private final ServerInfo info;

        ServerConnection(ServerInfo info) {
            this.info = info;
        }

        @Override public ServerInfo getInfo() { return info; }
        @Override public InetSocketAddress getAddress() { throw new UnsupportedOperationException("not in this stand-in"); }
        @Override public SocketAddress getSocketAddress() { throw new UnsupportedOperationException("not in this stand-in"); }
        @Override public boolean isConnected() { throw new UnsupportedOperationException("not in this stand-in"); }
        @Override public void sendData(String channel, byte[] data) { throw new UnsupportedOperationException("not in this stand-in"); }
        @Override public void disconnect(String reason) { throw new UnsupportedOperationException("not in this stand-in"); }
        @Override public void disconnect(BaseComponent... reason) { throw new UnsupportedOperationException("not in this stand-in"); }
        @Override public void disconnect(BaseComponent reason) { throw new UnsupportedOperationException("not in this stand-in"); }
        @Override public Unsafe unsafe() { throw new UnsupportedOperationException("not in this stand-in"); }
    }
}
