// Stand-in for the BungeeCord proxy: the ProxyServer, its plug-in loading and a console driven by lines on stdin (see main).
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Stream;
import java.util.zip.ZipException;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.*;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.command.ConsoleCommandSender;
import net.md_5.bungee.conf.Configuration;
import net.md_5.bungee.connection.InitialHandler;
import net.md_5.bungee.event.EventBus;
import net.md_5.bungee.protocol.ProtocolConstants;
import net.md_5.bungee.scheduler.BungeeScheduler;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.introspector.PropertyUtils;

public class BungeeCord extends ProxyServer {
    /** Stand-in plug-ins loaded with the plug-in if they are on the class path: main class, name, the class files that are theirs. */
    private static final String[][] STAND_INS = {
            {"com.imaginarycode.minecraft.redisbungee.RedisBungee", "RedisBungee", "com/imaginarycode/minecraft/redisbungee/"},
            {"net.luckperms.standin.LuckPermsPlugin", "LuckPerms", "net/luckperms/standin/"},
            {"com.imaginarycode.minecraft.bhubmagic.HubMagic", "HubMagic", "com/imaginarycode/minecraft/bhubmagic/"},
            {"de.myzelyam.premiumvanish.bungee.PremiumVanish", "PremiumVanish", "de/myzelyam/"}};
    /**
     * Only these five messages exist here, and any other name gives the missing-translation text,
     * where BungeeCord loads a full message bundle.
     */
    private static final Map<String, String> TRANSLATIONS = Map.of(
            "no_permission", "§cYou do not have permission to execute this command!",
            "already_connected", "§cYou are already connected to this server!",
            "already_connected_proxy", "§cYou are already connected to this proxy!",
            "fallback_kick", "§cCould not connect to a default or fallback server, please try again later: {0}",
            "restart", "[Proxy] Proxy restarting.");
    private static final PrintStream STDOUT = System.out;

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager;
    private final BungeeScheduler scheduler = new BungeeScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Configuration config = new Configuration();
    private final AtomicBoolean stopping = new AtomicBoolean();
    /** Online players by lower-case name. */
    final Map<String, UserConnection> players = new ConcurrentHashMap<>();

    public static BungeeCord getInstance() { return (BungeeCord) ProxyServer.getInstance(); }

    /** Prints one line on stdout as plain text, colour codes stripped. */
    public static void out(String line) {
        synchronized (STDOUT) {
            STDOUT.println(ChatColor.stripColor(line));
            STDOUT.flush();
        }
    }

    /** A message as plain text: components flattened, anything else as its string. */
    public static String plain(Object message) {
        if (message instanceof BaseComponent[] components) return BaseComponent.toPlainText(components);
        if (message instanceof BaseComponent component) return component.toPlainText();
        return String.valueOf(message);
    }

