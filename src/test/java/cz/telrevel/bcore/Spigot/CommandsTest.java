/*
 * Checks each player command on one host: it is sent by an unpermitted player, by an operator and
 * sometimes by the console, and the test awaits the reply lines. Where a command changes state,
 * the test reads that state back through look or from the database. The tests run in a fixed order
 * and share the host and both players, so later tests rely on earlier effects. The last test stops
 * the server and sets host to null so that cleanUp does not close it twice. cleanUp also runs
 * before start and removes rows from earlier runs for this server and these nicks.
 */
package cz.telrevel.bcore.Spigot;

import cz.telrevel.bcore.Host;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The player commands on server "i7cmd": I7Adm is an operator, I7Bob has no permission unless a test grants one.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CommandsTest {

    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        cleanUp();
        // The shop alias entry is swapped for letat, which runs fly and is used by the alias test.
        CoreTest.config(dir, "ServerName: lobby", "ServerName: i7cmd", "  shop:\n    Exec: 'token shop'", "  letat:\n    Exec: 'fly'");
        host = Host.start(CoreTest.MAIN, dir);
        host.await(CoreTest.ENABLED);
        host.send("join I7Adm").send("op I7Adm").send("join I7Bob");
        // I7Bob joins last, so its welcome means both players are in.
        host.await("[I7Bob] Server » Vitej I7Bob");
    }

    @AfterAll
    static void cleanUp() throws Exception {
        if (host != null) host.close();
        try (Connection db = CoreTest.db(); Statement st = db.createStatement()) {
            st.executeUpdate("DELETE FROM core.DataServer WHERE server = 'i7cmd'");
            st.executeUpdate("DELETE FROM core.Access WHERE server = 'i7cmd'");
            st.executeUpdate("DELETE FROM core.Afk WHERE nick = 'I7Bob'");
            st.executeUpdate("DELETE FROM core.DataPlayer WHERE nick IN ('I7Adm', 'I7Bob')");
            st.executeUpdate("DELETE FROM core.LogPlayerChat WHERE sender = 'I7Bob'");
        }
    }

    /**
     * Opens a fresh connection for each query and returns the first column of the first row, or -1
     * when there is no row, so a missing row never passes for a stored 0 or 1.
     */
    static int number(String query) throws Exception {
        try (Connection db = CoreTest.db(); ResultSet rs = db.createStatement().executeQuery(query)) {
            return rs.next() ? rs.getInt(1) : -1;
        }
    }

    /**
     * Sends look and rebuilds the whole describing line: everything after the last newline of the
     * first await is the line's start, and the second await adds the rest up to its end.
     */
    static String state(String name) throws Exception {
        host.send("look " + name);
        String seen = host.await(name + " is in ");
        return seen.substring(seen.lastIndexOf('\n') + 1) + host.await("\n");
    }

    @Test
    @Order(1)
    void clearChatBlanksPlayersButNotAdmins() throws Exception {
        host.send("I7Bob: /cc").send("I7Adm: /clearchat");
        host.await("[I7Bob] Server » Na tohle nemas opravneni");
        host.await("[I7Adm] Server » Chat vymazal I7Adm");
        // Splitting on I7Bob's empty lines with limit -1 counts them: 500 blank lines give 501
        // parts, and minus one is 500.
        assertEquals(500, host.await("[I7Bob] Server » Chat byl vymazan").split("\\[I7Bob] \n", -1).length - 1);
        host.send("clearchat");
        // From the console, the clearer is named CONSOLE.
        host.await("Server » Chat vymazal CONSOLE");
    }

    @Test
    @Order(2)
    void cpsCountsClicksOnABossBar() throws Exception {
        host.send("I7Bob: /cps").send("I7Adm: /cps I7Nobody").send("cps").send("I7Adm: /cps I7Bob");
        host.await("[I7Bob] Server » Na tohle nemas opravneni");
        host.await("[I7Adm] Server » Hrac neni online");
        host.await("[I7Adm] CPS » Test hrace I7Bob zacal");
        // 25 clicks about 100 ms apart is roughly 10 a second, so the bar must show a one- or
        // two-digit count other than 0.
        for (int i = 0; i < 25; i++) {
            host.send("click I7Bob");
            Thread.sleep(100);
        }
        // The bar sits on the operator who started the test, and its label names the tested
        // player.
        assertTrue(state("I7Adm").matches("(?s).*bars \\[I7Bob CPS: [1-9][0-9]?].*"));
        host.send("I7Adm: /cps I7Bob");
        // A second start while a test runs is refused; the end line is then awaited and checked
        // for a stack trace.
        host.await("[I7Adm] CPS » Test uz bezi");
        assertFalse(host.await("[I7Adm] CPS » Test hrace I7Bob skoncil").contains("Exception"));
    }

    @Test
    @Order(3)
    void flyTogglesFlight() throws Exception {
        host.send("I7Bob: /fly").send("I7Adm: /fly").send("I7Adm: /fly I7Bob").send("I7Adm: /fly I7Nobody");
        host.await("[I7Bob] Server » Na tohle nemas opravneni");
        host.await("[I7Adm] Server » Letani ON");
        host.await("[I7Bob] Server » Letani ON");
        host.await("[I7Adm] Server » Letani hrace I7Bob: ON");
        host.await("[I7Adm] Server » Hrac neni online");
        // Flight is read back from the host, not only from the messages; the second toggle on
        // I7Bob turns it off again.
        assertTrue(state("I7Bob").contains("flight true"));
        host.send("I7Adm: /fly I7Bob");
        host.await("[I7Adm] Server » Letani hrace I7Bob: OFF");
        assertTrue(state("I7Bob").contains("flight false"));
    }

    @Test
    @Order(4)
    void gamemodeSetsTheMode() throws Exception {
        // One batch covers the numeric, letter and full-name mode forms, a bad mode and an offline
        // target, and the replies are awaited in send order.
        host.send("I7Bob: /gm 1").send("I7Adm: /gm c").send("I7Adm: /gamemode adventure I7Bob").send("I7Adm: /gm x").send("I7Adm: /gm 0 I7Nobody");
        host.await("[I7Bob] Server » Na tohle nemas opravneni");
        host.await("[I7Adm] Server » Herni rezim Creative");
        host.await("[I7Bob] Server » Herni rezim Adventure");
        host.await("[I7Adm] Server » Herni rezim hrace I7Bob: Adventure");
        host.await("[I7Adm] Server » Pouziti: /gm <0/1/2/3> / /gm <0/1/2/3> <player>");
        host.await("[I7Adm] Server » Hrac neni online");
        assertTrue(state("I7Adm").contains("CREATIVE"));
        assertTrue(state("I7Bob").contains("ADVENTURE"));
    }

    @Test
    @Order(5)
    void maxPlayersChangesTheSlots() throws Exception {
        host.send("I7Bob: /maxplayers 5").send("I7Adm: /maxslots abc").send("I7Adm: /maxplayers 50").send("I7Adm: /core stats");
        host.await("[I7Bob] Server » Na tohle nemas opravneni");
        host.await("[I7Adm] Server » Pocet abc neni cislo!");
        host.await("[I7Adm] Server » Maximalni pocet hracu byl nastaven na 50!");
        // Stats show the new limit at once, with two players online.
        host.await("[I7Adm]  × Players: 2/50");
        // The limit is also written to this server's DataServer row.
        assertEquals(50, number("SELECT maxPlayers FROM core.DataServer WHERE server = 'i7cmd'"));
    }

    @Test
    @Order(6)
    void premiumSetsTheFlagAndAsksTheProxyToKick() throws Exception {
        host.send("I7Bob: /premium on").send("I7Adm: /premium x").send("I7Adm: /premium on");
        host.await("[I7Bob] Server » Na tohle nemas opravneni");
        host.await("[I7Adm] Server » Pouziti: /premium <on/off>");
        host.await("[I7Adm] Premium » Premium prihlaseni zapnuto");
        // The kick is requested through the proxy plugin channel, which the host prints as a
        // BungeeCord message carrying the kick reason.
        host.await("[I7Adm] BungeeCord: KickPlayer I7Adm Premium prihlaseni zapnuto\nPripoj se znovu");
        // The database write may land after the reply, so the flag is polled for up to 5 s before
        // the final assert.
        long end = System.currentTimeMillis() + 5000;
        while (number("SELECT premium FROM core.DataPlayer WHERE nick = 'I7Adm'") != 1 && System.currentTimeMillis() < end) Thread.sleep(100);
        assertEquals(1, number("SELECT premium FROM core.DataPlayer WHERE nick = 'I7Adm'"));
        host.send("I7Adm: /premium on").send("I7Adm: /premium off");
        // With the flag stored, a second on is refused.
        host.await("[I7Adm] Premium » Uz mas premium prihlaseni");
        host.await("[I7Adm] Premium » Premium prihlaseni vypnuto");
        host.await("[I7Adm] BungeeCord: KickPlayer I7Adm Premium prihlaseni vypnuto");
    }

    @Test
    @Order(7)
    void sudoMakesAPlayerChatOrRunACommand() throws Exception {
        // Text starting with ! is chatted as the target, and anything else runs as the target's
        // command, so /fly meets I7Bob's own lack of permission.
        host.send("I7Bob: /sudo I7Adm !hi").send("I7Adm: /sudo I7Bob").send("I7Adm: /sudo I7Nobody x")
                .send("I7Adm: /sudo I7Bob !hello there").send("I7Adm: /sudo I7Bob /fly");
        host.await("[I7Bob] Server » Na tohle nemas opravneni");
        host.await("[I7Adm] Server » Pouziti: /sudo <player> <!message/command>");
        host.await("[I7Adm] Server » Hrac neni online");
        host.await("[I7Adm] I7Bob » hello there");
        host.await("[I7Bob] Server » Na tohle nemas opravneni");
    }

    @Test
    @Order(8)
    void bsudoReachesTheProxy(@TempDir Path proxyDir) throws Exception {
        // bsudo is carried out on the proxy, so a proxy host is started and I7Bob is sent to lobby
        // there before the commands.
        try (Host proxy = Host.start("net.md_5.bungee.BungeeCord", proxyDir, "redisbungee.id=i7proxy")) {
            proxy.await("Enabled plugin bCoreProxy");
            proxy.send("join I7Bob").send("send I7Bob lobby");
            proxy.await("I7Bob -> lobby");
            // A ! message is chatted, and the % prefix runs the rest as a command on the player's
            // current proxy server, lobby.
            host.send("I7Bob: /bsudo I7Bob !x").send("I7Adm: /bsudo I7Bob").send("I7Adm: /bsudo I7Bob !hello proxy").send("I7Adm: /bsudo I7Bob %fly");
            host.await("[I7Bob] Server » Na tohle nemas opravneni");
            host.await("[I7Adm] Server » Pouziti: /bsudo <player> <command>");
            proxy.await("I7Bob chats on lobby: hello proxy");
            proxy.await("[BasicProxy] I7Adm is typing \"hello proxy\" as I7Bob");
            proxy.await("I7Bob ran /fly on lobby");
            proxy.send("quit I7Bob");
        }
    }

    @Test
    @Order(9)
    void suffixIsCheckedAndStored() throws Exception {
        // The permission is granted mid-batch, so only the first /suffix is refused; the player is
        // capped at 10 characters and rejects 11, while the operator may set 11.
        host.send("I7Bob: /suffix abc").send("perm I7Bob bcore.command.suff").send("I7Bob: /suf abcdefghijk").send("I7Bob: /suffix ab!")
                .send("I7Bob: /suffix bob").send("I7Adm: /suffix abcdefghijk");
        host.await("[I7Bob] Server » Na tohle nemas opravneni");
        host.await("[I7Bob] Suffix » Suffix muze mit nejvic 10 znaku");
        host.await("[I7Bob] Suffix » Suffix obsahuje nepovolene znaky");
        host.await("[I7Bob] Suffix » Suffix nastaven na bob");
        host.await("[I7Adm] Suffix » Suffix nastaven na abcdefghijk");
        // Stored suffixes get a leading space and a colour: &e for the player and &6 for the
        // operator.
        assertTrue(state("I7Bob").endsWith("suffix ' &ebob'\n"));
        assertTrue(state("I7Adm").endsWith("suffix ' &6abcdefghijk'\n"));
        host.send("I7Bob: /removesuffix").send("I7Adm: /rsuf");
        host.await("[I7Bob] Server » Na tohle nemas opravneni");
        host.await("[I7Adm] Suffix » Suffix odebran");
        // Removal stores an empty suffix.
        assertTrue(state("I7Adm").endsWith("suffix ''\n"));
    }

    @Test
    @Order(10)
    void teleportMovesPlayers() throws Exception {
        // The operator stays at 10 70 10 after the first teleport, and I7Bob is moved to 20 70 20
        // before each later step, so ending at 10 70 10 proves I7Bob was brought to the operator.
        host.send("move I7Bob world 10 70 10").send("I7Bob: /tp I7Adm").send("I7Adm: /tp I7Nobody").send("I7Adm: /tp I7Bob");
        host.await("[I7Bob] Server » Na tohle nemas opravneni");
        host.await("[I7Adm] Server » Hrac neni online");
        host.await("[I7Adm] Server » Teleportovan k I7Bob");
        assertTrue(state("I7Adm").contains("in world at 10.0 70.0 10.0"));
        host.send("move I7Bob world 20 70 20").send("I7Adm: /tp I7Bob I7Adm");
        host.await("[I7Adm] Server » I7Bob teleportovan k I7Adm");
        host.await("[I7Bob] Server » Teleportovan k I7Adm");
        assertTrue(state("I7Bob").contains("in world at 10.0 70.0 10.0"));
        host.send("move I7Bob world 20 70 20").send("I7Bob: /tphere I7Adm").send("I7Adm: /tphere I7Bob");
        host.await("[I7Bob] Server » Na tohle nemas opravneni");
        host.await("[I7Adm] Server » I7Bob teleportovan k tobe");
        host.await("[I7Bob] Server » I7Adm te k sobe teleportoval");
        assertTrue(state("I7Bob").contains("in world at 10.0 70.0 10.0"));
    }

    @Test
    @Order(11)
    void onlineTimeIsShown() throws Exception {
        // The console must name a player, a partial name is answered as given, and an unknown name
        // still gets an answer rather than an exception.
        host.send("I7Bob: /sot").send("sot").send("I7Adm: /sot").send("I7Adm: /sot I7B").send("I7Adm: /sot I7Nobody");
        host.await("[I7Bob] Server » Na tohle nemas opravneni");
        host.await("Server » Pouziti: /sot [<hrac>]");
        host.await("[I7Adm] Server » Tvuj OT je: ");
        host.await("[I7Adm] Server » OT hrace I7B: ");
        assertFalse(host.await("[I7Adm] Server » OT hrace I7Nobody: ").contains("Exception"));
    }

    @Test
    @Order(12)
    void afkSendsThePlayerAway() throws Exception {
        host.send("I7Bob: /afk");
        // The player is sent to afk through the proxy channel and recorded in Afk together with
        // the server it left.
        host.await("[I7Bob] BungeeCord: Connect afk");
        assertEquals(1, number("SELECT COUNT(*) FROM core.Afk WHERE nick = 'I7Bob' AND server = 'i7cmd'"));
    }

    @Test
    @Order(13)
    void helpIsReplacedAndAliasesRun() throws Exception {
        // /help and /? with a page both show the greeting, while /helpme is not caught and falls
        // through to Unknown command.
        host.send("I7Bob: /help").send("I7Bob: /? 2").send("I7Bob: /helpme");
        host.await("[I7Bob] Server » Ahoj I7Bob, napis /core pro informace");
        host.await("[I7Bob] Server » Ahoj I7Bob, napis /core pro informace");
        host.await("[I7Bob] Unknown command");
        // The alias matches regardless of case, the extra word is dropped, and the player issues
        // /fly.
        host.send("I7Adm: /LETAT now");
        host.await("I7Adm issued server command: /fly");
        host.await("[I7Adm] Server » Letani ");
    }

    @Test
    @Order(14)
    void stopKicksEveryoneAndStopsTheServer() throws Exception {
        host.send("I7Bob: /stop");
        host.await("[I7Bob] Server » Na tohle nemas opravneni");
        host.send("I7Adm: /stop");
        // Players are kicked with the close message before the shutdown line.
        host.await("[I7Bob] Server closed");
        host.await("Stopping server");
        host.close();
        assertFalse(host.output().contains("Exception"), host.output());
        // Cleared so cleanUp does not close the stopped host again.
        host = null;
    }
}
