/*
 * Serves as the plugin's entry point. On enable it detects the server type, loads and merges six
 * YAML configs, and opens two MySQL databases, a local SQLite file and two Redis connections,
 * disabling itself if any of these cannot be opened. Once all are up, reload builds a CoreAPI and
 * registers commands, listeners, schedulers and the Redis sync channel according to config
 * switches; Discord and TeamSpeak bots are then started on async tasks. Each command, listener and
 * scheduler goes through addCommand, addListener or addScheduler, so it is tracked in a list and
 * can be torn down in bulk by reload or onDisable. The instance and the CoreAPI are held
 * statically, and the API and main configs are replaced on every reload.
 */
package cz.telrevel.bcore.Spigot;

import com.google.common.collect.Lists;

import cz.telrevel.bcore.Spigot.API.Objects.BCommand;
import cz.telrevel.bcore.Spigot.API.Objects.BEvent;
import cz.telrevel.bcore.Spigot.API.Objects.BScheduler;
import cz.telrevel.bcore.Spigot.Hooks.AuctionHouse.ChatID_MT;
import cz.telrevel.bcore.Spigot.Hooks.BeaconPlus3.BeaconPlusEvent;
import cz.telrevel.bcore.Spigot.Hooks.CMI.Cheque;
import cz.telrevel.bcore.Spigot.Hooks.JetsMinions.MinionListener;
import cz.telrevel.bcore.Spigot.Hooks.JetsMinions.MinionsManager;
import cz.telrevel.bcore.Spigot.Hooks.ScratchIt.ScratchListener;
import cz.telrevel.bcore.Spigot.Hooks.VoidChest.VoidChestEvent;
import cz.telrevel.bcore.Spigot.Hooks.Wildstacker.StackedMobKeepHealth;
import cz.telrevel.bcore.Spigot.Main.Commands.CoreCommandHandler;
import cz.telrevel.bcore.Spigot.Main.Database.Database;
import cz.telrevel.bcore.Spigot.Main.Database.DatabaseKeepAlive;
import cz.telrevel.bcore.Spigot.Main.Database.Redis;
import cz.telrevel.bcore.Spigot.Main.Database.SqlDatabase;
import cz.telrevel.bcore.Spigot.Main.Listeners.AuthorJoinListener;
import cz.telrevel.bcore.Spigot.Main.PlayerData.PlayerDataListener;
import cz.telrevel.bcore.Spigot.Main.Sync.SyncListenerHandler;
import cz.telrevel.bcore.Spigot.Modules.CPS.CPSCommand;
import cz.telrevel.bcore.Spigot.Modules.CPS.CPSListener;
import cz.telrevel.bcore.Spigot.Modules.Chat.ChatListener;
import cz.telrevel.bcore.Spigot.Modules.ChestShop.Limiter;
import cz.telrevel.bcore.Spigot.Modules.ClearChat.ChatClearCommand;
import cz.telrevel.bcore.Spigot.Modules.Discord.Bot.Commands.DiscordClearGroupCommand;
import cz.telrevel.bcore.Spigot.Modules.Discord.Bot.Commands.DiscordLinkCommand;
import cz.telrevel.bcore.Spigot.Modules.Discord.Bot.Commands.DiscordPingCommand;
import cz.telrevel.bcore.Spigot.Modules.Discord.Bot.Commands.DiscordUnLinkCommand;
import cz.telrevel.bcore.Spigot.Modules.Discord.DiscordCommand;
import cz.telrevel.bcore.Spigot.Modules.Enderchest.EnderChestSizeListener;
import cz.telrevel.bcore.Spigot.Modules.Fly.FlyCommand;
import cz.telrevel.bcore.Spigot.Modules.Fly.FlyListener;
import cz.telrevel.bcore.Spigot.Modules.Gamemode.GamemodeCommand;
import cz.telrevel.bcore.Spigot.Modules.Gamemode.GamemodeListener;
import cz.telrevel.bcore.Spigot.Modules.Help.HelpCommandListener;
import cz.telrevel.bcore.Spigot.Modules.JoinMessage.PlayerJoinListener;
import cz.telrevel.bcore.Spigot.Modules.KeepInventory.PlayerDeathListener;
import cz.telrevel.bcore.Spigot.Modules.MaxPlayersChange.MaxPlayersChangeCommand;
import cz.telrevel.bcore.Spigot.Modules.OnlineTime.OnlineTimeCommand;
import cz.telrevel.bcore.Spigot.Modules.Premium.PremiumCommand;
import cz.telrevel.bcore.Spigot.Modules.QuitMessage.PlayerQuitListener;
import cz.telrevel.bcore.Spigot.Modules.Soulbound.CustomEnchant;
import cz.telrevel.bcore.Spigot.Modules.Soulbound.bSoulboundListener;
import cz.telrevel.bcore.Spigot.Modules.Stats.Armostands.Armorstands;
import cz.telrevel.bcore.Spigot.Modules.Stats.Armostands.SignsCMD;
import cz.telrevel.bcore.Spigot.Modules.Stats.Stats;
import cz.telrevel.bcore.Spigot.Modules.Stats.XPTop;
import cz.telrevel.bcore.Spigot.Modules.Stop.StopListener;
import cz.telrevel.bcore.Spigot.Modules.Sudo.BungeeSudoCommand;
import cz.telrevel.bcore.Spigot.Modules.Sudo.SudoCommand;
import cz.telrevel.bcore.Spigot.Modules.Suffix.RemSufCommand;
import cz.telrevel.bcore.Spigot.Modules.Suffix.SufCommand;
import cz.telrevel.bcore.Spigot.Modules.TeamSpeak.Bot.Command.TeamSpeakLinkCommand;
import cz.telrevel.bcore.Spigot.Modules.TeamSpeak.Bot.Command.TeamSpeakUnLinkCommand;
import cz.telrevel.bcore.Spigot.Modules.TeamSpeak.Bot.TeamSpeakListener;
import cz.telrevel.bcore.Spigot.Modules.TeamSpeak.TeamSpeakCommand;
import cz.telrevel.bcore.Spigot.Modules.Teleport.TeleportCommand;
import cz.telrevel.bcore.Spigot.Modules.Teleport.TeleportHereCommand;
import cz.telrevel.bcore.Spigot.Modules.Updater.NetworkStatusUpdater;
import cz.telrevel.bcore.Spigot.Modules.Updater.OnlineTimerUpdater;
import cz.telrevel.bcore.Spigot.Modules.VersionRestrict.VersionRestrictCommand;
import cz.telrevel.bcore.Spigot.Modules.VersionRestrict.VersionRestrictListener;
import cz.telrevel.bcore.Spigot.Other.Dataholder.Config;
import cz.telrevel.bcore.Spigot.Other.Dataholder.DataType;
import cz.telrevel.bcore.Spigot.Other.Dataholder.Loaders.constructor.DataValue;
import cz.telrevel.bcore.Spigot.Other.Dataholder.Merge.MergeSetting;
import cz.telrevel.bcore.Spigot.Other.Dataholder.Merge.MergeStandards;
import cz.telrevel.bcore.Spigot.Other.Dataholder.Other.json.Json;
import cz.telrevel.bcore.Spigot.Other.Dataholder.Other.json.modern.ModernJsonReader;
import cz.telrevel.bcore.Spigot.Other.Dataholder.Other.json.modern.ModernJsonWriter;
import cz.telrevel.bcore.Spigot.Other.TheAPI.Ref;
import cz.telrevel.bcore.Spigot.Other.Utils;
import cz.telrevel.bcore.Spigot.Other.Vault;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import net.dv8tion.jda.core.entities.Message;
import net.dv8tion.jda.core.entities.TextChannel;
import net.dv8tion.jda.core.events.message.guild.GuildMessageReceivedEvent;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Only one instance exists per plugin load; its state lives in instance fields, while plugin and
 * api are static so other classes reach them through getInstance and getApi.
 */
