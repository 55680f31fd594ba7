/*
 * Starts a separate proxy for each test in its own temporary directory and checks ProxyCore's
 * startup, console commands and shutdown through the Host's output. The first test drops
 * core.LogServer so the start must create it again. It then checks that the config switch was
 * written back, the stats round trip over Redis, the /bcore subcommands and a refused player
 * command, and finally the disconnect line after close. The second test writes a config with a
 * wrong database password and checks that the plugin disables itself while the proxy still takes a
 * player and shuts down.
 */
package cz.telrevel.bcore.Bungee;

import cz.telrevel.bcore.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * ProxyCore started, reloaded and stopped by the stand-in proxy's main.
 */
class ProxyCoreTest {

    /**
     * Network.proxy waits for this line as well.
     */
    static final String ENABLED = "Enabled plugin bCoreProxy";

    /** Starts a proxy with its own id in dir and waits until ProxyCore is enabled. */
    static Host proxy(Path dir, String id) throws Exception {
        Host host = Host.start("net.md_5.bungee.BungeeCord", dir, "redisbungee.id=" + id);
        host.await(ENABLED);
        return host;
    }

    @Test
    void startsCreatesTablesAnswersBcoreAndStops(@TempDir Path dir) throws Exception {
        try (Connection db = DriverManager.getConnection("jdbc:mysql://localhost:3306/", "root", "")) {
            // Dropping the table means the start must create it again for the count query below to
            // succeed.
            db.createStatement().executeUpdate("DROP TABLE IF EXISTS core.LogServer");
        }
        Host host = proxy(dir, "start-test");
        String start = host.output();
        assertTrue(start.contains("Connecting database localhost... Successful!"));
        assertTrue(start.contains("Registering \"BasicCore-Spigot\" as network channel"));
        // The listener count is part of the expected log line.
        assertTrue(start.contains("Registering plugin listeners (11)"));

        // The tables were created and the switches saved off.
        String config = Files.readString(dir.resolve("plugins/bCoreProxy/config.yml"));
        // After creating the tables, the plugin saves the switch in config.yml as no longer true.
        assertFalse(config.contains("CreateTables: true"));
        try (Connection db = DriverManager.getConnection("jdbc:mysql://localhost:3306/", "root", "");
             ResultSet rs = db.createStatement().executeQuery("SELECT COUNT(*) FROM core.LogServer")) {
            assertTrue(rs.next());
        }

        // The init message came back through Redis, so the stats list this proxy.
        host.send("bcore stats");
        // The stats list this proxy's id, which shows the init message came back over Redis;
        // output is read up to the players line.
        assertTrue(host.await("hracu 0").contains("start-test start"));

        host.send("bcore");
        assertTrue(host.await("For help type: /bcore help").contains("Name: bCoreProxy"));
        host.send("bcore help");
        host.await("/bcore serversync <proxy>");
        // An extra argument to stats gives the usage hint.
        host.send("bcore stats extra");
        host.await("Pouziti: /bcore help");
        host.send("bcore reload");
        host.await("Plugin znovu nacten");

        // A player without the permission is refused.
        host.send("join Nobody");
        host.await("Nobody -> Authme");
        host.send("send Nobody lobby");
        host.await("Nobody -> lobby");
        // Nobody has no LuckPerms nodes, so the player-side /bcore is refused.
        host.send("Nobody: /bcore maintenance on");
        host.await("[Nobody] System » Na tohle nemas opravneni");

        host.close();
        // The disconnect line appears only once close() has stopped the proxy.
        assertTrue(host.output().contains("Disconnecting database localhost... Successful!"));
    }

    @Test
    void wrongPasswordStopsTheStartButNotTheProxy(@TempDir Path dir) throws Exception {
        Path config = dir.resolve("plugins/bCoreProxy/config.yml");
        Files.createDirectories(config.getParent());
        try (var in = getClass().getResourceAsStream("/bungee/config.yml")) {
            // The shipped config's empty password is swapped for a wrong one.
            Files.writeString(config, new String(in.readAllBytes()).replace("Pass: ''", "Pass: 'wrong'"));
        }
        Host host = proxy(dir, "wrong-pass-test");
        assertTrue(host.output().contains("Plugin cant work without core database, disabling..!"));
        // The start stops before the listeners are registered.
        assertFalse(host.output().contains("Registering plugin listeners"));
        host.send("join Alice");
        // Any server will do; the proxy itself still routes players.
        host.await("Alice -> ");
        host.close();
        assertTrue(host.output().contains("Thank you and goodbye"));
    }
}
