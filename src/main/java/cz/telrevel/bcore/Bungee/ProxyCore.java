/*
 * Boots the proxy side of the plugin on BungeeCord: it sets up the shared reflection and JSON
 * helpers, loads config and language, connects the core and data MySQL databases, and then builds
 * the API object that the modules reach through the getters below. The config flag "Updater"
 * splits startup into two modes. In updater mode only the channels, the keep-alive and the server
 * status poller are started. Otherwise player rows are reset and loaded, and the player status
 * task, listeners and commands are registered before an "init" channel message announces the
 * proxy. Each later step depends on the databases and the API created before it.
 */
package cz.telrevel.bcore.Bungee;

import cz.telrevel.bcore.Bungee.API.ProxyCoreAPI;
import cz.telrevel.bcore.Bungee.Listeners.PlayerDataListener;
import cz.telrevel.bcore.Bungee.Listeners.Sync.SyncListenerHandler;
import cz.telrevel.bcore.Bungee.Main.CoreCommandHandler;
import cz.telrevel.bcore.Bungee.Main.Updater.PlayerStatusUpdater;
import cz.telrevel.bcore.Bungee.Main.Updater.ServerStatusUpdater;
import cz.telrevel.bcore.Bungee.Modules.Admin.AdminCommand;
import cz.telrevel.bcore.Bungee.Modules.Announce.AnnounceCommand;
import cz.telrevel.bcore.Bungee.Modules.BanRequest.BanRequestCommand;
import cz.telrevel.bcore.Bungee.Modules.BannedJoin.BannedJoinListener;
import cz.telrevel.bcore.Bungee.Modules.Busy.BusyCommand;
import cz.telrevel.bcore.Bungee.Modules.Chat.ChatCommand;
import cz.telrevel.bcore.Bungee.Modules.Chat.ChatListener;
import cz.telrevel.bcore.Bungee.Modules.CommandBlocker.CommandBlockerListener;
import cz.telrevel.bcore.Bungee.Modules.Cracked.CrackedCommand;
import cz.telrevel.bcore.Bungee.Modules.End.EndCommand;
import cz.telrevel.bcore.Bungee.Modules.End.GlobalEndCommand;
import cz.telrevel.bcore.Bungee.Modules.Event.EventCommand;
import cz.telrevel.bcore.Bungee.Modules.Find.FindCommand;
import cz.telrevel.bcore.Bungee.Modules.Glist.GListCommand;
import cz.telrevel.bcore.Bungee.Modules.History.HistoryCommand;
import cz.telrevel.bcore.Bungee.Modules.Ignore.IgnoreCommand;
import cz.telrevel.bcore.Bungee.Modules.Login.PremiumLoginListener;
import cz.telrevel.bcore.Bungee.Modules.Logs.LogListener;
import cz.telrevel.bcore.Bungee.Modules.Lookup.LookupCommand;
import cz.telrevel.bcore.Bungee.Modules.Maintenance.MaintenanceListener;
import cz.telrevel.bcore.Bungee.Modules.Motd.MotdListener;
import cz.telrevel.bcore.Bungee.Modules.Notify.NotifyCommand;
import cz.telrevel.bcore.Bungee.Modules.Ping.PingCommand;
import cz.telrevel.bcore.Bungee.Modules.PrivateMessage.PrivateMessageCommand;
import cz.telrevel.bcore.Bungee.Modules.PrivateMessage.ReplyCommand;
import cz.telrevel.bcore.Bungee.Modules.Report.ReportCommand;
import cz.telrevel.bcore.Bungee.Modules.Send.SendCommand;
import cz.telrevel.bcore.Bungee.Modules.Server.ServerCommand;
import cz.telrevel.bcore.Bungee.Modules.Staff.StaffChatCommand;
import cz.telrevel.bcore.Bungee.Modules.Staff.StaffHideCommand;
import cz.telrevel.bcore.Bungee.Modules.Staff.StaffListCommand;
import cz.telrevel.bcore.Bungee.Modules.Sudo.BungeeSudoListener;
import cz.telrevel.bcore.Bungee.Modules.Teamspeak.TeamspeakJoinListener;
import cz.telrevel.bcore.Bungee.Modules.Ticket.TicketCommand;
import cz.telrevel.bcore.Bungee.Modules.TokenStats.TokenStatsCommand;
import cz.telrevel.bcore.Bungee.Modules.Unregister.UnregisterCommand;
import cz.telrevel.bcore.Bungee.Modules.Verify.UnVerifyCommand;
import cz.telrevel.bcore.Bungee.Modules.Verify.VerifyCommand;
import cz.telrevel.bcore.Bungee.Other.ConfigUtils.Config;
import cz.telrevel.bcore.Bungee.Other.Language.Lang;
import cz.telrevel.bcore.Bungee.Other.SQL.Database;
import cz.telrevel.bcore.Bungee.Other.SQL.DatabaseKeepAlive;
import cz.telrevel.bcore.Bungee.Other.Utils;
import cz.telrevel.bcore.Spigot.Other.Dataholder.Other.json.Json;
import cz.telrevel.bcore.Spigot.Other.Dataholder.Other.json.modern.ModernJsonReader;
import cz.telrevel.bcore.Spigot.Other.Dataholder.Other.json.modern.ModernJsonWriter;
import cz.telrevel.bcore.Spigot.Other.TheAPI.Ref;