public final class Core extends JavaPlugin {

    /**
     * Assigned as the first step of onEnable, so getInstance returns this instance for everything
     * created after that point.
     */
    private static Core plugin;
    /**
     * Replaced with a new CoreAPI on every reload and set to null at the end of onDisable. It
     * stays null if onEnable returns early before reload(true).
     */
    private static CoreAPI api;

    /**
     * Every command added through addCommand is kept here so unloadCommands can unregister each
     * one and empty the list, letting a reload register the set again from scratch.
     */
    private final ArrayList<BCommand> coreCommands = Lists.newArrayList();
    /**
     * Listeners wrapped by addListener; unloadListeners unregisters and clears them all in one
     * pass.
     */
    private final ArrayList<BEvent> coreEvents = Lists.newArrayList();
    /**
     * Repeating tasks started by addScheduler; unloadSchedulers stops and clears them.
     */
    private final ArrayList<BScheduler> coreSchedulers = Lists.newArrayList();

    // Configs //

    private Config cfg;
    /**
     * Like cfg, tokenShop is merged with the bundled defaults and replaced by the object its
     * reload returns. lang, vote and signs are reloaded in place, and afk is loaded only in
     * onEnable.
     */
    private Config tokenShop;
    private Config lang;
    private Config signs;
    private Config afk;
    private Config vote;

    // Databases //

    private Redis redisListen;
    /**
     * Two separate Redis connections to the same host and port: redisListen carries the
     * subscription made in loadChannels, and redisSend is exposed on its own through
     * getRedisSender.
     */
    private Redis redisSend;
    /**
     * dbCore holds the shared core tables (players, servers, link codes) and dbData holds the
     * per-server vote table and the token log. Both must connect, or onEnable disables the plugin.
     */
    private Database dbCore;
    private Database dbData;
    /**
     * Local SQLite file ot.db in the data folder, holding per-player tables such as OnlineTime,
     * Stats and XP.
     */
    private SqlDatabase sqlDb;

    // Hooks //
    private Vault vault;

    // Set once all connections are up and the plugin is fully enabled //

    private Boolean loaded = false;

    public static Core getInstance() { return plugin; }
    /**
     * reload swaps in a new instance and onDisable clears it, so callers should fetch the API
     * through this getter each time rather than keep a reference.
     */
    public static CoreAPI getApi() { return api; }

