// Stands in for the Spigot server: players, worlds, whitelist, commands, plug-ins and scheduler, all in memory.
package org.bukkit.craftbukkit.v1_20_R1;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.minecraft.server.MinecraftServer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.UnsafeValues;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_20_R1.boss.CraftBossBar;
import org.bukkit.craftbukkit.v1_20_R1.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_20_R1.scheduler.CraftScheduler;
import org.bukkit.craftbukkit.v1_20_R1.util.CraftMagicNumbers;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.SimpleServicesManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.StandardMessenger;

/** Creating it makes it the server Bukkit answers for. Log lines and console messages are printed on stdout. */
public final class CraftServer implements Server {
    private final Logger logger = Logger.getLogger("Minecraft");
    private final File worldContainer;
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final SimplePluginManager pluginManager = new SimplePluginManager(this, commandMap);
    private final CraftScheduler scheduler = new CraftScheduler();
    private final StandardMessenger messenger = new StandardMessenger();
    private final SimpleServicesManager servicesManager = new SimpleServicesManager();
    private final CraftConsoleCommandSender consoleSender = new CraftConsoleCommandSender(logger);
    private MinecraftServer console;
    private final List<CraftPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, CraftOfflinePlayer> offlinePlayers = new ConcurrentHashMap<>();
    private final Map<String, CraftWorld> worlds = new LinkedHashMap<>();
    private final List<CraftBossBar> bossBars = new CopyOnWriteArrayList<>();
    private volatile boolean whitelist;
    private volatile int maxPlayers = 20;
    private volatile boolean stopping;