import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public final class ProxyCore extends Plugin {

    /**
     * Self-reference set at the start of onEnable; it is what gets handed to the Utils
     * constructor.
     */
    private ProxyCore plugin;
    /**
     * Cached result of getProxy(), used for console messages in onEnable and reload.
     */
    private ProxyServer proxy;
    private ProxyCoreAPI api;
    private Config config;
    private Lang lang;

    /**
     * Connection for the core schema (servers, players, network counters), opened first; its
     * failure aborts startup.
     */
    private Database dbCore;
    /**
     * Connection used for the log tables; it stays null if the core connection fails, because
     * onEnable returns before creating it.
     */
    private Database dbData;
    private Database dbProxy;

	/**
	 * The suppression covers the many console sendMessage calls that pass a plain String, a
	 * deprecated form in the BungeeCord API.
	 */
	@SuppressWarnings("deprecation")
    @Override
    public void onEnable() {
        plugin = this;
        proxy = getProxy();

        // Startup banner; the § sequences in later messages are Minecraft colour codes.
        proxy.getConsole().sendMessage(" _     _____                          ");
        proxy.getConsole().sendMessage("| |   /  __ \\                         ");
        proxy.getConsole().sendMessage("| |__ | /  \\/ ___  _ __ ___           ");
        proxy.getConsole().sendMessage("| '_ \\| |    / _ \\| '__/ _ \\          ");
        proxy.getConsole().sendMessage("| |_) | \\__/\\ (_) | | |  __/          ");
        proxy.getConsole().sendMessage("|_.__/ \\____/\\___/|_|  \\___|          ");
        proxy.getConsole().sendMessage("   ______                             ");
        proxy.getConsole().sendMessage("   | ___ \\                            ");
        proxy.getConsole().sendMessage("   | |_/ /_   _ _ __   __ _  ___  ___ ");
        proxy.getConsole().sendMessage("   | ___ \\ | | | '_ \\ / _` |/ _ \\/ _ \\");
        proxy.getConsole().sendMessage("   | |_/ / |_| | | | | (_| |  __/  __/");
        proxy.getConsole().sendMessage("   \\____/ \\__,_|_| |_|\\__, |\\___|\\___|");
        proxy.getConsole().sendMessage("                       __/ |          ");
        proxy.getConsole().sendMessage("                      |___/           ");
        proxy.getConsole().sendMessage("§2Loading..");

        // The reflection and JSON helpers are initialised before any config, database or module
        // code runs.
        Ref.init(Ref.ServerType.BUNGEECORD, ProxyServer.getInstance().getVersion());
        Json.init(new ModernJsonReader(), new ModernJsonWriter());

        // Config has to be loaded before the databases, because every connection parameter below
        // is read from it.
        config = Config.loadConfig(this, "bungee/config.yml", "config.yml");
        lang = new Lang(this);

        // Database name, host, user and password all come from the MySQL.Core section.
        dbCore = new Database(this, config.getString("MySQL.Core.DB"), config.getString("MySQL.Core.Host"), config.getString("MySQL.Core.User"), config.getString("MySQL.Core.Pass"));
        // On a failed connect, onDisable is called by hand and enable returns at once, so no API,
        // task, listener or command is ever set up.
        if (!dbCore.connect()) {
            proxy.getConsole().sendMessage(" §c- Plugin cant work without core database, disabling..!");
            onDisable();
            return;
        }
        // One-time schema setup: once the tables are created the flag is written back as false, so
        // later starts skip this block, and IF NOT EXISTS keeps a repeated run harmless.
        if (config.getBoolean("MySQL.Core.CreateTables")) {
            dbCore.update("CREATE TABLE IF NOT EXISTS core.DataServer(server VARCHAR(30) PRIMARY KEY, ip VARCHAR(15) NULL, port INT NULL, whitelist TINYINT DEFAULT(0), maintenance TINYINT DEFAULT(0), players INT DEFAULT(0), maxPlayers INT DEFAULT(0), online TINYINT DEFAULT(0));");
            // The proxy also reads core.DataPlayer, core.DataNetwork and core.GroupsServer, so it
            // creates them too. Its notify and ping flags need four columns beyond the Spigot ones.
            dbCore.update("CREATE TABLE IF NOT EXISTS core.DataPlayer(id INT UNIQUE KEY AUTO_INCREMENT, nick VARCHAR(16) PRIMARY KEY, online TINYINT DEFAULT(0), server varchar(50) NULL, proxy varchar(50) NULL, busy TINYINT DEFAULT(0), reply VARCHAR(16) NULL, premium TINYINT DEFAULT(0), tokens BIGINT DEFAULT(0), verified TINYINT DEFAULT(0), votes INT DEFAULT(0), staffhide TINYINT DEFAULT(0), staffChat TINYINT DEFAULT(0), toggledChat TINYINT DEFAULT(1), ignoring TEXT NULL, notifyBJ TINYINT DEFAULT(1), notifyTS TINYINT DEFAULT(1), notifyBR TINYINT DEFAULT(1), notifyR TINYINT DEFAULT(1), notifySC TINYINT DEFAULT(1), notifyU TINYINT DEFAULT(1), notifyV TINYINT DEFAULT(1), notifyB TINYINT DEFAULT(1), notifyACB TINYINT DEFAULT(1), notifyC TINYINT DEFAULT(1), pingA TINYINT DEFAULT(1), pingBR TINYINT DEFAULT(1), pingE TINYINT DEFAULT(1), pingPM TINYINT DEFAULT(1), pingR TINYINT DEFAULT(1));");
            // Runs after the CREATE statement above, so the DataPlayer table already exists when
            // the shared column statement is applied.
            dbCore.update(Database.DATA_PLAYER_COLUMNS);
            dbCore.update("CREATE TABLE IF NOT EXISTS core.DataNetwork(service VARCHAR(30) PRIMARY KEY, value INT);");
            dbCore.update("CREATE TABLE IF NOT EXISTS core.GroupsServer(Perm VARCHAR(100) PRIMARY KEY, SortingID INT);");
            // Set, save, then reload so that the in-memory config matches the file that was just
            // written.
            config.set("MySQL.Core.CreateTables", false);
            config.save();
            config.reload();
        }

        // Same pattern for the data connection, this time using the MySQL.Data section.
        dbData = new Database(this, config.getString("MySQL.Data.DB"), config.getString("MySQL.Data.Host"), config.getString("MySQL.Data.User"), config.getString("MySQL.Data.Pass"));
        // By this point dbCore is connected, so the onDisable call below also closes it.
        if (!dbData.connect()) {
            proxy.getConsole().sendMessage(" §c- Plugin cant work without data database, disabling..!");
            onDisable();
            return;
        }
        if (config.getBoolean("MySQL.Data.CreateTables")) {
            // The four log tables are created through the data connection, under the same one-time
            // flag handling as the core block.
            dbData.update("CREATE TABLE IF NOT EXISTS core.LogPlayerCommand(id INT UNIQUE KEY AUTO_INCREMENT, datum TIMESTAMP DEFAULT(NOW()), server VARCHAR(50), skupina VARCHAR(50), sender VARCHAR(16), string TEXT);");
            dbData.update("CREATE TABLE IF NOT EXISTS core.LogPlayerChat(id INT UNIQUE KEY AUTO_INCREMENT, datum TIMESTAMP DEFAULT(NOW()), server VARCHAR(50), skupina VARCHAR(50), sender VARCHAR(16), string TEXT);");
            dbData.update("CREATE TABLE IF NOT EXISTS core.LogServer(id INT UNIQUE KEY AUTO_INCREMENT, datum TIMESTAMP DEFAULT(NOW()), nick VARCHAR(16), text TEXT);");
            dbData.update("CREATE TABLE IF NOT EXISTS core.LogAuthme(id INT UNIQUE KEY AUTO_INCREMENT, timestamp TIMESTAMP DEFAULT(NOW()), nick VARCHAR(30), ip VARCHAR(15), logged_in TINYINT);");
            config.set("MySQL.Data.CreateTables", false);
            config.save();
            config.reload();
        }

        // The instance is not kept; it is built only after both connections succeeded and before
        // the API.
        new Utils(plugin);
        // The API can only be built here, after both databases are ready; every manager used below
        // comes from it.
        api = new ProxyCoreAPI(this);

        // getConfig() returns the config field loaded above. In normal mode all players are
        // loaded, and then every DataPlayer row has online, server and proxy cleared, so that
        // state left from an earlier run does not show players as online.
        if (!getConfig().getBoolean("Updater")) {
            api.getPlayerManager().loadAllPlayers();
            dbCore.update("UPDATE core.DataPlayer SET online = 0, server = NULL, proxy = NULL");
        }

        getProxy().getConsole().sendMessage(" §a- Registering \"BasicCore\" as network channel");
        getProxy().getConsole().sendMessage(" §a- Registering \"BasicCore-Spigot\" as network channel");
        // Both channels are registered before the updater check, so they exist in both modes.
        api.getNetworkManager().registerChannel("BasicCore");
        api.getNetworkManager().registerChannel("BasicCore-Spigot");

        // Keep-alive first runs one minute after startup and then every 30 minutes, in both modes.
        getProxy().getScheduler().schedule(this, new DatabaseKeepAlive(this), 1L, 30L, TimeUnit.MINUTES);

        // Updater mode polls server status after 5 seconds and then every 10 seconds, and returns
        // here, so listeners, commands and the "init" message are skipped.
        if (getConfig().getBoolean("Updater")) {
            // The updater writes the network total to the 'mc' row, so the row must exist.
            dbCore.update("INSERT IGNORE INTO core.DataNetwork(service, value) VALUES ('mc', 0);");
            getProxy().getScheduler().schedule(this, new ServerStatusUpdater(this), 5L, 10L, TimeUnit.SECONDS);
            return;
        }

        // Normal mode only: player status task, starting after 1 minute and repeating every 5
        // minutes.
        getProxy().getScheduler().schedule(this, new PlayerStatusUpdater(this), 1L, 5L, TimeUnit.MINUTES);

        // The count in this message is a literal that has to be kept in step with the
        // registrations below by hand; it matches the 11 calls that follow.
        getProxy().getConsole().sendMessage(" §a- Registering plugin listeners (11)");
        getProxy().getPluginManager().registerListener(this, new MotdListener(this));
        getProxy().getPluginManager().registerListener(this, new MaintenanceListener(this));
        getProxy().getPluginManager().registerListener(this, new CommandBlockerListener(this));
        getProxy().getPluginManager().registerListener(this, new PlayerDataListener(this));
        getProxy().getPluginManager().registerListener(this, new SyncListenerHandler(this));
        getProxy().getPluginManager().registerListener(this, new LogListener(this));
        getProxy().getPluginManager().registerListener(this, new PremiumLoginListener(this));
        getProxy().getPluginManager().registerListener(this, new TeamspeakJoinListener(this));
        getProxy().getPluginManager().registerListener(this, new BungeeSudoListener(this));
        getProxy().getPluginManager().registerListener(this, new BannedJoinListener(this));
        getProxy().getPluginManager().registerListener(this, new ChatListener(this));

        // Also a hand-kept literal; it matches the 30 registerCommand calls below.
        getProxy().getConsole().sendMessage(" §a- Registering plugin commands (30)");
        getProxy().getPluginManager().registerCommand(this, new CoreCommandHandler(this));
        getProxy().getPluginManager().registerCommand(this, new SendCommand(this));
        getProxy().getPluginManager().registerCommand(this, new ServerCommand(this));
        getProxy().getPluginManager().registerCommand(this, new GListCommand(this));
        getProxy().getPluginManager().registerCommand(this, new FindCommand(this));
        getProxy().getPluginManager().registerCommand(this, new BanRequestCommand(this));
        getProxy().getPluginManager().registerCommand(this, new AnnounceCommand(this));
        getProxy().getPluginManager().registerCommand(this, new CrackedCommand(this));
        getProxy().getPluginManager().registerCommand(this, new EventCommand(this));
        getProxy().getPluginManager().registerCommand(this, new HistoryCommand(this));
        getProxy().getPluginManager().registerCommand(this, new PingCommand(this));
        getProxy().getPluginManager().registerCommand(this, new ReportCommand(this));
        getProxy().getPluginManager().registerCommand(this, new UnregisterCommand(this));
        getProxy().getPluginManager().registerCommand(this, new UnVerifyCommand(this));
        getProxy().getPluginManager().registerCommand(this, new VerifyCommand(this));
        getProxy().getPluginManager().registerCommand(this, new TicketCommand(this));
        getProxy().getPluginManager().registerCommand(this, new StaffChatCommand(this));
        getProxy().getPluginManager().registerCommand(this, new StaffHideCommand(this));
        getProxy().getPluginManager().registerCommand(this, new StaffListCommand(this));
        getProxy().getPluginManager().registerCommand(this, new BusyCommand(this));
        getProxy().getPluginManager().registerCommand(this, new PrivateMessageCommand(this));
        getProxy().getPluginManager().registerCommand(this, new ReplyCommand(this));
        getProxy().getPluginManager().registerCommand(this, new IgnoreCommand(this));
        getProxy().getPluginManager().registerCommand(this, new LookupCommand(this));
        getProxy().getPluginManager().registerCommand(this, new TokenStatsCommand(this));
        getProxy().getPluginManager().registerCommand(this, new AdminCommand(this));
        getProxy().getPluginManager().registerCommand(this, new NotifyCommand(this));
        getProxy().getPluginManager().registerCommand(this, new ChatCommand(this));
        getProxy().getPluginManager().registerCommand(this, new EndCommand(this));
        getProxy().getPluginManager().registerCommand(this, new GlobalEndCommand(this));

        // Sent last, and only in normal mode, so the proxy is announced by its name only after all
        // its handlers are in place.
        api.getNetworkManager().sendChannelMessage("init", api.getProxyManager().getProxyName());
    }

	@Override
    public void onDisable() {
        dbCore.disconnect();
        // dbData is not created yet when the core database fails to connect
        if (dbData != null) {
            dbData.disconnect();
        }
        // Passes the "logs/" folder and the value 7 to the shared cleanup helper after the
        // connections are closed.
        Utils.cleanUpOldFiles("logs/", 7);
    }

    /**
     * Refreshes config, language, maintenance and MOTD state without restarting. Database
     * connections, scheduled tasks, registrations and the Updater mode are left as they are, so
     * changes to those settings need a full restart.
     */
    public void reload() {
        proxy.getConsole().sendMessage("[bCoreProxy] Reloading..");
        // Replaces the config field with a freshly loaded object; getConfig() returns the new one
        // from now on.
        config = Config.loadConfig(this, "bungee/config.yml", "config.yml");
        lang.reload();

        // The whitelist is cleared before it is loaded again, so entries removed from the source
        // do not linger next to the newly loaded ones.
        api.getProxyManager().getMaintenance().clearWhitelist();
        api.getProxyManager().getMaintenance().loadWhitelist();
        api.getProxyManager().getMaintenance().loadStatus();
        api.getProxyManager().getMotd().loadMotd();
        api.getProxyManager().getMotd().loadStatus();

        proxy.getConsole().sendMessage("[bCoreProxy] Reloaded!");
    }
	
	/**
	 * Null until onEnable reaches the API construction, and stays null if a database connection
	 * failed.
	 */
	public ProxyCoreAPI getApi() {
    	return api;
    }

    public Database getCoreDatabase() {
        return dbCore;
    }

    /**
     * Null when the core connection failed during onEnable.
     */
    public Database getDataDatabase() {
        return dbData;
    }

    public Database getPermsDatabase() {
        return dbProxy;
    }

    public Lang getLang() {
        return lang;
    }

    public Config getConfig() {
        return config;
    }

}