    /**
     * Order matters here. The singleton, Utils and Ref come before the configs, the configs come
     * before any connection because every host and login is read from cfg, and every connection
     * comes before reload(true) builds the API. A failed connection prints a console message,
     * disables the plugin and returns, leaving loaded false.
     */
    @Override
    public void onEnable() {
        plugin = this;
        new Utils(this);
        // Picks PAPER when both the BungeeCord ChatColor class and the Adventure class are
        // present, SPIGOT when only ChatColor is found, and BUKKIT otherwise. The version string
        // is the fourth segment (index 3) of the server class's package name after splitting on
        // dots.
        Ref.init(
                Ref.getClass("net.md_5.bungee.api.ChatColor") != null ?
                (Ref.getClass("net.kyori.adventure.Adventure") != null ? Ref.ServerType.PAPER : Ref.ServerType.SPIGOT) :
                        Ref.ServerType.BUKKIT, Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3]);
        Json.init(new ModernJsonReader(), new ModernJsonWriter());
        Utils.printMotd(false);
        // Loads config.yml from the data folder, merges it with the copy bundled in the jar using
        // the custom rule below plus the standard header, footer and comment merges, then saves
        // the result as YAML.
        cfg = Config.loadFromPlugin(getClass(),  "spigot/config.yml", plugin.getDataFolder() + "/config.yml", new MergeSetting() {
            @Override
            public boolean merge(Config config, Config merge) {
                // Becomes true only if at least one default value was copied in; the returned flag
                // reports whether the merge altered the user's config.
                boolean change = false;
                // These checks run once against the user's config before the loop. Each one marks
                // a section the user already has, so its default entries must not be mixed into
                // the user's list.
                boolean announcer = config.exists("Announcer.Messages");
                boolean rewards = config.exists("PlaytimeRewards.List");
                boolean discord = config.exists("Linkers.Discord.Settings.Roles");
                boolean ts3 = config.exists("Linkers.TeamSpeak.Settings.Roles");
                boolean pads = config.exists("LaunchPads.List");
                boolean alias = config.existsKey("Aliases");
                try {
                    // Walks every key of the bundled defaults. Any exception thrown while reading
                    // ends the loop quietly, and the method returns whatever change was recorded
                    // up to that point.
                    for (Map.Entry<String, DataValue> s : merge.getDataLoader().get().entrySet()) {
                        // For example, a user who already has Announcer.Messages keeps only their
                        // own messages: a default key such as Announcer.Messages.1 is skipped
                        // instead of being added. If that section is missing, all of its default
                        // entries are copied.
                        if(
                                s.getKey().startsWith("Announcer.Messages.") && announcer ||
                                s.getKey().startsWith("PlaytimeRewards.List.") && rewards ||
                                s.getKey().startsWith("Linkers.Discord.Settings.Roles") && discord ||
                                s.getKey().startsWith("Linkers.TeamSpeak.Settings.Roles.") && ts3 ||
                                s.getKey().startsWith("LaunchPads.List.") && pads ||
                                s.getKey().startsWith("Aliases.") && alias) continue;
                        DataValue value = config.getOrCreateData(s.getKey());
                        // Fills only holes. A key the user already set, even to a different value,
                        // is left alone; a key whose user value is null takes both the default
                        // value and its written form, so the saved YAML shows it the way the
                        // default file does.
                        if (value.value == null && s.getValue().value != null) {
                            value.value = s.getValue().value;
                            value.writtenValue = s.getValue().writtenValue;
                            change = true;
                        }
                    }
                } catch (Exception ex) {}
                return change;
            }
        }, MergeStandards.ADD_MISSING_HEADER, MergeStandards.ADD_MISSING_FOOTER, MergeStandards.ADD_MISSING_COMMENTS).save(DataType.YAML);
        // Uses the same merge rule as config.yml, but only the Categories and Items sections are
        // protected from having default entries added.
        tokenShop = Config.loadFromPlugin(getClass(),  "spigot/tokenshop.yml", plugin.getDataFolder() + "/tokenshop.yml", new MergeSetting() {
            @Override
            public boolean merge(Config config, Config merge) {
                boolean change = false;
                boolean category = config.exists("Categories");
                boolean items = config.existsKey("Items");
                try {
                    for (Map.Entry<String, DataValue> s : merge.getDataLoader().get().entrySet()) {
                        if(
                                s.getKey().startsWith("Categories.") && category ||
                                s.getKey().startsWith("Items.") && items) continue;
                        DataValue value = config.getOrCreateData(s.getKey());
                        if (value.value == null && s.getValue().value != null) {
                            value.value = s.getValue().value;
                            value.writtenValue = s.getValue().writtenValue;
                            change = true;
                        }
                    }
                } catch (Exception ex) {}
                return change;
            }
        }, MergeStandards.ADD_MISSING_HEADER, MergeStandards.ADD_MISSING_FOOTER, MergeStandards.ADD_MISSING_COMMENTS).save(DataType.YAML);
        // These four files use no custom merge setting; each is loaded from the bundled copy and
        // the data-folder path, then saved as YAML.
        lang = Config.loadFromPlugin(getClass(),  "spigot/lang.yml", plugin.getDataFolder() + "/lang.yml").save(DataType.YAML);
        signs = Config.loadFromPlugin(getClass(),  "spigot/signs.yml", plugin.getDataFolder() + "/signs.yml").save(DataType.YAML);
        afk = Config.loadFromPlugin(getClass(),  "spigot/afk.yml", plugin.getDataFolder() + "/afk.yml").save(DataType.YAML);
        vote = Config.loadFromPlugin(getClass(),  "spigot/vote.yml", plugin.getDataFolder() + "/vote.yml").save(DataType.YAML);
        // The core database is opened first because the table setup and every later step depend on
        // it. Credentials come from the MySQL.Core section.
        dbCore = new Database(this, cfg.getString("MySQL.Core.DB"), cfg.getString("MySQL.Core.Host"), cfg.getString("MySQL.Core.User"), cfg.getString("MySQL.Core.Pass"));
        if(!dbCore.connect()) {
            getServer().getConsoleSender().sendMessage(" §c- Plugin cant work without core database, disabling..!");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // One-shot table setup: after the statements run, the flag is written back as false, saved
        // and reloaded, so later starts skip table creation unless the option is turned on again.
        if(cfg.getBoolean("MySQL.Core.CreateTables")) {
            dbCore.update("CREATE TABLE IF NOT EXISTS core.Access(server VARCHAR(30) PRIMARY KEY,users TEXT NULL);");
            dbCore.update("CREATE TABLE IF NOT EXISTS core.DataPlayer(id INT UNIQUE KEY AUTO_INCREMENT, nick VARCHAR(16) PRIMARY KEY, online TINYINT DEFAULT(0), server varchar(50) NULL, proxy varchar(50) NULL, busy TINYINT DEFAULT(0), reply VARCHAR(16) NULL, premium TINYINT DEFAULT(0), tokens BIGINT DEFAULT(0), verified TINYINT DEFAULT(0), votes INT DEFAULT(0), staffhide TINYINT DEFAULT(0), staffChat TINYINT DEFAULT(0), toggledChat TINYINT DEFAULT(1), ignoring TEXT NULL, notifyBJ TINYINT DEFAULT(1), notifyTS TINYINT DEFAULT(1), notifyBR TINYINT DEFAULT(1), notifyR TINYINT DEFAULT(1), notifySC TINYINT DEFAULT(1), notifyU TINYINT DEFAULT(1), notifyV TINYINT DEFAULT(1), notifyB TINYINT DEFAULT(1), notifyACB TINYINT DEFAULT(1), notifyC TINYINT DEFAULT(1), pingA TINYINT DEFAULT(1), pingBR TINYINT DEFAULT(1), pingE TINYINT DEFAULT(1), pingPM TINYINT DEFAULT(1), pingR TINYINT DEFAULT(1));");
            // Runs a column statement shared with the Bungee side's Database class, right after
            // DataPlayer is created so the table exists when it runs.
            dbCore.update(cz.telrevel.bcore.Bungee.Other.SQL.Database.DATA_PLAYER_COLUMNS);
            dbCore.update("CREATE TABLE IF NOT EXISTS core.DataServer(server VARCHAR(30) PRIMARY KEY, ip VARCHAR(15) NULL, port INT NULL, whitelist TINYINT DEFAULT(0), maintenance TINYINT DEFAULT(0), players INT DEFAULT(0), maxPlayers INT DEFAULT(0), online TINYINT DEFAULT(0));");
            dbCore.update("CREATE TABLE IF NOT EXISTS core.DataNetwork(service VARCHAR(30) PRIMARY KEY, value INT);");
            dbCore.update("CREATE TABLE IF NOT EXISTS core.LinkCodes(service VARCHAR(20), code VARCHAR(30), time TIMESTAMP DEFAULT(NOW()), sender VARCHAR(30));");
            dbCore.update("CREATE TABLE IF NOT EXISTS core.LinkDiscord(name VARCHAR(30) PRIMARY KEY, id BIGINT, string TEXT NULL);");
            dbCore.update("CREATE TABLE IF NOT EXISTS core.LinkTeamSpeak(name VARCHAR(30) PRIMARY KEY, id BIGINT, uuid TEXT NULL);");
            dbCore.update("CREATE TABLE IF NOT EXISTS core.Afk(nick VARCHAR(30) PRIMARY KEY, server VARCHAR(30));");
            // Reloading after the save makes the in-memory cfg match the file that was just
            // written.
            cfg.set("MySQL.Core.CreateTables", false);
            cfg.save();
            cfg.reload();
        }
        // Opened only after the core database and its tables are in place, using the MySQL.Data
        // credentials.
        dbData = new Database(this, cfg.getString("MySQL.Data.DB"), cfg.getString("MySQL.Data.Host"), cfg.getString("MySQL.Data.User"), cfg.getString("MySQL.Data.Pass"));
        if(!dbData.connect()) {
            getServer().getConsoleSender().sendMessage(" §c- Plugin cant work without data database, disabling..!");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        if(cfg.getBoolean("MySQL.Data.CreateTables")) {
            // The vote table is named per server, e.g. ServerName "Lobby" gives core.Votes_lobby.
            // When ServerName is empty or the text "null", the server MOTD is used as the name
            // instead. The name is quoted, so a hyphen, space or colour code in it stays valid.
            String name = cfg.getString("ServerName").toLowerCase();
            if(name.isEmpty() || name.equalsIgnoreCase("null")) name = Bukkit.getMotd().toLowerCase();
            dbData.update("CREATE TABLE IF NOT EXISTS core.`Votes_"+name+"` (id INT UNIQUE KEY AUTO_INCREMENT, player varchar(32) PRIMARY KEY, votes INT NOT NULL DEFAULT(0), offline_votes INT NOT NULL DEFAULT(0))");
            dbData.update("CREATE TABLE IF NOT EXISTS core.LogToken(id INT UNIQUE KEY AUTO_INCREMENT, datum TIMESTAMP DEFAULT(NOW()), server VARCHAR(50), autor VARCHAR(16), target VARCHAR(16), method VARCHAR(20), number BIGINT, new_number BIGINT, string TEXT NULL);");
            cfg.set("MySQL.Data.CreateTables", false);
            cfg.save();
            cfg.reload();
        }
        // createIfNotExists runs before connect so that a missing ot.db file is created before the
        // connection is opened.
        sqlDb = new SqlDatabase(this, new File(getDataFolder()+"/ot.db"));
        sqlDb.createIfNotExists();
        if(!sqlDb.connect()) {
            getServer().getConsoleSender().sendMessage(" §c- Plugin cant work without sqlite database, disabling..!");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // Unlike the MySQL tables, these are issued on every start; IF NOT EXISTS makes repeat
        // runs leave existing tables and data untouched.
        sqlDb.update("CREATE TABLE IF NOT EXISTS OnlineTime(name VARCHAR(16) PRIMARY KEY, time BIGINT NULL)");
        sqlDb.update("CREATE TABLE IF NOT EXISTS Rewards(name VARCHAR(16) PRIMARY KEY, rewards TEXT NULL)");
        sqlDb.update("CREATE TABLE IF NOT EXISTS Stats(name VARCHAR(16) PRIMARY KEY, deaths BIGINT NULL, blocks BIGINT NULL, kills BIGINT NULL)");
        sqlDb.update("CREATE TABLE IF NOT EXISTS XP(name VARCHAR(16) PRIMARY KEY, xp INT NULL)");
        sqlDb.update("CREATE TABLE IF NOT EXISTS Tryme(name VARCHAR(16) PRIMARY KEY, answers BIGINT NULL)");
        sqlDb.update("CREATE TABLE IF NOT EXISTS Superior(name VARCHAR(16) PRIMARY KEY, level BIGINT NULL)");
        sqlDb.update("CREATE TABLE IF NOT EXISTS ChestShop(uuid VARCHAR(36), world VARCHAR(40), x INT NULL, y INT NULL, z INT NULL)");
        sqlDb.update("CREATE TABLE IF NOT EXISTS Likes(name VARCHAR(16) PRIMARY KEY, likes INT NULL)");
        // Both clients are created before either connects. The enable continues only if both
        // connect; if either fails, the plugin is disabled.
        redisListen = new Redis(cfg.getString("Redis.Host"), cfg.getInt("Redis.Port"));
        redisSend = new Redis(cfg.getString("Redis.Host"), cfg.getInt("Redis.Port"));
        if (redisSend.connect() && redisListen.connect()) {
            String psw = cfg.getString("Redis.Password");
            // A password of null, the text "null" in any case, or an empty string means no AUTH is
            // sent, and both connections stay unauthenticated.
            if (psw != null && !psw.equalsIgnoreCase("null") && !psw.isEmpty()) {
                redisSend.auth(psw);
                redisListen.auth(psw);
            }
            // The success line is printed only if both clients still report connected after
            // authenticating; otherwise no message appears, but enabling still goes on.
            if(redisListen.isConnected() && redisSend.isConnected()) {
                getServer().getConsoleSender().sendMessage(" §a- Connecting redis "+cfg.getString("Redis.Host")+"... §eSuccessful!");
            }
        }else {
            getServer().getConsoleSender().sendMessage(" §c- Connecting send redis "+cfg.getString("Redis.Host")+"... §eFailed!");
            getServer().getConsoleSender().sendMessage(" §c- Plugin cant work without redis connected, disabling..!");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // Set before reload so that onDisable runs the full API teardown from here on, even if a
        // later step throws.
        loaded = true;
        // The true argument skips the teardown half of reload, since nothing has been built yet;
        // this call creates the first CoreAPI, which the bot tasks below depend on.
        reload(true);
        // Runs on an async task so that connecting the bot and loading its roles and channels does
        // not block the main server thread.
        if(cfg.getBoolean("Linkers.Discord.Enabled")) {
            new BukkitRunnable() {
                @Override public void run() {
                    // Clears every pending Discord link code before the bot comes up, so codes
                    // issued before a restart cannot be redeemed.
                    plugin.getCoreDatabase().update("DELETE FROM core.LinkCodes WHERE service = 'dc'");
                    plugin.getServer().getConsoleSender().sendMessage("§a - Launching discord bot..");
                    // Commands, the message handler and role and channel loading are attached only
                    // when connect succeeds; on failure the task simply ends.
                    if(api.getDiscordManager().getInterface().connect()) {
                        api.getDiscordManager().getInterface().addCommand(new DiscordPingCommand());
                        api.getDiscordManager().getInterface().addCommand(new DiscordLinkCommand(plugin));
                        api.getDiscordManager().getInterface().addCommand(new DiscordUnLinkCommand(plugin));
                        api.getDiscordManager().getInterface().addCommand(new DiscordClearGroupCommand());
                        // Deletes every non-command message posted in the link channel
                        api.getDiscordManager().getInterface().addEvent(e -> {
                            // The handler returns true only when it deleted a message; bot posts,
                            // messages in other channels and other event types give false.
                            if(e instanceof GuildMessageReceivedEvent) {
                                GuildMessageReceivedEvent event = (GuildMessageReceivedEvent) e;
                                TextChannel channel = event.getChannel();
                                Message message = event.getMessage();
                                String[] mArgs = message.getContentRaw().split(" ");
                                String prefix = cfg.getString("Linkers.Discord.Settings.Prefix");
                                // With prefix "!", a message "!link abc" in the link channel is
                                // kept because its first word matches prefix + "link", while
                                // "hello there" is deleted. The words are compared ignoring case.
                                if(channel.getIdLong() == api.getDiscordManager().getInterface().getLinkChannelID()) {
                                    if(message.getAuthor().isBot()) return false;
                                    if(mArgs[0].equalsIgnoreCase(prefix + "link")) return false;
                                    if(mArgs[0].equalsIgnoreCase(prefix + "unlink")) return false;
                                    if(mArgs[0].equalsIgnoreCase(prefix + "ping")) return false;
                                    // complete() waits for Discord to confirm the delete before
                                    // the handler returns.
                                    event.getMessage().delete().complete();
                                    return true;
                                }
                            }
                            return false;
                        });
                        api.getDiscordManager().getInterface().setGame(cfg.getString("Linkers.Discord.Settings.Action"));
                        api.getDiscordManager().getInterface().loadRoles();
                        api.getDiscordManager().getInterface().loadChannels();
                        api.getDiscordManager().getInterface().runGroupSync();
                    }
                }
            }.runTaskAsynchronously(this);
        }
        if(cfg.getBoolean("Linkers.TeamSpeak.Enabled")) {
            // Same pattern for TeamSpeak: stale 'ts3' link codes are removed before the bot
            // connects, then roles, events, listeners and commands are set up.
            new BukkitRunnable() {
                @Override public void run() {
                    plugin.getCoreDatabase().update("DELETE FROM core.LinkCodes WHERE service = 'ts3'");
                    plugin.getServer().getConsoleSender().sendMessage("§a - Launching teamspeak bot..");
                    // As with Discord, roles, events, listeners, commands and group sync are set
                    // up only after a successful connect.
                    if(api.getTeamSpeakManager().getInterface().connect()) {
                        api.getTeamSpeakManager().getInterface().loadRoles();
                        api.getTeamSpeakManager().getInterface().registerEvents();
                        api.getTeamSpeakManager().getInterface().addListener(new TeamSpeakListener(plugin));
                        api.getTeamSpeakManager().getInterface().addCommand(new TeamSpeakLinkCommand(plugin));
                        api.getTeamSpeakManager().getInterface().addCommand(new TeamSpeakUnLinkCommand(plugin));
                        api.getTeamSpeakManager().getInterface().runGroupSync();
                    }
                }
            }.runTaskAsynchronously(this);
        }
        // The Vault chat hook is made once here; reload does not redo it, so getVault returns null
        // unless Hooks.Vault is enabled.
        if(getCfg().getBoolean("Hooks.Vault")) {
            vault = new Vault();
            vault.hookChat();
        }
        // Uses the Discord.Enabled key, which is separate from the Linkers.Discord switch for the
        // bot. The startup webhook is sent only when no players are online at that moment.
        if(getServer().getOnlinePlayers().size() == 0 && cfg.getBoolean("Discord.Enabled") && cfg.getBoolean("Discord.Show.Startup")) {
            api.getDiscordManager().getWebhook().sendStartup();
        }
        // Author names are passed through stripBrackets so the list prints without the brackets of
        // List.toString.
        getLogger().info("Enabled plugin with version " + getDescription().getVersion() + " by " + Utils.stripBrackets(getDescription().getAuthors().toString()));
    }

    /**
     * Closing steps are split: saving players and closing every connection run whatever state
     * enable reached, while the API teardown below runs only when loaded is true.
     */
    @Override
    public void onDisable() {
        // Sets the static cancel flag on Stats when the signs feature is on.
        if(getCfg().getBoolean("Commands.Signs.Enabled")) Stats.cancel = true;
        // Players are saved through the API before the database and Redis connections below are
        // closed.
        if(getApi() != null) getApi().getPlayerManager().savePlayers();
        // The subscription is ended before the listening client is closed.
        if(redisListen != null && redisListen.isConnected()) {
            redisListen.unsubscribeAll();
            redisListen.close();
        }
        if(redisSend != null && redisSend.isConnected()) redisSend.close();
        if(dbCore != null && dbCore.isConnected()) dbCore.disconnect();
        if(dbData != null && dbData.isConnected()) dbData.disconnect();
        if(sqlDb != null && sqlDb.isConnected()) sqlDb.disconnect();
        // If enable stopped before reload(true), api is null, so everything below would fail;
        // returning here avoids that.
        if(!loaded) return;
        if(getServer().getOnlinePlayers().size() == 0 && cfg.getBoolean("Discord.Enabled") && cfg.getBoolean("Discord.Show.Shutdown")) {
            api.getDiscordManager().getWebhook().sendShutdown();
        }
        // The token manager can be null, and is checked before use.
        if(api.getTokenManager() != null) api.getTokenManager().closeShopAll();
        api.getServerManager().getFixer().clearPlayers();
        // Any exception from unhooking placeholders is ignored, so shutdown continues to the later
        // steps.
        try { api.getPlaceholderManager().unhook(); } catch (Exception ignored) {}
        // A bot interface can be null, and only a non-null one is disconnected.
        if(api.getTeamSpeakManager().getInterface() != null) api.getTeamSpeakManager().getInterface().disconnect();
        if(api.getDiscordManager().getInterface() != null) api.getDiscordManager().getInterface().disconnect();
        // Tasks, the Redis channel, commands and listeners are all released through their tracking
        // lists.
        unloadSchedulers();
        unloadChannels();
        unloadCommands();
        unloadListeners();
        Utils.cleanUpOldFiles("logs/", 7);
        // The API is destroyed and then cleared, so getApi returns null once the plugin is
        // disabled.
        api.destroy();
        api = null;
    }

    /**
     * With start true (from onEnable) only the build half runs. With false, the current API is
     * torn down first: players saved, caches and shops cleared, bots disconnected, configs
     * reloaded, and every tracked channel, task, listener and command removed. Then a fresh API is
     * built from the reloaded config.
     */
    public void reload(Boolean start) {
        if(!start) {
            getServer().getConsoleSender().sendMessage("[bCore] Reloading..");
            // Players are saved before any cache is cleared, so in-memory changes reach storage
            // first.
            api.getPlayerManager().savePlayers();
            api.getServerManager().getDisabler().clear();
            api.getServerManager().getFixer().clearPlayers();
            api.getAccessManager().clearWhitelistedUsers();
            if(api.getAfkManager() != null) api.getAfkManager().clearAfkPlayers();
            if(api.getTokenManager() != null) {
                api.getTokenManager().closeShopAll();
                api.getTokenManager().removeShop();
                api.getTokenManager().removeShopConfirm();
            }
            if(api.getVoteManager() != null) api.getVoteManager().removeInventory();
            api.getPlaceholderManager().unhook();
            if(api.getTeamSpeakManager().getInterface() != null) api.getTeamSpeakManager().getInterface().disconnect();
            if(api.getDiscordManager().getInterface() != null) api.getDiscordManager().getInterface().disconnect();
            // cfg and tokenShop take the object returned by reload, while lang, vote and signs are
            // reloaded in place.
            cfg = cfg.reload();
            tokenShop = tokenShop.reload();
            lang.reload();
            vote.reload();
            signs.reload();
            unloadChannels();
            unloadSchedulers();
            unloadListeners();
            unloadCommands();
            // Runs against the old API, so its player cache and AFK list are emptied before the
            // new instance replaces it.
            clearPlayers();
        }
        // The new API is built from the just-reloaded cfg, and access data loads into it before
        // channels and features are registered.
        api = new CoreAPI(this);
        api.getAccessManager().loadUsersToWhitelist();
        api.getAccessManager().disableVanilla();
        getServer().getConsoleSender().sendMessage(" §a- Registered channels (1)");
        loadChannels();
        getServer().getConsoleSender().sendMessage(" §a- Registered schedulers (?)");
        getServer().getConsoleSender().sendMessage(" §a- Registered events (19?)");
        getServer().getConsoleSender().sendMessage(" §a- Registered commands (19?)");
        // Features are registered before loadPlayers runs, so the player listeners are already in
        // place when existing players are loaded.
        loadThings();
        loadPlayers();
        if(!start) getServer().getConsoleSender().sendMessage("[bCore] Reloaded!");
    }

    /**
     * Fills the player manager's cache with players already online, then lets the fixer inject
     * them; reload relies on this for players who stayed connected.
     */
    private void loadPlayers() {
        api.getPlayerManager().loadPlayers();
        api.getServerManager().getFixer().injectPlayers();
    }

    /**
     * Empties the player cache, the AFK list when that manager exists, and the fixer's players.
     */
    private void clearPlayers() {
        api.getPlayerManager().clearCache();
        if(api.getAfkManager() != null) api.getAfkManager().clearAfkPlayers();
        api.getServerManager().getFixer().clearPlayers();
    }

    /**
     * Wraps the listener in a BEvent named after its class name, tracks it, and then registers it
     * with the server.
     */
    public void addListener(Listener listener) {
        BEvent event = new BEvent(listener.getClass().getName(), listener, this);
        coreEvents.add(event);
        event.register();
    }

    /**
     * Matches by equals on the stored listener, unregisters only the first match and stops
     * searching; the entry is kept in coreEvents.
     */
    public void removeListener(Listener listener) {
        for(BEvent event : coreEvents) {
            if(event.getListener().equals(listener)) {
                event.unregister();
                break;
            }
        }
    }

    /**
     * Unregisters the event and also drops it from the tracking list.
     */
    public void removeListener(BEvent event) { event.unregister(); coreEvents.remove(event); }

    /**
     * Unregisters every tracked listener, then empties the list so the next load starts clean.
     */
    private void unloadListeners() {
        for(BEvent event : coreEvents) event.unregister();
        coreEvents.clear();
    }

    /**
     * Registers the core command, six base listeners and the database keep-alive task every time.
     * Every other feature depends on its config switch, and is re-read on each reload because this
     * runs after cfg is reloaded.
     */
    private void loadThings() {
        addCommand("core", new CoreCommandHandler(this), "ccore");
        addListener(new ChatListener(this));
        addListener(new AuthorJoinListener(this));
        addListener(new PlayerDataListener(this));
        addListener(new PlayerJoinListener(this));
        addListener(new PlayerQuitListener(this));
        addListener(new StopListener());
        // The keep-alive task starts with no delay, repeats with a period of 3600 and runs async.
        addScheduler(new DatabaseKeepAlive(this), 0, 3600, true);
        if(getCfg().getBoolean("Commands.ClearChat")) addCommand("clearchat", new ChatClearCommand(this), "cc", "chatclear");
        if(getCfg().getBoolean("Commands.Cps")) {
            addCommand("cps", new CPSCommand(this), "clicks");
            addListener(new CPSListener(this));
        }
        if(getCfg().getBoolean("Commands.Discord")) addCommand("discord", new DiscordCommand(this), "dc", "dclink");
        if(getCfg().getBoolean("Fixes.EnderChestExpand")) addListener(new EnderChestSizeListener());
        if(getCfg().getBoolean("Commands.Fly")) {
            addCommand("fly", new FlyCommand(this));
            addListener(new FlyListener());
        }
        if(getCfg().getBoolean("Commands.MaxPlayers")) addCommand("maxplayers", new MaxPlayersChangeCommand(this), "maxslots");
        if(getCfg().getBoolean("Commands.Gamemode")) {
            addCommand("gamemode", new GamemodeCommand(this), "gm");
            addListener(new GamemodeListener());
        }
        if(cfg.getBoolean("Help.Enabled")) addListener(new HelpCommandListener(this));
        if(cfg.getBoolean("KeepInventory.Enabled")) addListener(new PlayerDeathListener(this));
        if(getCfg().getBoolean("Commands.Premium")) addCommand("premium", new PremiumCommand(this), "fastlogin", "prem");
        if(getCfg().getBoolean("Commands.Bsudo")) addCommand("bsudo", new BungeeSudoCommand(this));
        if(getCfg().getBoolean("Commands.Sudo")) addCommand("sudo", new SudoCommand(this));
        if(getCfg().getBoolean("Commands.Suffix.Enabled")) {
            addCommand("removesuffix", new RemSufCommand(this), "remsuffix", "removesuf", "rsuf", "remsuf");
            addCommand("suffix", new SufCommand(this), "suf", "suff", "dsuf");
        }
        if(getCfg().getBoolean("Commands.Teamspeak")) addCommand("teamspeak", new TeamSpeakCommand(this), "tslink", "ts3link", "ts3");
        if(getCfg().getBoolean("Commands.Teleport")) {
            addCommand("teleport", new TeleportCommand(this), "tp");
            addCommand("teleporthere", new TeleportHereCommand(this), "tphere");
        }
        // The playtime command needs both Playtime.Command and Playtime.Enabled to be true.
        if(getCfg().getBoolean("Playtime.Command") && getCfg().getBoolean("Playtime.Enabled")) addCommand("sonlinetime", new OnlineTimeCommand(this), "sot");
        // The status updater runs when either the Discord or the TeamSpeak linker is on.
        if(getCfg().getBoolean("Linkers.Discord.Enabled") || getCfg().getBoolean("Linkers.TeamSpeak.Enabled")) addScheduler(new NetworkStatusUpdater(this), 100, 100, true);
        if(getCfg().getBoolean("VersionRestrict.Enabled")) {
            addCommand("versionrestrictpermit", new VersionRestrictCommand(this), "vrp", "permit");
            addListener(new VersionRestrictListener(this));
        }
        // Converts the old boolean "Commands.Signs" option into the section form
        if(getCfg().getBoolean("Commands.Signs")) {
            // The old value is removed before the two new keys are set, so Commands.Signs becomes
            // a section holding Enabled and Recalc.
            getCfg().set("Commands.Signs", null);
            getCfg().set("Commands.Signs.Enabled", true);
            getCfg().set("Commands.Signs.Recalc", false);
            getCfg().save();
        }
        // Checked after the conversion above, so a config that still had the old true value gets
        // the signs feature in this same load. The signs command, scheduler, stats listener and
        // xptop are added only when Ref.isNewerThan(15) holds.
        if(getCfg().getBoolean("Commands.Signs.Enabled")) {
            if(Ref.isNewerThan(15)) {
                addCommand("signs", new SignsCMD(this));
                // Unlike the other schedulers, Armorstands runs on the main thread (async false),
                // starting after 600 and repeating every 6000.
                addScheduler(new Armorstands(this), 600, 6000, false);
                addListener(new Stats(this));
                addCommand("xptop", new XPTop(this));
            }
        }
        if(cfg.getBoolean("Hooks.VoidChest")) addListener(new VoidChestEvent());
        if(cfg.getBoolean("Hooks.WildStacker")) addListener(new StackedMobKeepHealth(this));
        // The ChatID_MT listener is registered with no config switch.
        addListener(new ChatID_MT(this));
        if(cfg.getBoolean("Hooks.BeaconPlus2")) addListener(new BeaconPlusEvent());
        if(cfg.getBoolean("Hooks.JetsMinions")) {
            addListener(new MinionListener());
            // No reference to this MinionsManager is kept here.
            new MinionsManager(this);
        }
        if(cfg.getBoolean("Hooks.ScratchCards")) addListener(new ScratchListener());
        if(cfg.getBoolean("Soulbound.Enabled")) {
            addListener(new bSoulboundListener(this));
            CustomEnchant.register();
        }
        if(cfg.getBoolean("ChestShop.Enabled")) addListener(new Limiter(this));
        // Playtime updating runs async, starting at once and repeating every 1200.
        if(cfg.getBoolean("Playtime.Enabled")) addScheduler(new OnlineTimerUpdater(), 0, 1200, true);
        if(cfg.getBoolean("Hooks.CMI")) addListener(new Cheque());
    }

    /**
     * Builds a BCommand with the given aliases, tracks it and registers it; unloadCommands undoes
     * both steps.
     */
    public void addCommand(String commandName, CommandExecutor executor, String...aliases) {
        BCommand command = new BCommand(commandName, null, executor, this, aliases);
        coreCommands.add(command);
        command.register();
    }

    private void unloadCommands() {
        for(BCommand command : coreCommands) command.unregister();
        coreCommands.clear();
    }

    /**
     * delay and repeat go straight to BScheduler. The async flag is unboxed, so it must not be
     * null, and it chooses between async and main-thread repetition.
     */
    public void addScheduler(BukkitRunnable runnable, Integer delay, Integer repeat, Boolean async) {
        BScheduler scheduler = new BScheduler(this, runnable, delay, repeat);
        coreSchedulers.add(scheduler);
        if(async) scheduler.runAsyncRepeating();
        else scheduler.runSyncRepeating();
    }

    /**
     * Stops every tracked scheduler and empties the list.
     */
    private void unloadSchedulers() {
        for(BScheduler scheduler : coreSchedulers) scheduler.stop();
        coreSchedulers.clear();
    }

    /**
     * Opens the outgoing BungeeCord plugin-messaging channel and subscribes SyncListenerHandler to
     * the Redis channel BasicCore-Spigot on the listening connection.
     */
    private void loadChannels() {
        getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
        redisListen.subscribe(new SyncListenerHandler(this), "BasicCore-Spigot");
    }

    /**
     * Only the Redis subscriptions are removed; the outgoing BungeeCord channel stays registered.
     */
    private void unloadChannels() {
        redisListen.unsubscribeAll();
    }

    /**
     * cfg and tokenShop are replaced on reload, so callers should call these getters again rather
     * than keep the returned object.
     */
    public Config getCfg() { return cfg; }
    public Config getTokenShopConfig() { return tokenShop; }
    public Config getAfkData() { return afk; }
    public Config getVoteData() { return vote; }
    public Config getLang() { return lang; }
    public Config getSigns() { return signs; }

    /**
     * These connections are opened once in onEnable and closed in onDisable; reload does not
     * reopen them.
     */
    public Database getCoreDatabase() { return dbCore; }
    public Database getDataDatabase() { return dbData; }
    public SqlDatabase getSqlDatabase() { return sqlDb; }
    public Redis getRedisListener() { return redisListen; }
    public Redis getRedisSender() { return redisSend; }

    /**
     * Null unless Hooks.Vault was true when the plugin was enabled.
     */
    public Vault getVault() { return vault; }
}
