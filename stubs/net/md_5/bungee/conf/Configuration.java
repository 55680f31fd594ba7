// Stand-in for the BungeeCord proxy: its own config.yml in the working directory (listener, online mode, servers).
package net.md_5.bungee.conf;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.md_5.bungee.BungeeServerInfo;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.config.ListenerInfo;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Configuration implements ProxyConfig {
    private static final String DEFAULT = """
            online_mode: false
            listeners:
            - host: 0.0.0.0:25577
              motd: '&1Another Bungee server'
              max_players: 100
              priorities:
              - Authme
            servers:
              lobby:
                motd: '&1Lobby'
                address: localhost:25565
                restricted: false
              lobby2:
                motd: '&1Lobby 2'
                address: localhost:25566
                restricted: false
              Authme:
                motd: '&1Login'
                address: localhost:25567
                restricted: false
              survival:
                motd: '&1Survival'
                address: localhost:25568
                restricted: false
              Afk:
                motd: '&1Afk'
                address: localhost:25569
                restricted: false
            """;
    private final File file = new File("config.yml");
    private volatile Map<String, ServerInfo> servers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private volatile List<?> priorities = List.of();
    private volatile String motd = "";
    private volatile int maxPlayers;
    private volatile boolean onlineMode;

    /** (Re-)reads config.yml, writing a plain default first if it is missing. */
    public void load() {
        try {
            if (!file.exists()) Files.writeString(file.toPath(), DEFAULT);
            net.md_5.bungee.config.Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
            Map<String, ServerInfo> loaded = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            net.md_5.bungee.config.Configuration section = config.getSection("servers");
            for (String name : section.getKeys()) {
                String address = section.getString(name + ".address");
                int colon = address.lastIndexOf(':');
                loaded.put(name, new BungeeServerInfo(name, new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))),
                        ChatColor.translateAlternateColorCodes('&', section.getString(name + ".motd")), section.getBoolean(name + ".restricted")));
            }
            List<?> listeners = config.getList("listeners");
            // Only the first listener is read, while BungeeCord opens one listener for each entry.
            Map<?, ?> listener = listeners.isEmpty() ? Map.of() : (Map<?, ?>) listeners.get(0);
            servers = loaded;
            priorities = listener.get("priorities") instanceof List<?> list ? list : List.of();
            motd = ChatColor.translateAlternateColorCodes('&', String.valueOf(listener.get("motd")));
            maxPlayers = listener.get("max_players") instanceof Number number ? number.intValue() : 1;
            onlineMode = config.getBoolean("online_mode");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The first server of the listener's priorities that exists, else the first server. */
    public ServerInfo getDefaultServer() {
        return priorities.stream().map(name -> servers.get(String.valueOf(name))).filter(s -> s != null).findFirst()
                .orElse(servers.isEmpty() ? null : servers.values().iterator().next());
    }

    public String getMotd() { return motd; }
    public int getMaxPlayers() { return maxPlayers; }
    @Override public Map<String, ServerInfo> getServers() { return servers; }
    @Override public boolean isOnlineMode() { return onlineMode; }
    /**
     * A fixed false here, while BungeeCord reads log_commands from config.yml.
     */
    @Override public boolean isLogCommands() { return false; }

    private static UnsupportedOperationException unsupported() { return new UnsupportedOperationException("not in this stand-in"); }

    /**
     * These getters throw here, while BungeeCord returns what it read from config.yml, such as
     * timeout, player_limit, ip_forward and listeners.
     */
    @Override public int getTimeout() { throw unsupported(); }
    @Override public String getUuid() { throw unsupported(); }
    @Override public Collection<ListenerInfo> getListeners() { throw unsupported(); }
    @Override public int getRemotePingCache() { throw unsupported(); }
    @Override public int getPlayerLimit() { throw unsupported(); }
    @Override public int getServerConnectTimeout() { throw unsupported(); }
    @Override public int getRemotePingTimeout() { throw unsupported(); }
    @Override public int getThrottle() { throw unsupported(); }
    @Override public boolean isIpForward() { throw unsupported(); }
    @Override public String getFavicon() { throw unsupported(); }
    @Override public Collection<String> getDisabledCommands() { throw unsupported(); }
    @Override public Favicon getFaviconObject() { throw unsupported(); }
}