    public CraftServer(File worldContainer) {
        this.worldContainer = worldContainer;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String text = ChatColor.stripColor(new SimpleFormatter().formatMessage(record));
                if (record.getLevel() != Level.INFO) {
                    text = "[" + record.getLevel() + "] " + text;
                }
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    text += System.lineSeparator() + trace;
                }
                System.out.println(text);
            }

            @Override
            public void flush() {
                System.out.flush();
            }

            @Override
            public void close() {
            }
        });
        // Three worlds are made in memory under fixed names, whereas the Spigot server loads its
        // worlds from the world container.
        for (String name : new String[]{"world", "world_nether", "world_the_end"}) {
            worlds.put(name, new CraftWorld(this, name));
        }
        Enchantment.stopAcceptingRegistrations();
        Bukkit.setServer(this);
    }

    /** Starts the tick loop, once the plug-ins are enabled. */
    public void startTicking() {
        console = new MinecraftServer();
        scheduler.everyTick(console::tick);
    }

    public File getWorldContainer() {
        return worldContainer;
    }

    @Override
    public String getVersion() {
        return "stand-in (MC: 1.20.1)";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public SimplePluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CraftScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public SimpleServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return consoleSender;
    }

    @Override
    public UnsafeValues getUnsafe() {
        return CraftMagicNumbers.INSTANCE;
    }

    static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A client connects: AsyncPlayerPreLoginEvent, then PlayerLoginEvent (already refused when the whitelist or the
     * slots keep the player out), then PlayerJoinEvent. Returns the player, or null when refused.
     */
    public CraftPlayer join(String name, InetAddress address) {
        CraftOfflinePlayer data = getPlayerData(name);
        AsyncPlayerPreLoginEvent preLogin = new AsyncPlayerPreLoginEvent(name, address, data.getUniqueId());
        // The pre-login event is called here on the thread that joins, while the Spigot server
        // fires it from a separate asynchronous thread before the login event.
        pluginManager.callEvent(preLogin);
        if (preLogin.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            refuse(name, preLogin.getKickMessage());
            return null;
        }
        Player old = getPlayerExact(name);
        if (old != null) {
            old.kickPlayer("You logged in from another location");
        }
        data.setName(name);
        CraftPlayer player = new CraftPlayer(this, data, address, worlds.get("world").getSpawnLocation());
        PlayerLoginEvent login = new PlayerLoginEvent(player, address, address);
        // No ban list is checked, unlike the Spigot server, which refuses banned names and
        // addresses with KICK_BANNED ahead of the whitelist and slot checks.
        if (whitelist && !data.isWhitelisted() && !data.isOp()) {
            login.disallow(PlayerLoginEvent.Result.KICK_WHITELIST, "You are not whitelisted on this server!");
        } else if (players.size() >= maxPlayers) {
            login.disallow(PlayerLoginEvent.Result.KICK_FULL, "The server is full!");
        }
        pluginManager.callEvent(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            refuse(name, login.getKickMessage());
            return null;
        }
        players.add(player);
        data.played = true;
        logger.info(name + "[/" + address.getHostAddress() + "] logged in");
        PlayerJoinEvent join = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
        pluginManager.callEvent(join);
        if (join.getJoinMessage() != null && !join.getJoinMessage().isEmpty()) {
            broadcastMessage(join.getJoinMessage());
        }
        return player;
    }

    private void refuse(String name, String message) {
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
        logger.info("Disconnecting " + name + ": " + ChatColor.stripColor(message));
    }

    /** The client leaves: PlayerQuitEvent, then the quit message goes to everyone left. */
    public void quit(Player player) {
        if (!players.contains(player)) {
            return;
        }
        player.closeInventory();
        PlayerQuitEvent quit = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game");
        pluginManager.callEvent(quit);
        players.remove(player);
        if (quit.getQuitMessage() != null && !quit.getQuitMessage().isEmpty()) {
            broadcastMessage(quit.getQuitMessage());
        }
    }

    public void kick(CraftPlayer player, String message) {
        if (players.contains(player)) {
            player.sendMessage(message);
            logger.info(player.getName() + " lost connection: " + ChatColor.stripColor(message));
            quit(player);
        }
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // A snapshot is returned, while the Spigot server returns an unmodifiable view that
        // follows players as they join and leave.
        return List.copyOf(players);
    }

    public Player getPlayerExact(String name) {
        for (Player player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** The player of that exact name, else the one whose name starts with it and is closest in length. */
    @Override
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) {
            return found;
        }
        String lowerName = name.toLowerCase(Locale.ENGLISH);
        int delta = Integer.MAX_VALUE;
        for (Player player : players) {
            if (player.getName().toLowerCase(Locale.ENGLISH).startsWith(lowerName) && player.getName().length() - lowerName.length() < delta) {
                found = player;
                delta = player.getName().length() - lowerName.length();
            }
        }
        return found;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (Player player : players) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** The online player, else what the server knows of that name (an offline-mode id for a new name). */
    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        return online != null ? online : getPlayerData(name);
    }

    /** What the server keeps of the player of that name, whether online or not. */
    public CraftOfflinePlayer getPlayerData(String name) {
        for (CraftOfflinePlayer known : offlinePlayers.values()) {
            if (name.equalsIgnoreCase(known.getName())) {
                return known;
            }
        }
        return offlinePlayers.computeIfAbsent(offlineUuid(name), id -> new CraftOfflinePlayer(this, id, name));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        return online != null ? online : offlinePlayers.computeIfAbsent(id, i -> new CraftOfflinePlayer(this, i, null));
    }

    /** Everyone who has joined. */
    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        // Only players this stub has seen join are listed, whereas the Spigot server also reads
        // the player data files of its main world.
        return offlinePlayers.values().stream().filter(OfflinePlayer::hasPlayedBefore).toArray(OfflinePlayer[]::new);
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public int broadcastMessage(String message) {
        // Every player gets the message, with no permission check and no BroadcastMessageEvent,
        // unlike the Spigot server, which sends it through broadcast with the user broadcast
        // permission.
        for (Player player : players) {
            player.sendMessage(message);
        }
        consoleSender.sendMessage(message);
        return players.size() + 1;
    }

    @Override
    public int broadcast(String message, String permission) {
        // The console is always counted and sent the message, and no BroadcastMessageEvent is
        // called; the Spigot server includes the console only when it is subscribed to the
        // permission and lets plug-ins cancel the broadcast.
        int count = 1;
        for (Player player : players) {
            if (player.hasPermission(permission)) {
                player.sendMessage(message);
                count++;
            }
        }
        consoleSender.sendMessage(message);
        return count;
    }

    /** A line typed into the console: ServerCommandEvent, then the command unless cancelled. */
    public boolean dispatchServerCommand(String commandLine) {
        ServerCommandEvent event = new ServerCommandEvent(consoleSender, commandLine);
        pluginManager.callEvent(event);
        return !event.isCancelled() && dispatchCommand(consoleSender, event.getCommand());
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        try {
            if (commandMap.dispatch(sender, commandLine)) {
                return true;
            }
        } catch (CommandException ex) {
            logger.log(Level.SEVERE, "Command exception: /" + commandLine, ex.getCause() != null ? ex.getCause() : ex);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            return false;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand pluginCommand ? pluginCommand : null;
    }

    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size) {
        return createInventory(owner, size, InventoryType.CHEST.getDefaultTitle());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 between 9 and 54 (" + size + ")");
        }
        return new CraftInventory(owner, InventoryType.CHEST, size, title);
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        CraftBossBar bar = new CraftBossBar(title, color, style, flags);
        bossBars.add(bar);
        return bar;
    }

    /** Every boss bar made so far. */
    public List<CraftBossBar> getBossBars() {
        return bossBars;
    }

    public boolean hasWhitelist() {
        return whitelist;
    }

    @Override
    public void setWhitelist(boolean value) {
        whitelist = value;
    }

    /** A copy: changing it changes nothing. */
    @Override
    public Set<OfflinePlayer> getWhitelistedPlayers() {
        Set<OfflinePlayer> result = new LinkedHashSet<>();
        offlinePlayers.values().stream().filter(CraftOfflinePlayer::isWhitelisted).forEach(result::add);
        return result;
    }

    /** The whitelist is kept in memory only, so there is no file to read again. */
    @Override
    public void reloadWhitelist() {
    }

    @Override
    public String getMotd() {
        return "A Minecraft Server";
    }

    @Override
    public int getMaxPlayers() {
        return maxPlayers;
    }

    @Override
    public void setMaxPlayers(int maxPlayers) {
        if (maxPlayers < 0) {
            throw new IllegalArgumentException("maxPlayers must be >= 0");
        }
        this.maxPlayers = maxPlayers;
    }

    @Override
    public String getIp() {
        return "";
    }

    @Override
    public int getPort() {
        // The port is fixed here, while the Spigot server reads it from its configuration.
        return 25565;
    }

    public boolean isStopping() {
        return stopping;
    }

    /** Disables the plug-ins, then closes every connection and stops the scheduler. */
    @Override
    public void shutdown() {
        synchronized (this) {
            if (stopping) {
                return;
            }
            stopping = true;
        }
        // Plug-ins are disabled and players kicked at once on the calling thread, whereas the
        // Spigot server's shutdown only asks its main loop to halt, which then does this and saves
        // the worlds.
        logger.info("Stopping server");
        pluginManager.disablePlugins();
        for (CraftPlayer player : players) {
            kick(player, "Server closed");
        }
        scheduler.shutdown();
    }
}
