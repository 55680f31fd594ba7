/*
 * Runs three hosts together: Core as i9sync announcing every second, a BungeeCord proxy with id
 * i9proxy, and a second BungeeCord, i9upd, whose bCoreProxy config turns Updater on. Before they
 * start, the shared MySQL database gets rows for i9srv1 (in maintenance, on a port a local
 * ServerSocket keeps open) and i9srv2, plus permission rows for I9Ada and I9Ben; setup then joins
 * each player on Core and on the proxy. Tests run in @Order on these shared hosts, and untilCore
 * and proxyRun repeat proxy commands until the permissions have reached the proxy.
 */
package cz.telrevel.bcore.Spigot;

import cz.telrevel.bcore.Host;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import static cz.telrevel.bcore.Spigot.TokensTest.papi;
import static org.junit.jupiter.api.Assertions.*;

/**
 * What a running ProxyCore sends Core on "BasicCore-Spigot": server "i9sync" announces every second; I9Ada and I9Ben are
 * on it and on proxy "i9proxy". A second proxy, "i9upd", is an updater and reports servers i9srv1 (up, in maintenance)
 * and i9srv2 (down).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SyncTest {

    @TempDir
    static Path dir;
    static Host core, proxy, updater;
    /**
     * Held open for the whole class so i9srv1's port has a listener.
     */
    static ServerSocket srv1;

    static String uuid(String name) {
        // Offline-mode UUID (version 3, from "OfflinePlayer:" + name), matching online_mode false
        // on the proxy, so the permission rows land on the right players.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Sends the line to the proxy each second until Core prints text; permissions reach the proxy a while after joining. */
    static void untilCore(String line, String text) throws Exception {
        // Only output printed after this point counts, so an earlier occurrence of the text cannot
        // end the loop.
        int from = core.output().length();
        for (int i = 0; i < 20 && core.output().indexOf(text, from) < 0; i++) {
            proxy.send(line);
            Thread.sleep(1000);
        }
        // After up to 20 tries the final await is the real check.
        core.await(text);
    }

    /** Runs the player's command on the proxy, again each second while the player's permissions have not reached it. */
    static void proxyRun(String line) throws Exception {
        // e.g. "I9Ada: /notify toggle chat" gives "[I9Ada] ", the prefix of that player's
        // messages.
        String name = "[" + line.substring(0, line.indexOf(':')) + "] ";
        for (int i = 0; i < 20; i++) {
            int from = proxy.output().length();
            proxy.send(line);
            Thread.sleep(1000);
            String seen = proxy.output().substring(from);
            // Stops as soon as neither refusal text shows; after 20 refusals it returns without
            // failing and leaves the test's own assertions to catch it.
            if (!seen.contains(name + "System » Na tohle nemas opravneni") && !seen.contains(name + "You do not have permission")) return;
        }
    }

    @BeforeAll
    static void start() throws Exception {
        cleanUp();
        // Port 0 lets the system choose a free port, which is then stored as i9srv1's port.
        srv1 = new ServerSocket(0);
        try (Connection db = CoreTest.db(); Statement st = db.createStatement()) {
            // i9srv1 has 40 slots and maintenance 1, i9srv2 has 30 slots on port 1; both feed the
            // network placeholders checked in the fourth test.
            st.executeUpdate("INSERT INTO core.DataServer(server, ip, port, maxPlayers, maintenance) VALUES ('i9srv1', '127.0.0.1', " + srv1.getLocalPort()
                    + ", 40, 1), ('i9srv2', '127.0.0.1', 1, 30, 0)");
            for (String[] perm : new String[][]{{"I9Ada", "bcorebungee.events.pinger.announce"}, {"I9Ada", "bcorebungee.command.notify"},
                    {"I9Ada", "bcorebungee.command.notify.toggle.notifyCHA"}, {"I9Ada", "bcorebungee.command.notify.toggle.chat"}, {"I9Ben", "bcorebungee.command.ignore"}})
                st.executeUpdate("INSERT INTO permise.luckperms_user_permissions(uuid, permission, value, server, world, expiry, contexts) VALUES ('"
                        + uuid(perm[0]) + "', '" + perm[1] + "', 1, 'global', 'global', 0, '{}')");
        }
        CoreTest.config(dir.resolve("core"), "ServerName: lobby", "ServerName: i9sync", "Interval: 300", "Interval: 1");
        core = Host.start(CoreTest.MAIN, dir.resolve("core"));
        Files.createDirectories(dir.resolve("proxy"));
        Files.writeString(dir.resolve("proxy/config.yml"), "online_mode: false\nlisteners:\n- host: 0.0.0.0:25577\n  max_players: 100\n  priorities:\n  - Authme\n"
                + "servers:\n  Authme:\n    address: localhost:25567\n  lobby:\n    address: localhost:25565\n  i9srv1:\n    address: localhost:25570\n");
        Path updaterConfig = dir.resolve("updater/plugins/bCoreProxy/config.yml");
        Files.createDirectories(updaterConfig.getParent());
        // The bundled default config, with only the Updater flag switched on.
        try (var in = SyncTest.class.getResourceAsStream("/bungee/config.yml")) {
            Files.writeString(updaterConfig, new String(in.readAllBytes()).replace("Updater: false", "Updater: true"));
        }
        proxy = Host.start("net.md_5.bungee.BungeeCord", dir.resolve("proxy"), "redisbungee.id=i9proxy");
        updater = Host.start("net.md_5.bungee.BungeeCord", dir.resolve("updater"), "redisbungee.id=i9upd");
        proxy.await("Enabled plugin bCoreProxy");
        core.await(CoreTest.ENABLED);
        // Each player joins Core, is sent to lobby through the proxy, and the loop waits until
        // Core has loaded that player's data.
        for (String name : new String[]{"I9Ada", "I9Ben"}) {
            core.send("join " + name);
            proxy.send("join " + name).send("send " + name + " lobby");
            proxy.await(name + " -> lobby");
            TokensTest.loaded(core, name);
        }
    }

    @AfterAll
    static void cleanUp() throws Exception {
        // Null checks let cleanUp run before start, when no host exists yet.
        for (Host host : new Host[]{core, proxy, updater}) if (host != null) host.close();
        if (srv1 != null) srv1.close();
        try (Connection db = CoreTest.db(); Statement st = db.createStatement()) {
            st.executeUpdate("DELETE FROM core.DataPlayer WHERE nick IN ('I9Ada', 'I9Ben')");
            st.executeUpdate("DELETE FROM core.DataServer WHERE server IN ('i9sync', 'i9srv1', 'i9srv2')");
            st.executeUpdate("DROP TABLE IF EXISTS core.Votes_i9sync");
            st.executeUpdate("DELETE FROM core.LogToken WHERE server = 'i9sync'");
            st.executeUpdate("DELETE FROM permise.luckperms_user_permissions WHERE uuid IN ('" + uuid("I9Ada") + "', '" + uuid("I9Ben") + "')");
        }
    }

    @Test
    @Order(1)
    void announcerTalksUntilThePlayerTurnsItOffOnTheProxy() throws Exception {
        core.await("[I9Ada] Server » Navstiv nas web mc.example.cz\n[I9Ada] sound BLOCK_NOTE_BLOCK_HARP");
        // After the toggle, 2.5 s covers at least two one-second announcements: I9Ben must still
        // get them and I9Ada none.
        proxyRun("I9Ada: /notify toggle notifyCHA");
        int from = core.output().length();
        Thread.sleep(2500);
        String later = core.output().substring(from);
        assertTrue(later.contains("[I9Ben] Server » Navstiv nas web mc.example.cz\n[I9Ben] sound BLOCK_NOTE_BLOCK_HARP"), later);
        assertFalse(later.contains("[I9Ada]"), later);
    }

    @Test
    @Order(2)
    void announceOnTheProxyPingsWhoAskedForIt() throws Exception {
        // Only I9Ada holds the pinger.announce permission, so only she hears the bell.
        untilCore("announce Ahoj vsichni", "[I9Ada] sound BLOCK_NOTE_BLOCK_BELL");
        assertFalse(core.output().contains("[I9Ben] sound BLOCK_NOTE_BLOCK_BELL"));
    }

    @Test
    @Order(3)
    void chatToggleAndIgnoreFromTheProxyFilterChat() throws Exception {
        proxyRun("I9Ada: /notify toggle chat");
        String toggled;
        // Polls until the proxy's chat toggle reaches Core.
        do toggled = papi(core, "I9Ada", "%basic_player_toggledchat%"); while (toggled.equals("true"));
        assertEquals("false", toggled);
        // With I9Ada's chat off, I9Ben's message reaches only I9Ben.
        assertEquals("[I9Ben] I9Ben » Ahoj Ado\n", chat("I9Ben: Ahoj Ado"));

        // The proxy keeps the name as typed.
        proxyRun("I9Ben: /ignore i9ada");
        Thread.sleep(1500);
        assertEquals("[I9Ada] I9Ada » Ahoj Bene\n", chat("I9Ada: Ahoj Bene"));
    }

    /** The lines a chat line of a player reaches on Core. */
    static String chat(String line) throws Exception {
        int from = core.output().length();
        core.send(line);
        // The papi round trip makes sure Core has handled the chat line before the output is read.
        papi(core, "I9Ada", "-");
        // Keeps only the player-prefixed chat lines containing " » Ahoj", each ending in a
        // newline.
        return core.output().substring(from).lines().filter(l -> l.startsWith("[") && l.contains(" » Ahoj")).map(l -> l + "\n").reduce("", String::concat);
    }

    @Test
    @Order(4)
    void updaterReportsTheNetworkServers() throws Exception {
        // Puts one player on i9srv1, so its player count and the combined i9srv1_i9srv2 count both
        // read 1.
        proxy.send("send I9Ben i9srv1");
        // i9srv1 shows maintenance, 40 slots and 1 player; i9srv2 is offline; the unknown i9srv3
        // gives the not-found status and -1.
        String expected = "&6Udrzba 40 1 &cOffline 1 Nenalezen -1", state = "";
        // Polls every 500 ms for up to 30 s until the updater's report has reached Core.
        for (long end = System.currentTimeMillis() + 30000; !state.equals(expected) && System.currentTimeMillis() < end; Thread.sleep(500))
            state = papi(core, "I9Ada", "%basic_network_status_i9srv1% %basic_network_maxplayers_i9srv1% %basic_network_players_i9srv1% "
                    + "%basic_network_status_i9srv2% %basic_network_players_i9srv1_i9srv2% %basic_network_status_i9srv3% %basic_network_maxplayers_i9srv3%");
        assertEquals(expected, state);
        assertTrue(Integer.parseInt(papi(core, "I9Ada", "%basic_network_players%")) >= 1);
    }

    @Test
    @Order(5)
    void tstatsOnTheProxyReportsTheServersShopPurchases() throws Exception {
        core.send("op I9Ada").send("token set I9Ada 100");
        // Waits up to 5 s for the new balance, so the purchases start from 100.
        for (int i = 0; i < 100 && !papi(core, "I9Ada", "%basic_tokens%").equals("100"); i++) Thread.sleep(50);
        // two diamonds (10) and a sword (50) from the category, a second between the shop's clicks
        for (String clicks : new String[]{"11", "11", "15 13"}) {
            core.send("I9Ada: /token shop");
            for (String slot : clicks.split(" ")) {
                Thread.sleep(1100);
                core.send("click I9Ada " + slot);
            }
            // Slot 24 confirms, and each purchase waits for its deduction before the next starts.
            core.send("click I9Ada 24");
            core.await("[I9Ada] Token » Odebrano");
        }
        // Three rows logged by TokenShop are what /tstats summarises.
        TokensTest.assertRows("3\n", "SELECT COUNT(*) FROM core.LogToken WHERE server = 'i9sync' AND autor = 'TokenShop'");
        proxy.send("tstats i9sync");
        assertTrue(proxy.await("(x2)").endsWith(" * Utraceno: 70\n * Transakce: 3\n \nNejvice nakupovano\n x Diamant (x2)"));
        proxy.send("tstats");
        // Without a server the console gets the usage line, and I9Ben, who lacks the permission,
        // is refused.
        proxy.await("Pouziti: /tstats <server>");
        proxy.send("I9Ben: /tstats i9sync");
        proxy.await("[I9Ben] You do not have permission to execute this command!");
    }
}
