/*
 * Holds the helpers the other Spigot tests call: db gives a root MySQL connection, config writes a
 * patched config and playtime reads the plugin's SQLite playtime store. It also tests the plugin's
 * lifetime on one server in a fixed order. start seeds a whitelist, an access list, a premium
 * player and an old log file, then starts the host. The ordered tests check start-up output and
 * the merged config, then whitelist and join data, the /core command and stats, reload and stop;
 * after stop, host is null. The last test starts a separate host with a wrong database password.
 */
package cz.telrevel.bcore.Spigot;

import cz.telrevel.bcore.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import redis.clients.jedis.Jedis;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Core started, used, reloaded and stopped by the stand-in Spigot server's main, as server "i6test".
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CoreTest {

    /**
     * Main class every Host in these tests is launched with.
     */
    static final String MAIN = "org.bukkit.craftbukkit.v1_20_R1.Main";
    /**
     * Output text awaited as the sign that the plugin is up.
     */
    static final String ENABLED = "Enabled plugin with version";

    @TempDir
    static Path dir;
    static Host host;

    /** A root connection; on a database Core has not met yet, a server of its own starts first and makes the tables. */
    static synchronized Connection db() throws Exception {
        // synchronized, so concurrent callers cannot both find the tables missing and each start a
        // first host.
        Connection db = DriverManager.getConnection("jdbc:mysql://localhost:3306/", "root", "");
        // LogToken serves as the marker table: when it is missing, a throwaway host is run until
        // enabled and then closed before the connection is returned.
        try (ResultSet rs = db.createStatement().executeQuery("SHOW TABLES FROM core LIKE 'LogToken'")) {
            if (!rs.next()) try (Host first = Host.start(MAIN, Files.createTempDirectory("core"))) {
                first.await(ENABLED);
            }
        }
        return db;
    }

    /** The bundled config.yml with these replacements, written as the server's own. */
    static void config(Path dir, String... replacements) throws Exception {
        String config;
        try (var in = CoreTest.class.getResourceAsStream("/spigot/config.yml")) {
            config = new String(in.readAllBytes());
        }
        // Each old text must be present, so a changed bundled config fails loudly, and every
        // occurrence of it is replaced.
        for (int i = 0; i < replacements.length; i += 2) {
            assertTrue(config.contains(replacements[i]), replacements[i]);
            config = config.replace(replacements[i], replacements[i + 1]);
        }
        // The plugin folder is created so the config is in place before the host starts.
        Files.createDirectories(dir.resolve("plugins/bCore"));
        Files.writeString(dir.resolve("plugins/bCore/config.yml"), config);
    }

    /**
     * Returns 0 when the player has no row yet, which the waiting loops poll against.
     */
    static long playtime(String name) throws Exception {
        try (Connection ot = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("plugins/bCore/ot.db"));
             ResultSet rs = ot.createStatement().executeQuery("SELECT time FROM OnlineTime WHERE name = '" + name + "'")) {
            return rs.next() ? rs.getLong(1) : 0;
        }
    }

    @BeforeAll
    static void start() throws Exception {
        cleanUp();
        // The user's config lacks the Remover section and has its own aliases.
        config(dir, "ServerName: lobby", "ServerName: i6test", "  shop:\n    Exec: 'token shop'", "  warp:\n    Exec: 'core'",
                "Remover:\n  Dispenser: true\n  Redstone: true\n  Firework: true\n  ArmorStand: true\n  Minecart: true\n  Tnt: true\n", "");
        // A log dated 8 days back is planted, and the stop test expects it to be deleted.
        Path oldLog = dir.resolve("logs/old.log");
        Files.createDirectories(oldLog.getParent());
        Files.writeString(oldLog, "old");
        Files.setLastModifiedTime(oldLog, FileTime.fromMillis(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)));
        try (Connection db = db(); Statement st = db.createStatement()) {
            // Whitelist on with maxPlayers 0; the join test expects the host to sync this to 20.
            st.executeUpdate("INSERT INTO core.DataServer(server, whitelist, maintenance, maxPlayers) VALUES ('i6test', 1, 0, 0)");
            // Access names are lower case while the players join in mixed case, so I6Ann gets in
            // only if matching ignores case.
            st.executeUpdate("INSERT INTO core.Access(server, users) VALUES ('i6test', 'i6ann,i6pat,telrevel')");
            st.executeUpdate("INSERT INTO core.DataPlayer(nick, premium) VALUES ('I6Pat', 1)");
        }
        host = Host.start(MAIN, dir);
        host.await(ENABLED);
    }

    @AfterAll
    static void cleanUp() throws Exception {
        if (host != null) host.close();
        try (Connection db = db(); Statement st = db.createStatement()) {
            st.executeUpdate("DELETE FROM core.DataServer WHERE server = 'i6test'");
            st.executeUpdate("DELETE FROM core.Access WHERE server = 'i6test'");
            st.executeUpdate("DELETE FROM core.DataPlayer WHERE nick IN ('I6Pat', 'I6Ann', 'Telrevel')");
            st.executeUpdate("DROP TABLE IF EXISTS core.Votes_i6test");
        }
    }

    @Test
    @Order(1)
    void startMergesConfigsOpensConnectionsAndCreatesTables() throws Exception {
        String start = host.output();
        // The MySQL database connects twice; with ot.db, these are the three disconnections the
        // stop test counts.
        assertEquals(2, start.split("Connecting database localhost... Successful!", -1).length - 1);
        assertTrue(start.contains("Connecting database ot.db... Successful!"));
        assertTrue(start.contains("Connecting redis localhost... Successful!"));
        assertTrue(start.contains("Hooked into Vault chat"));
        assertFalse(start.contains("Exception"), start);

        // Missing keys are filled, the user's values and own aliases stay, the table switches are saved off.
        String config = Files.readString(dir.resolve("plugins/bCore/config.yml"));
        assertTrue(config.contains("ServerName: i6test"));
        assertTrue(config.contains("Tnt: true"));
        assertTrue(config.contains("warp:"));
        assertFalse(config.contains("token shop"));
        assertFalse(config.contains("CreateTables: true"));
        for (String file : new String[]{"tokenshop.yml", "lang.yml", "signs.yml", "afk.yml", "vote.yml"})
            assertTrue(Files.exists(dir.resolve("plugins/bCore/" + file)), file);

        // Ten tables, including the votes table named after this server.
        try (Connection db = db(); ResultSet rs = db.createStatement().executeQuery("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = 'core' AND table_name IN "
                + "('Access','DataPlayer','DataServer','DataNetwork','LinkCodes','LinkDiscord','LinkTeamSpeak','Afk','Votes_i6test','LogToken')")) {
            rs.next();
            assertEquals(10, rs.getInt(1));
        }
        // Four DataPlayer columns are checked by name, not just the table's existence.
        try (Connection db = db(); ResultSet rs = db.createStatement().executeQuery("SELECT COUNT(*) FROM information_schema.columns WHERE table_schema = 'core' "
                + "AND table_name = 'DataPlayer' AND column_name IN ('notifyE','notifyCHA','pingCHA','pingCHP')")) {
            rs.next();
            assertEquals(4, rs.getInt(1));
        }
        try (Connection ot = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("plugins/bCore/ot.db"));
             ResultSet rs = ot.createStatement().executeQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table'")) {
            rs.next();
            assertEquals(8, rs.getInt(1));
        }
    }

    @Test
    @Order(2)
    void accessRowIsSyncedAndItsWhitelistKeepsOthersOut() throws Exception {
        host.send("join I6Eve");
        // I6Eve is absent from the access list, so the whitelist keeps her out.
        host.await("[I6Eve] Nejsi na whitelistu");
        host.send("join I6Ann").send("op I6Ann");
        host.await("[I6Ann] Server » Vitej I6Ann");
        try (Connection db = db(); ResultSet rs = db.createStatement().executeQuery("SELECT maxPlayers FROM core.DataServer WHERE server = 'i6test'")) {
            rs.next();
            assertEquals(20, rs.getInt(1));
        }
    }

    @Test
    @Order(3)
    void authorIsGreeted() throws Exception {
        host.send("join Telrevel");
        host.await("[Telrevel] Server » This server runs bCore version 1.0");
    }

    @Test
    @Order(4)
    void playerDataLoadsOnJoinAndPlaytimeIsSavedOnQuit() throws Exception {
        try (Connection db = db(); Statement st = db.createStatement()) {
            // Two offline votes are seeded before I6Pat joins, so the join reports them.
            st.executeUpdate("INSERT INTO core.Votes_i6test(player, offline_votes) VALUES ('I6Pat', 2)");
        }
        host.send("join I6Pat").send("op I6Pat");
        host.await("[I6Pat] Vote » Mas 2 hlasu k vyzvednuti: /vote claim");
        host.send("I6Pat: /premium on");
        // The seeded premium flag is loaded on join, so turning premium on is refused.
        host.await("[I6Pat] Premium » Uz mas premium prihlaseni");
        host.send("quit I6Pat");
        // Playtime is written some time after the quit, so it is polled for up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (playtime("I6Pat") == 0 && System.currentTimeMillis() < end) Thread.sleep(100);
        assertTrue(playtime("I6Pat") > 0);
    }

    @Test
    @Order(5)
    void coreShowsInfoHelpUsageAndRefusesWithoutPermission() throws Exception {
        host.send("I6Ann: /core");
        // /core output ends with the help hint, so the returned text holds the whole block.
        assertTrue(host.await("For help type: /core help").contains("[I6Ann]  × Author: Telrevel"));
        // An unknown argument to /ccore still shows the info block.
        host.send("I6Ann: /ccore nonsense");
        host.await("[I6Ann]  × Name: bCore");
        host.send("I6Ann: /core help");
        host.await("[I6Ann]  × /core buzz <hrac> [pocet] [x]");
        // An extra word after stats gets the usage line instead of stats.
        host.send("I6Ann: /core stats extra");
        host.await("[I6Ann] Server » Pouziti: /core help");
        // This player is not an operator, so reload is refused.
        host.send("Telrevel: /core reload");
        host.await("[Telrevel] Server » Na tohle nemas opravneni");
    }

    @Test
    @Order(6)
    void statsShowTheServer() throws Exception {
        host.send("I6Ann: /core stats");
        String stats = host.await("Processors:");
        assertEquals(20, tps(stats), 1, stats);
        assertTrue(stats.contains("[I6Ann]  × Players: 2/20"));
        assertTrue(stats.contains("[I6Ann]  × Version: stand-in (MC: 1.20.1)"));

        // A server at 10 ticks a second shows about 10.
        try (Host slow = Host.start(MAIN, dir.resolve("slow"), "spigot.tick=100")) {
            slow.await(ENABLED);
            Thread.sleep(3000);
            slow.send("core stats");
            stats = slow.await("Processors:");
            assertEquals(10, tps(stats), 1, stats);
        }
    }

    /** The last minute's TPS in /core stats. */
    static double tps(String stats) {
        // The greedy prefix reaches the last 'TPS: ' followed by digits and a comma, so ' × TPS:
        // 19.98, 20.0, 20.0' yields 19.98.
        return Double.parseDouble(stats.replaceFirst("(?s).*× TPS: ([\\d.]+),.*", "$1"));
    }

    @Test
    @Order(7)
    void buzzNeedsAnOnlinePlayer() throws Exception {
        // The sound lines from these three buzzes can still arrive during later tests, which is
        // why commands strips them.
        host.send("I6Ann: /core buzz Telrevel 3");
        host.await("[I6Ann] Server » You are buzzin player Telrevel");
        // I6Pat quit in an earlier test.
        host.send("I6Ann: /core buzz I6Pat");
        host.await("[I6Ann] Server » Hrac neni online");
    }

    /** A token message published on Redis reaches the player, so Core's Redis subscription still runs. */
    static void stillHearsRedis(Host host, String name) throws Exception {
        try (Jedis jedis = new Jedis("localhost", 6379)) {
            // The channel message joins the kind, the player name and the text with =:=, and the
            // colour code does not appear in the awaited line.
            jedis.publish("BasicCore-Spigot", "token=:=" + name + "=:=&aTokeny poslany");
        }
        host.await("[" + name + "] Tokeny poslany");
    }

    /** The commands whose answers do not change between runs, ended by /core. */
    static String commands() throws Exception {
        // None of these gets arguments, so each answers with a fixed usage or listing; warp is the
        // user's alias to /core, whose help hint ends the batch.
        for (String command : new String[]{"access", "token", "vote", "invsee", "maxplayers", "gamemode", "premium", "bsudo", "sudo",
                "suffix", "teleport", "tphere", "permit", "signs", "xptop", "warp"})
            host.send("I6Ann: /" + command);
        String seen = host.await("For help type: /core help");
        // A buzz still sounding from an earlier test may fall between the answers.
        return seen.substring(seen.indexOf("I6Ann issued server command: /access")).replaceAll("\\[\\w+] sound \\w+\n", "");
    }

    @Test
    @Order(8)
    void reloadReadsConfigsAgainAndKeepsCommandsAndChannel() throws Exception {
        String before = commands();
        assertFalse(before.contains("Unknown command"), before);
        Path lang = dir.resolve("plugins/bCore/lang.yml");
        // The reload message is edited in lang.yml, so awaiting the new text proves the file was
        // read again.
        Files.writeString(lang, Files.readString(lang).replace("Plugin znovu nacten za", "Reload hotov za"));
        host.send("core reload");
        host.await("Reload hotov za");
        // Reload has saved the online player's playtime.
        assertTrue(playtime("I6Ann") > 0);
        // Identical replies show every command is still registered after the reload.
        assertEquals(before, commands());
        stillHearsRedis(host, "I6Ann");

        // With Afk, Tokens and Vote off, a reload still runs through, and their commands are gone.
        Path config = dir.resolve("plugins/bCore/config.yml");
        String text = Files.readString(config);
        for (String module : new String[]{"Afk", "Tokens", "Vote"}) {
            // Each module switch must be present in exactly this form before it is turned off.
            assertTrue(text.contains("\n" + module + ":\n  Enabled: true"), module);
            text = text.replace("\n" + module + ":\n  Enabled: true", "\n" + module + ":\n  Enabled: false");
        }
        Files.writeString(config, text);
        host.send("core reload");
        host.await("Reload hotov za");
        // A second reload, starting from the state with the modules off, must also finish.
        host.send("core reload");
        host.await("Reload hotov za");
        host.send("I6Ann: /token");
        // With Tokens off, /token is no longer registered.
        host.await("[I6Ann] Unknown command");
        host.send("I6Ann: /core");
        String after = host.await("For help type: /core help");
        assertFalse(host.output().contains("Exception"), after);
    }

    @Test
    @Order(9)
    void stopSavesPlayersClosesConnectionsAndCleansLogs() throws Exception {
        // Stopping saves the online player's time, so the stored value must grow past this
        // reading.
        long saved = playtime("I6Ann");
        host.close();
        String stop = host.output();
        // The two MySQL connections plus ot.db.
        assertEquals(3, stop.split("- Disconnecting database", -1).length - 1);
        assertFalse(stop.contains("Exception"), stop);
        assertTrue(playtime("I6Ann") > saved);
        // The 8-day-old log is removed on stop.
        assertFalse(Files.exists(dir.resolve("logs/old.log")));
        host = null;
    }

    @Test
    @Order(10)
    void wrongDatabasePasswordDisablesCore(@TempDir Path other) throws Exception {
        // A fresh folder whose config differs from the bundled one only in the database password.
        config(other, "Pass: ''", "Pass: 'wrong'");
        try (Host wrong = Host.start(MAIN, other)) {
            wrong.await("Plugin cant work without core database, disabling..!");
            wrong.send("join I6Bob").send("I6Bob: /core");
            wrong.await("[I6Bob] Unknown command");
            // Disabled early, the plugin never prints its registered channels.
            assertFalse(wrong.output().contains("Registered channels"));
        }
    }
}
