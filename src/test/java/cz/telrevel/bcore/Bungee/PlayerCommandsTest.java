/*
 * Checks the player commands on one proxy that every test shares, driven by Network.Proxy.run,
 * which sends a console line and waits for the given texts in any order after the previous wait.
 * start() grants I3Anna a node for each name in COMMANDS plus one notify toggle, I3Bob the same
 * nodes without that toggle, and I3Sam "*", then joins all three onto the lobby. Several tests
 * undo what they change (server, ignore, chat) so the others still find three players on the
 * lobby. Results are read from console output, from core.DataPlayer and from the BasicCore-Spigot
 * channel.
 */
package cz.telrevel.bcore.Bungee;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cz.telrevel.bcore.Bungee.Network.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The player commands (B12-B22, B24) on one proxy: I3Anna and I3Bob run them, I3Sam holds every permission.
 */
class PlayerCommandsTest {

    /**
     * Each name becomes a bcorebungee.command.<name> node in start().
     */
    static final String[] COMMANDS = {"server", "glist", "find", "ping", "privatemessage", "reply", "ignore", "chat", "notify", "report", "event", "ticket"};

    static Network network;
    static Network.Proxy p;

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        network = new Network("I3");
        p = network.proxy(dir, "i3-players");
        // Removes I3 rows left by earlier runs before this class writes its own.
        clean("I3");
        // One slot more than COMMANDS for the pingCHA toggle; copyOf(nodes, COMMANDS.length) for
        // I3Bob drops exactly that slot.
        String[] nodes = new String[COMMANDS.length + 1];
        for (int i = 0; i < COMMANDS.length; i++) nodes[i] = "bcorebungee.command." + COMMANDS[i];
        nodes[COMMANDS.length] = "bcorebungee.command.notify.toggle.pingCHA";
        player("I3Anna", nodes);
        player("I3Bob", Arrays.copyOf(nodes, COMMANDS.length));
        player("I3Sam", "*");
        // join() waits for each player to reach the lobby, then sleeps 5.5 s so permissions have
        // loaded.
        p.join("I3Anna", "I3Bob", "I3Sam");
    }

    @AfterAll
    static void stop() throws Exception {
        p.close();
        network.close();
    }

    @Test
    void serverMovesThePlayer() throws Exception {
        p.run("I3Anna: /server survival", "[I3Anna] System » Pripojuji na survival", "I3Anna -> survival");
        // A second /server to the current server is refused with its own message.
        p.run("I3Anna: /server survival", "[I3Anna] System » Uz jsi na survival");
        p.run("I3Anna: /server nowhere", "[I3Anna] System » Neznamy server");
        // Returns I3Anna to the lobby, where the glist counts expect all three players.
        p.run("I3Anna: /server lobby", "I3Anna -> lobby");
    }

    @Test
    void glistCountsPlayersByGroupOrServer() throws Exception {
        // I3Anna sees only the total; the per-server lines need more than the plain command node.
        String mine = p.run("I3Anna: /glist", "[I3Anna]  Celkem online: 3 (afk: 0)");
        assertFalse(mine.contains("× Lobby"), mine);
        p.run("I3Sam: /glist", "[I3Sam]  × Lobby - 3", "[I3Sam]  × Survival - 0", "[I3Sam]  Celkem online: 3 (afk: 0)");
        p.run("I3Sam: /glist Lobby", "[I3Sam]  × Lobby (3): ");
        // The member list follows on the next line; the regex needs exactly three I3 names joined
        // by ", ".
        assertTrue(p.expect("\n").matches("I3\\w+, I3\\w+, I3\\w+\n"));
        // "all" lists backend servers by lowercase name, unlike the Lobby/Survival groups above;
        // I3Anna lacks the permission for it.
        p.run("I3Sam: /glist all", "[I3Sam]  × lobby - 3", "[I3Sam]  × survival - 0");
        p.run("I3Sam: /glist nowhere", "[I3Sam] System » Neznamy server");
        p.run("I3Anna: /glist all", "[I3Anna] System » Na tohle nemas opravneni");
    }

    @Test
    void findTellsServerAndProxy() throws Exception {
        // The lookup ignores case, and the reply repeats the name as typed along with the proxy id
        // given in start().
        p.run("I3Anna: /find i3bob", "[I3Anna] System » i3bob je na lobby (proxy i3-players)");
        p.run("I3Anna: /find I3Ghost", "[I3Anna] System » I3Ghost je offline");
        p.run("I3Anna: /find", "[I3Anna] System » Pouziti: /find <player>");
    }

    @Test
    void pingAndTicketAnswer() throws Exception {
        p.run("I3Anna: /ping", "[I3Anna] System » Tvuj ping: 5ms");
        p.run("I3Anna: /ticket", "[I3Anna] System » Tento prikaz je docasne mimo provoz.");
    }

    @Test
    void msgAndReplyReachTheOtherPlayer() throws Exception {
        // Three texts must appear: the recipient's line, the sender's line and the console log;
        // each message line ends in a space before the newline.
        p.run("I3Anna: /msg I3Bob see https://example.com/abc", "[I3Bob] PM » I3Anna -> Ty: see https://example.com/abc \n",
                "[I3Anna] PM » Ty -> I3Bob: see https://example.com/abc \n", "[BasicProxy] PM | I3Anna > I3Bob = see https://example.com/abc\n");
        // The recipient's ping notification goes out on BasicCore-Spigot.
        assertEquals("ping=:=pm=:=I3Bob", network.spigot("ping=:=pm=:="));
        // /r reaches the last partner, and &-colour codes are stripped from the shown text.
        p.run("I3Bob: /r back &9blue &rnow", "[I3Anna] PM » I3Bob -> Ty: back blue now \n", "[I3Bob] PM » Ty -> I3Anna: back blue now \n");
        // Each player's reply column is set to the other's name.
        await("I3Bob", "SELECT reply FROM core.DataPlayer WHERE nick = 'I3Anna'");
        await("I3Anna", "SELECT reply FROM core.DataPlayer WHERE nick = 'I3Bob'");
        p.run("I3Anna: /msg I3Ghost hi", "[I3Anna] System » Hrac neni online");
        p.run("I3Anna: /msg I3Bob", "[I3Anna] System » Pouziti: /msg <player> <text>");
    }

    @Test
    void ignoreHidesMessagesUntilUndone() throws Exception {
        p.run("I3Anna: /ignore I3Bob", "[I3Anna] System » Ignorujes I3Bob", "I3Anna is now ignoring I3Bob");
        // The ignoring column holds the ignored name; after the undo below it must read null.
        await("I3Bob", "SELECT ignoring FROM core.DataPlayer WHERE nick = 'I3Anna'");
        assertEquals("ignore=:=I3Anna", network.spigot("ignore=:="));
        String pm = p.run("I3Bob: /msg I3Anna psst", "[I3Bob] PM » Ty -> I3Anna: psst", "PM | I3Bob > I3Anna = psst");
        // I3Bob still sees his own line and the console logs it, but nothing reaches I3Anna.
        assertFalse(pm.contains("[I3Anna] PM"), pm);
        p.run("I3Anna: /ignore", "[I3Anna] System » Ignorujes: I3Bob");
        // Undoing with lowercase i3bob still removes the entry.
        p.run("I3Anna: /ignore i3bob", "[I3Anna] System » Uz neignorujes i3bob", "I3Anna is no longer ignoring i3bob");
        await(null, "SELECT ignoring FROM core.DataPlayer WHERE nick = 'I3Anna'");
        p.run("I3Anna: /ignore", "[I3Anna] System » Nikoho neignorujes");
    }

    @Test
    void chatTogglesOthersChat() throws Exception {
        p.run("I3Anna: /chat", "[I3Anna] System » Chat hracu vypnut", "Chat state set to off for I3Anna");
        // The chat toggle is stored as 0 and published with false for the Spigot side.
        await("0", "SELECT toggledChat FROM core.DataPlayer WHERE nick = 'I3Anna'");
        assertEquals("chat=:=I3Anna=:=false", network.spigot("chat=:="));
        // Turned back on so chat stays enabled for the other tests.
        p.run("I3Anna: /chat", "[I3Anna] System » Chat hracu zapnut");
        await("1", "SELECT toggledChat FROM core.DataPlayer WHERE nick = 'I3Anna'");
    }

    @Test
    void notifyShowsAndTogglesSettings() throws Exception {
        p.run("I3Anna: /notify", "[I3Anna] \n┌───────┤ Hracske Nastaveni", "│  * Ping: [Chat Announce] [Chat Ping] [Event] [PM]");
        // pingPM has no granted node, while pingCHA, granted only to I3Anna, succeeds below.
        p.run("I3Anna: /notify toggle pingPM", "[I3Anna] System » Na tohle nemas opravneni");
        p.run("I3Anna: /notify toggle pingCHA", "Hracske Nastaveni");
        await("0", "SELECT pingCHA FROM core.DataPlayer WHERE nick = 'I3Anna'");
        // Toggling pingCHA is published as the "ping" setting with false.
        assertEquals("notify=:=I3Anna=:=ping=:=false", network.spigot("notify=:="));
    }

    @Test
    void reportReachesStaffOnceInTwoMinutes() throws Exception {
        // I3Sam holds "*" and so gets the staff report with a join button; the reported I3Bob does
        // not.
        String report = p.run("I3Anna: /report I3Bob spamming hard", "[I3Anna] System » Nahlasil jsi I3Bob: spamming hard\n",
                "[I3Sam] Report » I3Anna nahlasil I3Bob na lobby: spamming hard\n[I3Sam] [Pripojit]\n[I3Sam] Klikni pro pripojeni na lobby");
        assertFalse(report.contains("[I3Bob] Report"), report);
        assertEquals("ping=:=report=:=I3Sam", network.spigot("ping=:=report=:="));
        // A second report is refused by the two-minute cooldown; the remaining time must read
        // 119.x s, so it is shown to one decimal, and the retry comes within a second of the first
        // report.
        assertTrue(p.run("I3Anna: /report I3Bob again", "s\n").matches("(?s).*\\[I3Anna] System » Pockej jeste 119\\.\\ds\n"));
        p.run("I3Anna: /report I3Ghost cheats", "[I3Anna] System » Hrac neni online");
        p.run("I3Anna: /report I3Bob", "[I3Anna] System » Pouziti: /report <player> <reason>");
    }

    @Test
    void eventWithoutAServerSaysSo() throws Exception {
        // No event server exists in this proxy's config.
        p.run("I3Anna: /event", "[I3Anna] System » Event server neexistuje");
    }

    @Test
    void tabCompletesPlayersAndServers() throws Exception {
        p.run("tab I3Anna /msg I3B", "[I3Anna] tab: I3Bob\n");
        p.run("tab I3Anna /server surv", "[I3Anna] tab: survival\n");
        // /send's server argument must complete to both lobby and lobby2.
        p.run("tab I3Sam /send I3Anna lobby", "[I3Sam] tab: lobby, lobby2\n");
    }
}