    private BungeeCord() {
        SimpleFormatter formatter = new SimpleFormatter();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                StringWriter trace = new StringWriter();
                if (record.getThrown() != null) record.getThrown().printStackTrace(new PrintWriter(trace));
                out((record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ") + formatter.formatMessage(record)
                        + (record.getThrown() == null ? "" : System.lineSeparator() + trace.toString().stripTrailing()));
            }

            @Override public void flush() { }
            @Override public void close() { }
        });
        Constructor yamlConstructor = new Constructor(new LoaderOptions());
        PropertyUtils propertyUtils = yamlConstructor.getPropertyUtils();
        propertyUtils.setSkipMissingProperties(true);
        yamlConstructor.setPropertyUtils(propertyUtils);
        pluginManager = new PluginManager(this, new Yaml(yamlConstructor), new EventBus(logger), null);
    }

    /**
     * The host. The working directory is the proxy's folder (config.yml, plugins/). A Plugin can only be built inside the
     * API's PluginClassloader, which reads a jar and asks the class path first, so the host first splits its class path and
     * starts a second JVM: the proxy's own classes (net/md_5/bungee/ in class-path folders) and every class-path jar stay on
     * its class path; the rest of the folders becomes one jar per plug-in (the stand-ins' packages, then the plug-in with
     * bungee.yml) that the API's PluginManager loads like a real proxy. Then one line of stdin at a time:
     * join NAME [IP] · quit NAME · NAME: /command args · NAME: text · tab NAME /partial · ping · else a console command.
     * On EOF the plug-ins are disabled in reverse order and the process exits.
     */
    public static void main(String[] args) throws Exception {
        if (System.getProperty("bungee.host") == null) System.exit(relaunch(args));
        // as on a real proxy, what plug-ins print on System.out goes out line by line like the rest
        System.setOut(new PrintStream(new ByteArrayOutputStream() {
            @Override
            public synchronized void flush() {
                String text = toString(StandardCharsets.UTF_8);
                reset();
                if (!text.isEmpty()) out(text.endsWith("\n") ? text.substring(0, text.length() - 1) : text);
            }
        }, true, StandardCharsets.UTF_8));
        BungeeCord bungee = new BungeeCord();
        ProxyServer.setInstance(bungee);
        bungee.config.load();
        bungee.getPluginsFolder().mkdirs();
        bungee.pluginManager.detectPlugins(new File(System.getProperty("bungee.host"), "plugins"));
        bungee.pluginManager.loadPlugins();
        bungee.pluginManager.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                bungee.handle(line.trim());
            } catch (Exception e) {
                bungee.logger.log(Level.SEVERE, "Could not handle: " + line, e);
            }
        }
        bungee.shutdown(bungee.getTranslation("restart"));
    }

    private static int relaunch(String[] args) throws Exception {
        Path tmp = Files.createTempDirectory("bungee-host"), host = tmp.resolve("host"), plugins = tmp.resolve("plugins");
        Files.createDirectories(plugins);
        List<String> classPath = new ArrayList<>(List.of(host.toString()));
        Map<String, JarOutputStream> jars = new LinkedHashMap<>();
        for (String[] standIn : STAND_INS) {
            if (ClassLoader.getSystemResource(standIn[0].replace('.', '/') + ".class") == null) continue;
            JarOutputStream jar = new JarOutputStream(Files.newOutputStream(plugins.resolve(standIn[1] + ".jar")));
            jar.putNextEntry(new JarEntry("bungee.yml"));
            jar.write(("name: " + standIn[1] + "\nmain: " + standIn[0] + "\nversion: stand-in\nauthor: stand-in\n").getBytes(StandardCharsets.UTF_8));
            jars.put(standIn[2], jar);
        }
        Path pluginJar = plugins.resolve("plugin.jar");
        JarOutputStream main = new JarOutputStream(Files.newOutputStream(pluginJar));
        boolean described = false;
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path dir = Paths.get(entry).toAbsolutePath();
            if (!Files.isDirectory(dir)) {
                classPath.add(dir.toString());
                continue;
            }
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    String name = dir.relativize(file).toString().replace(File.separatorChar, '/');
                    if (name.startsWith("net/md_5/bungee/")) {
                        Path target = host.resolve(name);
                        Files.createDirectories(target.getParent());
                        if (!Files.exists(target)) Files.copy(file, target);
                        continue;
                    }
                    JarOutputStream jar = jars.entrySet().stream().filter(e -> name.startsWith(e.getKey()))
                            .map(Map.Entry::getValue).findFirst().orElse(main);
                    try {
                        jar.putNextEntry(new JarEntry(name));
                        Files.copy(file, jar);
                        described |= jar == main && name.equals("bungee.yml");
                    } catch (ZipException duplicate) {
                        // the first on the class path wins
                    }
                }
            }
        }
        for (JarOutputStream jar : jars.values()) jar.close();
        main.close();
        if (!described) Files.delete(pluginJar);
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.addAll(List.of("-Dbungee.host=" + tmp, "-cp", String.join(File.pathSeparator, classPath), BungeeCord.class.getName()));
        command.addAll(Arrays.asList(args));
        Process proxy = new ProcessBuilder(command).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            proxy.destroy();
            try (Stream<Path> files = Files.walk(tmp)) {
                proxy.waitFor();
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            } catch (Exception ignored) {
                // the temp folder stays
            }
        }));
        return proxy.waitFor();
    }

    private void handle(String line) throws Exception {
        if (line.isEmpty()) return;
        String[] words = line.split(" ", 3);
        if (words[0].equals("join") && words.length > 1) {
            join(words[1], words.length > 2 ? words[2].trim() : "127.0.0.1");
        } else if (words[0].equals("quit") && words.length == 2) {
            UserConnection user = user(words[1]);
            if (user != null) user.leave(user.pending.getName() + " left");
        } else if (words[0].equals("tab") && words.length == 3) {
            tab(words[1], words[2]);
        } else if (line.equals("ping")) {
            ping();
        } else if (words[0].endsWith(":") && words.length > 1) {
            chat(words[0].substring(0, words[0].length() - 1), line.substring(words[0].length() + 1));
        } else if (!pluginManager.dispatchCommand(console, line)) {
            console.sendMessage(ChatColor.RED + "Command not found");
        }
    }

    private UserConnection user(String name) {
        UserConnection user = players.get(name.toLowerCase(Locale.ROOT));
        if (user == null) out(name + " is not online");
        return user;
    }

    /** Fires an async event and waits, as a real proxy does, until every intent registered on it is completed. */
    private <T extends AsyncEvent<T>> T await(Function<Callback<T>, T> event) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        T fired = pluginManager.callEvent(event.apply((result, error) -> done.countDown()));
        // After 30 seconds the event is used as it stands, with intents still pending, while
        // BungeeCord goes on only once they complete.
        if (!done.await(30, TimeUnit.SECONDS)) logger.warning(fired.getClass().getSimpleName() + " still has intents after 30 s");
        return fired;
    }

    private void join(String name, String ip) throws Exception {
        if (players.containsKey(name.toLowerCase(Locale.ROOT))) {
            out("[" + name + "] disconnected: " + getTranslation("already_connected_proxy"));
            return;
        }
        InitialHandler connection = new InitialHandler(name, new InetSocketAddress(InetAddress.getByName(ip), 50000 + players.size()), config.isOnlineMode());
        PreLoginEvent preLogin = await(done -> new PreLoginEvent(connection, done));
        if (preLogin.isCancelled()) connection.disconnect(reason(preLogin.getReason()));
        if (!connection.isConnected()) return;
        connection.login();
        LoginEvent login = await(done -> new LoginEvent(connection, done));
        if (login.isCancelled()) connection.disconnect(reason(login.getReason()));
        if (!connection.isConnected()) return;
        UserConnection user = new UserConnection(this, connection);
        players.put(name.toLowerCase(Locale.ROOT), user);
        PostLoginEvent postLogin = await(done -> new PostLoginEvent(user.player, config.getDefaultServer(), done));
        user.connect(postLogin.getTarget(), ServerConnectEvent.Reason.JOIN_PROXY);
        if (user.server == null) user.player.disconnect(getTranslation("fallback_kick", "no server took the player"));
    }

    private static String reason(BaseComponent reason) { return reason == null ? "You have been kicked" : reason.toPlainText(); }

    private void chat(String name, String message) {
        UserConnection user = user(name);
        if (user == null) return;
        ChatEvent event = pluginManager.callEvent(new ChatEvent(user.player, user.server, message));
        if (event.isCancelled()) return;
        if (!event.isCommand() || !pluginManager.dispatchCommand(user.player, event.getMessage().substring(1))) {
            user.backend(event.getMessage());
        }
    }

    private void tab(String name, String cursor) {
        UserConnection user = user(name);
        if (user == null) return;
        List<String> suggestions = new ArrayList<>();
        if (cursor.startsWith("/")) pluginManager.dispatchCommand(user.player, cursor.substring(1), suggestions);
        TabCompleteEvent event = pluginManager.callEvent(new TabCompleteEvent(user.player, user.server, cursor, suggestions));
        if (!event.isCancelled()) out(("[" + user.pending.getName() + "] tab: " + String.join(", ", event.getSuggestions())).stripTrailing());
    }

    private void ping() throws Exception {
        ServerPing ping = new ServerPing(new ServerPing.Protocol(getName() + " " + getGameVersion(), getProtocolVersion()),
                new ServerPing.Players(config.getMaxPlayers(), getOnlineCount(), null), TextComponent.fromLegacy(config.getMotd()), (Favicon) null);
        InitialHandler connection = new InitialHandler(null, new InetSocketAddress(InetAddress.getLoopbackAddress(), 50000), config.isOnlineMode());
        ServerPing response = this.<ProxyPingEvent>await(done -> new ProxyPingEvent(connection, ping, done)).getResponse();
        BaseComponent description = response.getDescriptionComponent();
        for (String line : (description == null ? "" : description.toPlainText()).split("\n")) out("ping description: " + line);
        out("ping version: " + response.getVersion().getName() + " (" + response.getVersion().getProtocol() + ")");
        ServerPing.PlayerInfo[] sample = response.getPlayers().getSample();
        out("ping players: " + response.getPlayers().getOnline() + "/" + response.getPlayers().getMax()
                + (sample == null ? "" : ": " + String.join(", ", Arrays.stream(sample).map(ServerPing.PlayerInfo::getName).toList())));
    }

    /** Kicks the players, disables the plug-ins in reverse order and exits; only the first call does it. */
    private void shutdown(String reason) {
        if (!stopping.compareAndSet(false, true)) return;
        for (UserConnection user : players.values()) user.player.disconnect(reason);
        List<Plugin> plugins = new ArrayList<>(pluginManager.getPlugins());
        Collections.reverse(plugins);
        for (Plugin plugin : plugins) {
            try {
                plugin.onDisable();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Exception disabling plugin " + plugin.getDescription().getName(), t);
            }
            scheduler.cancel(plugin);
        }
        logger.info("Thank you and goodbye");
        STDOUT.flush();
        System.exit(0);
    }

    @Override public void stop() { stop(getTranslation("restart")); }
    @Override public void stop(String reason) { new Thread(() -> shutdown(reason), "Shutdown Thread").start(); }
    @Override public Configuration getConfig() { return config; }
    @Override public String getName() { return "BungeeCord"; }
    /**
     * This is a fixed string here, while BungeeCord reads its version from its jar's manifest.
     */
    @Override public String getVersion() { return "1.21-R0.4"; }

    @Override
    public String getTranslation(String name, Object... args) {
        String format = TRANSLATIONS.get(name);
        return format == null ? "<translation '" + name + "' missing>" : MessageFormat.format(format, args);
    }

    @Override public Logger getLogger() { return logger; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return players.values().stream().map(user -> user.player).toList(); }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        UserConnection user = players.get(name.toLowerCase(Locale.ROOT));
        return user == null ? null : user.player;
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        return getPlayers().stream().filter(p -> uuid.equals(p.getUniqueId())).findFirst().orElse(null);
    }

    @Override public Map<String, ServerInfo> getServers() { return config.getServers(); }
    @Override public ServerInfo getServerInfo(String name) { return getServers().get(name); }
    @Override public PluginManager getPluginManager() { return pluginManager; }

    @Override
    public String getGameVersion() {
        return ProtocolConstants.SUPPORTED_VERSIONS.get(ProtocolConstants.SUPPORTED_VERSIONS.size() - 1);
    }

    @Override
    public int getProtocolVersion() {
        return ProtocolConstants.SUPPORTED_VERSION_IDS.get(ProtocolConstants.SUPPORTED_VERSION_IDS.size() - 1);
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        return new BungeeServerInfo(name, address, motd, restricted);
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        // A SocketAddress that is not an InetSocketAddress fails this cast, while BungeeCord
        // accepts other addresses, such as Unix domain sockets.
        return constructServerInfo(name, (InetSocketAddress) address, motd, restricted);
    }

    @Override public CommandSender getConsole() { return console; }
    @Override public File getPluginsFolder() { return new File("plugins"); }
    @Override public TaskScheduler getScheduler() { return scheduler; }
    @Override public int getOnlineCount() { return players.size(); }
    /**
     * This is always empty here, while BungeeCord returns the disabled_commands list from its
     * configuration.
     */
    @Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }

    /**
     * Each method below throws here, where BungeeCord implements it: the configuration adapter,
     * the reconnect handler, plug-in channels, broadcasts, player matching, titles and unsafe.
     */
    private static UnsupportedOperationException unsupported() { return new UnsupportedOperationException("not in this stand-in"); }

    @Override public ConfigurationAdapter getConfigurationAdapter() { throw unsupported(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw unsupported(); }
    @Override public ReconnectHandler getReconnectHandler() { throw unsupported(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw unsupported(); }
    @Override public void registerChannel(String channel) { throw unsupported(); }
    @Override public void unregisterChannel(String channel) { throw unsupported(); }
    @Override public Collection<String> getChannels() { throw unsupported(); }
    @Override public void broadcast(String message) { throw unsupported(); }
    @Override public void broadcast(BaseComponent... message) { throw unsupported(); }
    @Override public void broadcast(BaseComponent message) { throw unsupported(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw unsupported(); }
    @Override public Title createTitle() { throw unsupported(); }
    @Override public Unsafe unsafe() { throw unsupported(); }
}
