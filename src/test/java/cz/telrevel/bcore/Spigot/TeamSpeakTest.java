/*
 * Integration tests that start a Spigot host with Core's TeamSpeak linker pointed at a local
 * ServerQuery server, then drive the link flow from both the game side and the TeamSpeak side.
 * start seeds channels, groups, four clients and their group memberships, rewrites the config to
 * use the query port, inserts database rows and boots the host. The ordered tests share host, ts
 * and gina, so each depends on what the earlier ones leave: Gina is unlinked again after test 2,
 * Fred is unlinked in test 4, and test 5 closes the host. Most outcomes are checked by polling
 * ts.log for the expected entries.
 */
package cz.telrevel.bcore.Spigot;

import cz.telrevel.bcore.Host;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.luckperms.standin.LuckPermsStandIn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import ts3.ServerQueryStandIn;

import static cz.telrevel.bcore.Spigot.DiscordTest.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Core's TeamSpeak linker on server "i10ts", with the ServerQuery stand-in: groups Verify 10, VIP 11, Rank Admin 12 /
 * Hrac 13; the bot's channel 2, waiting channel 3, link channel 4. Dana and Eve are verified but not linked, Fred is
 * linked as i10Fred, Gina is new.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TeamSpeakTest {

    @TempDir
    static Path dir;
    static Host host;
    static ServerQueryStandIn ts;
    /**
     * Client id that ts.join returned for Gina, used later to message her client and move it
     * between channels.
     */
    static int gina;

    /**
     * The arguments to CoreTest.config come in pairs of a default text and its test value, and
     * SETTINGS is the text that the test's own TeamSpeak block below takes the place of, so it
     * must match the default block exactly.
     */
    static final String SETTINGS = "  TeamSpeak:\n    Enabled: false\n    Settings:\n      Host: localhost\n      QueryPort: 10011\n      User: serveradmin\n"
            + "      Password: ''\n      ServerID: 1\n      DefaultChannel: 1\n      BotName: bCore\n      Roles:\n        Verify: 0\n      IgnoreRoles: []\n"
            + "      WaitingChannel: 1\n      LinkChannel: 1\n";

    /**
     * With token null, Discord stays off ("Enabled: false") and its token is written as 'null'.
     * With "" (test 6), Discord is enabled with an empty token. The TeamSpeak block uses channel
     * and group ids that match those created in start.
     */
    static void config(Path dir, int port, String token) throws Exception {
        CoreTest.config(dir, "ServerName: lobby", "ServerName: i10ts", "  Teamspeak: false", "  Teamspeak: true",
                "    Enabled: false\n    Settings:\n      Token: ''", "    Enabled: " + (token != null) + "\n    Settings:\n      Token: '" + token + "'",
                SETTINGS, "  TeamSpeak:\n    Enabled: true\n    Settings:\n      Host: 127.0.0.1\n      QueryPort: " + port + "\n      User: serveradmin\n"
                        + "      Password: i10pw\n      ServerID: 1\n      DefaultChannel: 2\n      BotName: i10Bot\n      Roles:\n        Verify: 10\n        VIP: 11\n"
                        + "        Rank:\n          Admin: 12\n          Hrac: 13\n      IgnoreRoles: []\n      WaitingChannel: 3\n      LinkChannel: 4\n");
    }

    /**
     * Polls every 100 ms until ts.log holds every given text in any order, and fails after 30 s
     * with the missing texts and the whole log. Extra entries and their order don't matter because
     * containsAll is used.
     */
    static void logged(String... texts) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!ts.log.containsAll(List.of(texts))) {
            if (System.currentTimeMillis() > end) fail("missing one of " + List.of(texts) + " in " + ts.log);
            Thread.sleep(100);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // Runs before seeding too, so rows left by an aborted earlier run are deleted. Here host
        // and ts are still null, so only the SQL runs.
        cleanUp();
        // The port it listens on is read back with getPort when the config is written below.
        ts = new ServerQueryStandIn(0, "serveradmin", "i10pw");
        // Channels 2, 3 and 4 are the DefaultChannel, WaitingChannel and LinkChannel of the test
        // config.
        for (int cid = 2; cid <= 4; cid++) ts.addChannel(cid);
        ts.addGroup(10, "Verify");
        ts.addGroup(11, "VIP");
        ts.addGroup(12, "Admin");
        ts.addGroup(13, "Hrac");
        // Accounts get database ids 2, 3, 4, 5 in this order.
        ts.join("Dana", "dana=");
        ts.join("Eve", "eve=");
        ts.join("Fred", "fred=");
        gina = ts.join("Gina", "gina=");
        // Dana gets Verify+VIP, Eve gets Verify+Admin and Fred gets Verify+Hrac, while Gina gets
        // none. Test 1 expects these groups to be stripped or corrected when the bot starts.
        for (String[] g : new String[][]{{"dana=", "10"}, {"dana=", "11"}, {"eve=", "10"}, {"eve=", "12"}, {"fred=", "10"}, {"fred=", "13"}})
            ts.addToGroup(g[0], Integer.parseInt(g[1]));
        config(dir, ts.getPort(), null);
        new LuckPermsStandIn();
        // Fred is linked under database id 4. His LuckPerms group.admin is why test 1 expects
        // +group 12 and -group 13 for him. Gina's group.vip yields VIP 11 when she links. Pete's
        // teamspeakjoin.see permission lets him see the join notice in test 3.
        sql("INSERT INTO core.LinkCodes VALUES ('ts3', 'I10OLD', NOW(), 'i10Old')",
                "INSERT INTO core.LinkTeamSpeak VALUES ('i10Fred', 4, 'fred=')", "INSERT INTO core.DataPlayer(nick) VALUES ('i10Pete')",
                "INSERT INTO permise.luckperms_user_permissions (uuid, permission, value, server, world, expiry, contexts) VALUES "
                        + "('" + uuid("i10Fred") + "', 'group.admin', 1, 'global', 'global', 0, '{}'), ('" + uuid("i10Gina") + "', 'group.vip', 1, 'global', 'global', 0, '{}'), "
                        + "('" + uuid("i10Pete") + "', 'bcorebungee.events.teamspeakjoin.see', 1, 'global', 'global', 0, '{}')");
        host = Host.start(CoreTest.MAIN, dir, "spigot.plugins=PlaceholderAPI,Vault,LuckPerms");
        host.await(CoreTest.ENABLED);
    }

    @AfterAll
    static void cleanUp() throws Exception {
        // Test 5 sets host to null after closing it, so it is not closed twice here.
        if (host != null) host.close();
        if (ts != null) ts.close();
        sql("DELETE FROM core.LinkCodes WHERE sender LIKE 'i10%'", "DELETE FROM core.LinkTeamSpeak WHERE name LIKE 'i10%'",
                "DELETE FROM core.DataPlayer WHERE nick LIKE 'i10%'", "DELETE FROM core.DataServer WHERE server = 'i10ts'",
                "DELETE FROM core.DataNetwork WHERE service IN ('dc', 'ts')", "DELETE FROM core.Access WHERE server = 'i10ts'",
                "DELETE FROM permise.luckperms_user_permissions WHERE uuid IN ('" + uuid("i10Fred") + "', '" + uuid("i10Gina") + "', '" + uuid("i10Pete") + "')");
    }

    @Test
    @Order(1)
    void botStartsAndSyncsEachVerifiedClientsGroups() throws Exception {
        host.await("Launching teamspeak bot..");
        // Unlinked clients lose their own synced groups; Fred's follow his LuckPerms group.
        logged("dana= -group 10", "dana= -group 11", "eve= -group 10", "eve= -group 12", "fred= +group 12", "fred= -group 13");
        // Only group 8 remains, which none of the configured roles use.
        assertEquals(Set.of(8), ts.groupsOf("eve="));
        // The bot sits in DefaultChannel 2.
        assertEquals(2, ts.channelOf("i10Bot"));
        // The 'I10OLD' code seeded in start is gone once the bot is up.
        assertNull(one("SELECT code FROM core.LinkCodes WHERE code = 'I10OLD'"));

        // The network counts: four clients and the bot; Discord (off) written as 0 once.
        row("5", "SELECT value FROM core.DataNetwork WHERE service = 'ts'");
        // Discord is disabled here because config was given a null token.
        assertEquals("0", one("SELECT value FROM core.DataNetwork WHERE service = 'dc'"));
    }

    @Test
    @Order(2)
    void teamspeakCommandAndBotLinkAndUnlink() throws Exception {
        // Gina joins and is opped, and /ts3 reports that she is not linked yet.
        host.send("join i10Gina").send("op i10Gina").send("i10Gina: /ts3");
        host.await("[i10Gina] │   » Ucet nepripojen. Pouzij /ts3 link");
        host.send("i10Gina: /tslink link");
        host.await("[i10Gina] │   » .link ");
        // The previous await stops at ".link ", so awaiting the line end yields the generated code
        // that followed it.
        String code = host.await("\n").trim();
        assertEquals("ts3", one("SELECT service FROM core.LinkCodes WHERE sender = 'i10Gina' AND code = '" + code + "'"));

        // Three rejected forms come in turn: no code, an unknown code, and a code for Gina
        // inserted a minute in the past.
        ts.message(gina, ".link");
        logged("[Gina] Musíš zadat kód vygenerován na serveru příkazem [B]/tslink link[/B]");
        ts.message(gina, ".link ZZZZZ");
        logged("[Gina] Je mi líto, tento kód jsem nenašel. Vygeneruj prosím nový.");
        sql("INSERT INTO core.LinkCodes VALUES ('ts3', 'I10EXP', NOW() - INTERVAL 1 MINUTE, 'i10Gina')");
        ts.message(gina, ".link I10EXP");
        logged("[Gina] Tento kód již bohužel vypršel! Vygeneruj prosím nový.");
        // Upper-case ".LINK" is accepted like ".link".
        ts.message(gina, ".LINK " + code);
        logged("[Gina] Tvůj účet byl úspěšně připojen k serveru!", "gina= +group 10", "gina= +group 11");
        // Id 5 is Gina's database id from the join order.
        assertEquals("gina=", one("SELECT uuid FROM core.LinkTeamSpeak WHERE name = 'i10Gina' AND id = 5"));
        // Both of Gina's code rows are gone, the generated one and I10EXP.
        assertNull(one("SELECT code FROM core.LinkCodes WHERE sender = 'i10Gina'"));
        host.send("i10Gina: /ts3");
        host.await("[i10Gina] │   » Ucet propojen. UUID: gina=");

        ts.message(gina, ".unlink");
        // Unlinking removes the groups that linking added and deletes her LinkTeamSpeak row, so a
        // second .unlink is refused.
        logged("[Gina] Tvůj účet byl úspěšně odpojen od serveru!", "gina= -group 10", "gina= -group 11");
        row(null, "SELECT id FROM core.LinkTeamSpeak WHERE name = 'i10Gina'");
        ts.message(gina, ".unlink");
        logged("[Gina] Tvůj účet není propojen. Pro propojeni si přečti místnost #XX");
    }

    @Test
    @Order(3)
    void waitingRoomGreetingReachesTheProxyAndLinkRoomShowsHelp(@TempDir Path proxyDir) throws Exception {
        // A BungeeCord proxy runs alongside for the duration of this test only. Pete joins it, and
        // his seeded permission makes the join notice reach him.
        try (Host proxy = Host.start("net.md_5.bungee.BungeeCord", proxyDir, "redisbungee.id=i10proxy")) {
            proxy.await("Enabled plugin bCoreProxy");
            proxy.send("join i10Pete");
            // The proxy loads a known player's permissions 5 s after his data.
            Thread.sleep(6000);
            // Channel 3 is the WaitingChannel: Gina is greeted there and the proxy announces her.
            ts.move(gina, 3);
            logged("[Gina] Ahoj Gina. Dodržuj prosím postup při řešení problému, který najdeš v descriptionu této místnosti.");
            proxy.await("[i10Pete] TS » Gina se pripojil na TeamSpeak");
            // Channel 4 is the LinkChannel, where the bot lists its commands.
            ts.move(gina, 4);
            logged("[Gina] Ahoj Gina, rád tě vidím. Zde mi můžeš posílat příkazy vypsány níže.\n\nDostupné příkazy:\n"
                    + " - .link - Použij v případě, že chceš propojit svůj účet s minecraftem\n - .unlink - Použij v případě, že chceš oddělit svůj teamspeak od minecraftu");
        }
    }

    @Test
    @Order(4)
    void staffUnlinkDeletesTheRowAndEveryServerRemovesTheGroups() throws Exception {
        // With no name given, the command only points to .unlink.
        host.send("i10Gina: /ts3 unlink");
        host.await("[i10Gina] │ TeamSpeak lze unlinknout prikazem .unlink na");
        host.send("i10Gina: /ts3 unlink i10Nobody");
        host.await("[i10Gina] Server » Tento hrac nema propojen teamspeak ucet.");
        // Fred loses Verify 10 and Admin 12, the group test 1 gave him, and keeps only group 8.
        host.send("i10Gina: /ts3 unlink i10Fred");
        host.await("[i10Gina] Server » Zrusil jsi ts3 propojeni hraci i10Fred.");
        logged("fred= -group 10", "fred= -group 12");
        assertEquals(Set.of(8), ts.groupsOf("fred="));
        row(null, "SELECT id FROM core.LinkTeamSpeak WHERE name = 'i10Fred'");

        // A client that is gone is passed over, and Core still hears its channel.
        sql("INSERT INTO core.LinkTeamSpeak VALUES ('i10Gone', 99, 'gone=')");
        host.send("i10Gina: /ts3 unlink i10Gone");
        host.await("[i10Gina] Server » Zrusil jsi ts3 propojeni hraci i10Gone.");
        CoreTest.stillHearsRedis(host, "i10Gina");
    }

    @Test
    @Order(5)
    void reloadAndStopLogTheBotOut() throws Exception {
        host.send("core reload");
        host.await("[bCore] Reloaded!");
        // After the reload the bot is no longer in any channel, which channelOf reports as -1.
        assertEquals(-1, ts.channelOf("i10Bot"));
        // The reload loads the online players again off the main thread; let it end before the stop.
        Thread.sleep(2000);
        host.close();
        assertFalse(host.output().contains("Exception"), host.output());
        // Cleared so cleanUp does not close the host a second time.
        host = null;
    }

    @Test
    @Order(6)
    void botsThatCouldNotConnectStopCleanly(@TempDir Path other) throws Exception {
        int closed;
        // Opening and closing a socket on port 0 yields a free port that nothing listens on, so
        // the bot's connection fails.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // The empty token enables Discord with an invalid token, which produces the message
        // asserted at the end.
        config(other, closed, "");
        try (Host failed = Host.start(CoreTest.MAIN, other)) {
            failed.await(CoreTest.ENABLED);
            // The connection failure must be logged, and the reload and close afterwards must
            // still run without a NullPointerException.
            failed.await("TS3ConnectionFailedException");
            failed.send("core reload");
            failed.await("[bCore] Reloaded!");
            failed.close();
            assertFalse(failed.output().contains("NullPointerException"), failed.output());
            assertTrue(failed.output().contains("The provided token is invalid"));
        }
    }
}
