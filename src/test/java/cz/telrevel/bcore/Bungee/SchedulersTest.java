/*
 * Checks the scheduled tasks against real database rows, in a fixed order. start() keeps i4on
 * bound as a listening socket and reserves a port that is then released. It writes a proxy config
 * naming i4on and Authme, records the start time and launches the normal proxy with I4Runner and
 * I4Waiter. Test 1 starts a second proxy in updater mode and checks its serverUpdate message and
 * the DataServer and DataNetwork rows. Test 2 waits until a minute after start() for the player
 * status run.
 */
package cz.telrevel.bcore.Bungee;

import cz.telrevel.bcore.Host;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The schedulers: a normal proxy i4-sched whose servers are i4on (answering on a local port) and Authme, with I4Runner
 * on i4on and I4Waiter on Authme; and an updater-mode proxy.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SchedulersTest {

    @TempDir
    static Path dir;
    /**
     * Stays bound until stop(), so connections to i4on's address succeed.
     */
    static ServerSocket i4on;
    /**
     * Bound and released at once, so nothing listens there; the i4off row points at it.
     */
    static int closedPort;
    static Network network;
    static Host host;
    static long started;

    @BeforeAll
    static void start() throws Exception {
        i4on = new ServerSocket(0);
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        Files.createDirectories(dir.resolve("normal"));
        // The priorities entry sends joining players to i4on.
        Files.writeString(dir.resolve("normal/config.yml"), """
                listeners:
                - host: 0.0.0.0:25577
                  motd: '&1Another Bungee server'
                  max_players: 100
                  priorities:
                  - i4on
                servers:
                  i4on:
                    motd: '&1On'
                    address: 127.0.0.1:%d
                    restricted: false
                  Authme:
                    motd: '&1Login'
                    address: localhost:25567
                    restricted: false
                """.formatted(i4on.getLocalPort()));
        // Taken before the network and proxy start; test 2 measures its one-minute wait from here.
        started = System.currentTimeMillis();
        network = new Network("I4");
        host = network.proxy(dir.resolve("normal"), "i4-sched").host;
        // I4Runner lands on the priority server i4on, and I4Waiter is moved to Authme.
        host.send("join I4Runner").send("join I4Waiter").send("send I4Waiter Authme");
        host.await("I4Waiter -> Authme");
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
        i4on.close();
        network.close();
        // The DataServer rows are not covered by Network.clean, so they are deleted here.
        Network.sql("DELETE FROM core.DataServer WHERE server IN ('i4on', 'i4off')");
    }

    @Test
    @Order(1)
    void updaterModeOnlyWritesTheServersStatusAndTheNetworkTotal() throws Exception {
        // Deletes the network total row so the updater has to write it again.
        Network.sql("DELETE FROM core.DataNetwork WHERE service = 'mc'");
        Network.sql("INSERT INTO core.DataServer(server, ip, port, maxPlayers) VALUES ('i4on', '127.0.0.1', ?, 50)", i4on.getLocalPort());
        Network.sql("INSERT INTO core.DataServer(server, ip, port, maxPlayers, maintenance) VALUES ('i4off', '127.0.0.1', ?, 20, 1)", closedPort);
        // the network total's row is made by the updater, whether or not the tables are created
        try (Host updater = network.proxy(dir.resolve("updater"), "i4-upd", "Updater: false", "Updater: true", "CreateTables: true", "CreateTables: false").host) {
            // In updater mode no listeners are registered.
            assertFalse(updater.output().contains("Registering plugin listeners"));
            updater.send("ping");
            // The proxy still answers pings in updater mode.
            assertTrue(updater.await("ping players: ").contains("ping description: Another Bungee server"));

            String update = network.heard("BasicCore-Spigot serverUpdate=:=");
            // The reachable i4on and the closed-port i4off, which has maintenance set, must appear
            // with the max players from their inserted rows.
            assertTrue(update.contains("=:=i4on|1|50|true|false|false=:="), update);
            assertTrue(update.contains("=:=i4off|0|20|false|false|true=:="), update);
            // The total is the number after "totalPlayers|" (13 characters long) up to the next
            // "|".
            String total = update.substring(update.indexOf("totalPlayers|") + 13).split("\\|")[0];
            assertTrue(Integer.parseInt(total) >= 1);
            // I4Runner is the one player on i4on, the max of 50 is kept, and the row is marked
            // online.
            Network.await("1 50 1", "SELECT CONCAT(players, ' ', maxPlayers, ' ', online) FROM core.DataServer WHERE server = 'i4on'");
            Network.await("0", "SELECT online FROM core.DataServer WHERE server = 'i4off'");
            // The DataNetwork value must equal the published total.
            Network.await(total, "SELECT value FROM core.DataNetwork WHERE service = 'mc'");
        }
    }

    @Test
    @Order(2)
    void playerStatusUpdaterMarksThisProxysPlayersOnlineButNotOnAuthme() throws Exception {
        // its first run is a minute after the start
        Thread.sleep(Math.max(0, started + 60000 - System.currentTimeMillis()));
        // I4Runner is marked online with its server and this proxy's id.
        Network.await("1 i4on i4-sched", "SELECT CONCAT(online, ' ', server, ' ', proxy) FROM core.DataPlayer WHERE nick = 'I4Runner'");
        // I4Waiter sits on Authme, so it stays offline.
        assertEquals("0", Network.value("SELECT online FROM core.DataPlayer WHERE nick = 'I4Waiter'"));
    }
}
