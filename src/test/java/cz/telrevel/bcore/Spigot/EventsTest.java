/*
 * Boots server i7evt from a server.properties holding only max-players, with short AFK, send and
 * duration settings, and ViaVersion loaded, then checks logins, AFK handling, deaths and held old
 * clients. Tests share one host and must run in order: test 1 relies on the refusal right after
 * startup, players joined earlier are reused later, and test 6 stops the server and nulls host so
 * cleanUp skips the close. cleanUp runs both before start and after all tests.
 */
package cz.telrevel.bcore.Spigot;

import cz.telrevel.bcore.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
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
 * Login checks, join and quit messages, AFK, death and the old-client restriction on server "i7evt", started right
 * after a (fresh server.properties) stop, with AFK after 1 s and sending after 3 s. I7Adm is an operator.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EventsTest {

    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        cleanUp();
        // The Duration pair sets 3, and test 1 sleeps 3.5 s before its retry.
        CoreTest.config(dir, "ServerName: lobby", "ServerName: i7evt", "      toSend: 600\n      toStatus: 300", "      toSend: 3\n      toStatus: 1",
                "  PlayerWelcomeMessage: true", "  PlayerWelcomeMessage: false", "  Duration: 60", "  Duration: 3");
        Files.writeString(dir.resolve("server.properties"), "max-players=20\n");
        host = Host.start(CoreTest.MAIN, dir, "spigot.plugins=PlaceholderAPI,Vault,ViaVersion");
        host.await(CoreTest.ENABLED);
    }

    @AfterAll
    static void cleanUp() throws Exception {
        if (host != null) host.close();
        try (Connection db = CoreTest.db(); Statement st = db.createStatement()) {
            st.executeUpdate("DELETE FROM core.DataServer WHERE server = 'i7evt'");
            st.executeUpdate("DELETE FROM core.Access WHERE server = 'i7evt'");
            st.executeUpdate("DELETE FROM core.Afk WHERE server = 'i7evt'");
            st.executeUpdate("DELETE FROM core.DataPlayer WHERE nick IN ('I7Eve', 'I7Ivy', 'I7Adm', 'I7Afk', 'I7Old', 'I7Low', 'I7New')");
        }
    }

    static String state(String name) throws Exception {
        // Returns the rest of the look reply after "NAME is in ", up to the line end.
        host.send("look " + name);
        host.await(name + " is in ");
        return host.await("\n");
    }

    @Test
    @Order(1)
    void startupMaintenanceRefusesLoginsForAWhileThenJoinAndQuitAreAnnounced() throws Exception {
        host.send("join I7Eve");
        host.await("[I7Eve] Server se spousti, zkus to za chvili");
        // Past the 3 s window, so the second join is let in and announced.
        Thread.sleep(3500);
        host.send("join I7Eve").send("quit I7Eve");
        host.await("[I7Eve] + I7Eve");
        host.await("- I7Eve");
    }

    @Test
    @Order(2)
    void ipWhitelistLetsOnlyListedAddressesIn() throws Exception {
        host.send("join I7Ivy 10.0.0.9");
        host.await("[I7Ivy] Pripoj se pres proxy");
        host.send("join I7Ivy 127.0.0.1");
        host.await("I7Ivy[/127.0.0.1] logged in");
    }

    @Test
    @Order(3)
    void idlePlayersAreMarkedAfkAndSentAwayUnlessExempt() throws Exception {
        // I7Adm is an operator and is exempt; I7Afk is marked AFK, chatting clears it, then it is
        // marked again and sent to afk.
        host.send("join I7Adm").send("op I7Adm").send("join I7Afk");
        host.await("AFK » I7Afk je AFK");
        host.send("I7Afk: back");
        host.await("AFK » I7Afk uz neni AFK");
        host.await("AFK » I7Afk je AFK");
        host.await("[I7Afk] BungeeCord: Connect afk");
        // The next send waits another 3 s.
        Thread.sleep(1500);
        // 1.5 s is less than the 3 s until the next send, so exactly one Connect line must exist.
        assertEquals(1, host.output().split("\\[I7Afk] BungeeCord: Connect afk", -1).length - 1);
        host.send("quit I7Afk");
        // One Afk row for I7Afk on this server.
        assertEquals(1, CommandsTest.number("SELECT COUNT(*) FROM core.Afk WHERE nick = 'I7Afk' AND server = 'i7evt'"));
        assertFalse(host.output().contains("[I7Adm] BungeeCord"));
    }

    @Test
    @Order(4)
    void deathKeepsTheGrantedShareOfItemsAndExperience() throws Exception {
        // Both players get the same three stacks.
        for (String item : new String[]{"DIAMOND 3", "STONE 10", "DIRT 5"}) host.send("give I7Adm " + item).send("give I7Ivy " + item);
        host.send("xp I7Adm 1000").send("perm I7Adm bcore.events.keepinv.50").send("perm I7Adm bcore.events.keepxp.30");
        // 997 points reach level 26, so 1000 reads as level 26 + 3.
        assertTrue(state("I7Adm").contains("level 26 + 3"));
        host.send("death I7Adm");
        host.await("I7Adm died");
        // 2 of the 3 stacks drop; 300 of the 1000 points stay: level 14 and 20 of 37 towards 15.
        String kept = state("I7Adm");
        // Exactly one stack is left and no effects remain.
        assertTrue(kept.matches(".*level 14 \\+ 20, effects \\[], items \\[[A-Z]+ x[0-9]+],.*\n"), kept);
        host.send("death I7Ivy");
        host.await("I7Ivy died");
        // I7Ivy has neither permission and keeps nothing.
        assertTrue(state("I7Ivy").contains("items []"));
    }

    @Test
    @Order(5)
    void oldClientsAreHeldUntilPermitted() throws Exception {
        // Allowed are 47 to 763: the bounds play, clients outside them are held.
        host.send("client I7Low 47").send("join I7Low").send("client I7New 764").send("join I7New").send("client I7Old 46").send("join I7Old");
        host.await("[I7New] Stara verze");
        host.await("[I7Old] Stara verze");
        host.await("[I7Old] Stara verze");
        assertFalse(host.output().contains("[I7Low] Stara verze"));
        host.send("I7Old: hi").send("I7Old: /sot").send("move I7Old world 5 64 5").send("look I7Old");
        String seen = host.await("I7Old is in "), held = host.await("\n");
        assertFalse(seen.contains("I7Old » hi") || seen.contains("I7Old issued"), seen);
        // The held player's chat and command are not shown, the move leaves the player at 0.5 64.0
        // 0.5, and blindness is applied.
        assertTrue(held.startsWith("world at 0.5 64.0 0.5") && held.contains("effects [BLINDNESS]"), held);
        // I7Ivy is not an operator and is refused; I7Adm's /vrp for a name that is not online
        // answers so; then I7Adm permits I7Old.
        host.send("I7Ivy: /permit I7Old").send("I7Adm: /vrp I7Nobody").send("I7Adm: /permit I7Old");
        host.await("[I7Ivy] Server » Na tohle nemas opravneni");
        host.await("[I7Adm] Server » Hrac neni online");
        host.await("[I7Adm] Server » I7Old muze hrat");
        // After the permit the blindness is gone and chat goes through without the old-version
        // notice.
        Thread.sleep(1500);
        assertTrue(state("I7Old").contains("effects []"));
        host.send("I7Old: hi now");
        assertFalse(host.await("I7Old » hi now").contains("Stara verze"));
    }

    @Test
    @Order(6)
    void consoleStopKicksEveryone() throws Exception {
        host.send("stop");
        // I7Adm is still online and is kicked with "Server closed" before the server stops.
        host.await("[I7Adm] Server closed");
        host.await("Stopping server");
        host.close();
        host = null;
    }
}
