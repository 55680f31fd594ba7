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
 * /access, its maintenance and whitelist login checks and the blocked vanilla /whitelist, on server "i7acc".
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AccessTest {

    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        cleanUp();
        CoreTest.config(dir, "ServerName: lobby", "ServerName: i7acc");
        host = Host.start(CoreTest.MAIN, dir);
        host.await(CoreTest.ENABLED);
        host.send("join I7Adm").send("op I7Adm").send("join I7Bob");
        host.await("[I7Bob] Server » Vitej I7Bob");
    }

    @AfterAll
    static void cleanUp() throws Exception {
        if (host != null) host.close();
        try (Connection db = CoreTest.db(); Statement st = db.createStatement()) {
            st.executeUpdate("DELETE FROM core.DataServer WHERE server = 'i7acc'");
            st.executeUpdate("DELETE FROM core.Access WHERE server = 'i7acc'");
            st.executeUpdate("DELETE FROM core.DataPlayer WHERE nick IN ('I7Adm', 'I7Bob', 'I7Fox', 'I7Dan')");
        }
    }

    static String row(String columns, String table) throws Exception {
        try (Connection db = CoreTest.db(); ResultSet rs = db.createStatement().executeQuery("SELECT " + columns + " FROM core." + table + " WHERE server = 'i7acc'")) {
            assertTrue(rs.next());
            return rs.getString(1) + (columns.contains(",") ? " " + rs.getString(2) : "");
        }
    }

    @Test
    @Order(1)
    void addRemoveAndClearSaveTheList() throws Exception {
        host.send("I7Adm: /access add I7Bob").send("I7Adm: /access add i7bob").send("I7Adm: /access add I7Cid");
        host.await("[I7Adm] Access » I7Bob pridan");
        host.await("[I7Adm] Access » i7bob uz je na seznamu");
        host.await("[I7Adm] Access » I7Cid pridan");
        assertEquals("i7bob,i7cid", row("users", "Access"));
        host.send("I7Adm: /access remove I7Cid").send("I7Adm: /access remove I7Cid");
        host.await("[I7Adm] Access » I7Cid odebran");
        host.await("[I7Adm] Access » I7Cid neni na seznamu");
        assertEquals("i7bob", row("users", "Access"));

        host.send("I7Bob: /access add I7Bob").send("I7Adm: /access add");
        host.await("[I7Bob] Server » Na tohle nemas opravneni");
        host.await("[I7Adm] Server » Pouziti: /access help");
        host.send("I7Adm: /access clear").send("I7Adm: /access list");
        host.await("[I7Adm] Access » Seznam vymazan");
        host.await("[I7Adm] Access » Seznam je prazdny");
        assertEquals("", row("users", "Access"));
    }

    @Test
    @Order(2)
    void listStatusAndHelpShowTheState() throws Exception {
        host.send("I7Adm: /access add I7Bob").send("I7Adm: /access add I7Dan").send("I7Adm: /access list");
        host.await("[I7Adm] Access » Seznam: i7bob, i7dan");
        host.send("I7Adm: /access status");
        assertTrue(host.await("[I7Adm]  × Udrzba: OFF").contains("[I7Adm] Access » Server i7acc\n[I7Adm]  × Whitelist: OFF"));
        host.send("I7Adm: /access");
        host.await("[I7Adm]  × /access toggle <wl/maint> [on/off]");
    }

    @Test
    @Order(3)
    void toggleSwitchesOneModeAndTheOtherOff() throws Exception {
        host.send("I7Adm: /access toggle wl on");
        host.await("[I7Adm] Access » Whitelist zapnut");
        assertEquals("1 0", row("whitelist, maintenance", "DataServer"));
        host.send("I7Adm: /access toggle maint");
        host.await("[I7Adm] Access » Udrzba zapnuta");
        assertEquals("0 1", row("whitelist, maintenance", "DataServer"));
        host.send("I7Adm: /access toggle main off");
        host.await("[I7Adm] Access » Udrzba vypnuta");
        assertEquals("0 0", row("whitelist, maintenance", "DataServer"));
        host.send("I7Adm: /access toggle nonsense").send("I7Adm: /access status");
        assertFalse(host.await("Udrzba: OFF").contains("zapnut"));
    }

    @Test
    @Order(4)
    void loginChecksKeepUnlistedPlayersOut() throws Exception {
        host.send("I7Adm: /access toggle wl on").send("join I7Eve");
        host.await("[I7Adm] Access » i7eve se pokusil pripojit bez whitelistu");
        host.await("[I7Eve] Nejsi na whitelistu");
        // The bypass permission (an operator holds it) lets an unlisted player in, as the list does.
        host.send("op I7Fox").send("join I7Fox").send("quit I7Bob").send("join I7Bob");
        host.await("I7Fox[/127.0.0.1] logged in");
        host.await("I7Bob[/127.0.0.1] logged in");

        // Maintenance has no bypass: only the list lets players in.
        host.send("I7Adm: /access toggle maint on").send("join I7Gus").send("op I7Gus").send("join I7Gus");
        host.await("[I7Adm] Access » i7gus se pokusil pripojit behem udrzby");
        host.await("[I7Gus] Na serveru probiha udrzba");
        host.await("[I7Gus] Na serveru probiha udrzba");
        host.send("join I7Dan");
        host.await("I7Dan[/127.0.0.1] logged in");
        host.send("I7Adm: /access toggle maint off");
        host.await("Udrzba vypnuta");
    }

    @Test
    @Order(5)
    void vanillaWhitelistIsRefused() throws Exception {
        host.send("I7Adm: /whitelist on");
        host.await("[I7Adm] Access » Pouzij wl nebo maint");
        host.send("minecraft:whitelist add I7Eve");
        String seen = host.await("Access » Pouzij wl nebo maint");
        assertFalse(seen.contains("issued server command"), seen);
    }
}
