/*
 * Seeds the server's SQLite ot.db with playtime, rewards, XP, island-level and likes tables and
 * writes signs.yml, then starts Core as i9stat with 3 ms ticks so its timed jobs run quickly. rows
 * reads ot.db again on every poll to see what Core has written. The tests share one host and run
 * in @Order, each relying on the state the earlier ones leave, such as the rewards paid, the
 * reload and quit, and the op given in the sign test.
 */
package cz.telrevel.bcore.Spigot;

import cz.telrevel.bcore.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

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
 * Playtime, statistics, signs and the XP top on server "i9stat", whose ticks last 3 ms. I9Sam (op) has played 5 hours and
 * already has the reward "11h"; I9Tom is new.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StatsTest {

    @TempDir
    static Path dir;
    static Host host;

    /** The rows of the server's SQLite table, "name|value" each, waiting a while for them to hold expected. */
    static String rows(String table, String expected) throws Exception {
        // Polls for up to 20 seconds, every 100 ms.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            StringBuilder rows = new StringBuilder();
            // A new connection on each poll so every read sees what Core has committed since the
            // last one.
            try (Connection ot = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("plugins/bCore/ot.db"));
                 ResultSet rs = ot.createStatement().executeQuery("SELECT * FROM " + table + " ORDER BY name")) {
                while (rs.next()) {
                    // Columns joined by "|", e.g. a row I9Sam, 2, 5, 1 becomes "I9Sam|2|5|1".
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) rows.append(i > 1 ? "|" : "").append(rs.getString(i));
                    rows.append('\n');
                }
            }
            // Returns the last snapshot on timeout as well, so the caller's assertion prints the
            // rows it saw.
            if (rows.toString().contains(expected) || System.currentTimeMillis() > end) return rows.toString();
            Thread.sleep(100);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        cleanUp();
        // The one-hour reward is replaced by 11h and 1h with Time 1, so any player with playtime
        // earns both at once; I9Sam already holds 11h and can only get 1h.
        CoreTest.config(dir, "ServerName: lobby", "ServerName: i9stat", "    hodina:\n      Time: 3600000\n      Commands:\n      - 'say {0} hraje uz hodinu'",
                "    11h:\n      Time: 1\n      Commands:\n      - 'token add {0} 11'\n    1h:\n      Time: 1\n      Commands:\n      - 'token add {0} 1'");
        // The sign order 8, 0, 4 matters: the sign test expects 0/65/3 moved to the end.
        Files.writeString(dir.resolve("plugins/bCore/signs.yml"), "Signs:\n  world:\n  - world/8/65/3\n  - world/0/65/3\n  - world/4/65/3\n");
        try (Connection ot = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("plugins/bCore/ot.db")); Statement st = ot.createStatement()) {
            st.executeUpdate("CREATE TABLE OnlineTime(name VARCHAR(16) PRIMARY KEY, time BIGINT NULL)");
            // 18000000 ms is 5 hours and 7260000 ms is 2 hours 1 minute, the values /sot and the
            // playtime placeholders must print.
            st.executeUpdate("INSERT INTO OnlineTime VALUES ('I9Sam', 18000000), ('I9Old', 7260000)");
            st.executeUpdate("CREATE TABLE Rewards(name VARCHAR(16) PRIMARY KEY, rewards TEXT NULL)");
            st.executeUpdate("INSERT INTO Rewards VALUES ('I9Sam', '11h')");
            st.executeUpdate("CREATE TABLE XP(name VARCHAR(16) PRIMARY KEY, xp INT NULL)");
            // xp is 100 - i, so I9P1 has 99 down to I9P20 with 80, and the first page of ten ends
            // with I9P10 at 90.
            for (int i = 1; i <= 20; i++) st.executeUpdate("INSERT INTO XP VALUES ('I9P" + i + "', " + (100 - i) + ")");
            st.executeUpdate("CREATE TABLE Superior(name VARCHAR(16) PRIMARY KEY, level BIGINT NULL)");
            st.executeUpdate("INSERT INTO Superior VALUES ('I9Isle', 42)");
            st.executeUpdate("CREATE TABLE Likes(name VARCHAR(16) PRIMARY KEY, likes INT NULL)");
            st.executeUpdate("INSERT INTO Likes VALUES ('I9Plot', 7)");
        }
        host = Host.start(CoreTest.MAIN, dir, "spigot.tick=3");
        // Two CMI wall signs with an armour stand behind each, ready before the first round of heads; the first names no head.
        // A standing sign, registered before them, has no block behind it.
        host.send("op I9Sam").send("join I9Sam").send("join I9Tom")
                .send("stat I9Sam MINE_BLOCK:STONE 5").send("stat I9Sam DEATHS 2").send("stat I9Sam PLAYER_KILLS 1").send("stat I9Tom DEATHS 3")
                .send("block 0 65 3 OAK_WALL_SIGN").send("block 4 65 3 OAK_WALL_SIGN").send("block 8 65 3 OAK_SIGN")
                .send("spawn 0.5 66 4.5 ARMOR_STAND").send("spawn 4.5 66 4.5 ARMOR_STAND")
                .send("cmisign 0 65 3 Top|hrac").send("cmisign 4 65 3 Top|hrac|%basic_player_playtime_name_1%")
                .send("cmisign 8 65 3 Top|hrac|%basic_player_playtime_name_1%");
        // The sign and stand commands are sent before waiting, so they are in place before the
        // first round of heads.
        host.await(CoreTest.ENABLED);
    }

    @AfterAll
    static void cleanUp() throws Exception {
        if (host != null) host.close();
        try (Connection db = CoreTest.db(); Statement st = db.createStatement()) {
            st.executeUpdate("DELETE FROM core.DataPlayer WHERE nick IN ('I9Sam', 'I9Tom')");
            st.executeUpdate("DELETE FROM core.LogToken WHERE server = 'i9stat'");
            st.executeUpdate("DELETE FROM core.DataServer WHERE server = 'i9stat'");
            st.executeUpdate("DROP TABLE IF EXISTS core.Votes_i9stat");
        }
    }

    @Test
    @Order(1)
    void armourStandsBehindSignsGetTheHeadTheSignNames() throws Exception {
        String entities;
        // Each pass reads the listing up to the second stand and the rest of its line, repeating
        // for up to 10 s until a helmet appears.
        long end = System.currentTimeMillis() + 10000;
        do {
            host.send("entities");
            entities = host.await("ARMOR_STAND at 4.5 66.0 4.5");
            entities += host.await("\n");
        } while (!entities.contains("helmet") && System.currentTimeMillis() < end);
        // The stand behind the sign that names no head ends its line right after the coordinates,
        // with no helmet.
        assertTrue(entities.contains("ARMOR_STAND at 0.5 66.0 4.5\n"), entities);
        assertTrue(entities.contains("ARMOR_STAND at 4.5 66.0 4.5 helmet PLAYER_HEAD of I9Sam\n"), entities);
    }

    @Test
    @Order(2)
    void playtimeIsSavedRewardedOnceAndShown() throws Exception {
        // With Time 1 both rewards come in the first round: I9Sam gets only 1 token because 11h is
        // already in his row, while I9Tom gets 11 and 1.
        host.await("[I9Sam] Token » Pridano 1 tokenu");
        host.await("[I9Tom] Token » Pridano 11 tokenu");
        host.await("[I9Tom] Token » Pridano 1 tokenu");
        assertFalse(host.output().contains("[I9Sam] Token » Pridano 11 tokenu"));
        assertEquals("I9Sam|11h,1h\nI9Tom|11h,1h\n", rows("Rewards", "I9Sam|11h,1h\nI9Tom|11h,1h\n"));
        // The "I9Sam|180" prefix matches a saved time of at least 18000000 ms, the 5 hours seeded.
        assertTrue(rows("OnlineTime", "I9Sam|180").contains("I9Sam|180"));

        // I9Tom is not op yet, so /sot is refused for him.
        host.send("I9Sam: /sot").send("I9Sam: /sonlinetime I9Old").send("I9Tom: /sot");
        host.await("[I9Sam] Server » Tvuj OT je: 5 hodin");
        host.await("[I9Sam] Server » OT hrace I9Old: 2 hodiny 1 minutu");
        host.await("[I9Tom] Server » Na tohle nemas opravneni");
        // The playtime top lists I9Sam at 5h, then I9Old at 2h 1m; the double space and trailing
        // space come from the separators in the query.
        assertEquals("I9Sam 5h  I9Old 2h 1m ", papi(host, "I9Tom", "%basic_player_playtime_name_1% %basic_player_playtime_time_1% "
                + "%basic_player_playtime_name_2% %basic_player_playtime_time_2%"));
        assertTrue(papi(host, "I9Sam", "%basic_player_playtime_total_formatted_long%").startsWith("5 hodin"));
    }

    @Test
    @Order(3)
    void statisticsAreStoredOnQuitOnceAfterAReloadAndForEveryoneLater() throws Exception {
        // The reload comes before the quit, so the quit's save is the first one after a reload.
        host.send("core reload");
        host.await("Plugin znovu nacten za");
        host.send("quit I9Sam");
        // 2, 5 and 1 match the DEATHS 2, STONE 5 and PLAYER_KILLS 1 statistics given to I9Sam at
        // start.
        assertTrue(rows("Stats", "I9Sam|2|5|1\n").contains("I9Sam|2|5|1\n"));
        // The sweep of every player who has played counts all blocks only past 30,000 common ones, else the common ones.
        assertEquals("I9Sam|2|5|1\nI9Tom|3|0|0\n", rows("Stats", "I9Sam|2|5|1\nI9Tom|3|0|0\n"));
        // I9Sam is second in deaths with 2 behind I9Tom's 3; the island and likes values come from
        // the seeded tables, and the unknown island_count placeholder comes back unchanged.
        assertEquals("I9Sam I9Sam 2 I9Isle 42 I9Plot 7 %basic_player_island_count_1%", papi(host, "I9Tom", "%basic_player_stats_kills_name_1% "
                + "%basic_player_stats_deaths_name_2% %basic_player_stats_deaths_value_2% %basic_player_island_name_1% %basic_player_island_level_1% "
                + "%basic_player_likes_name_1% %basic_player_likes_count_1% %basic_player_island_count_1%"));
    }

    @Test
    @Order(4)
    void signsAreRegisteredByLookingAtThem() throws Exception {
        // I9Tom needs op for /signs; the stone at 0 65 2 stands between him and the sign, so add
        // finds none.
        host.send("op I9Tom").send("block 0 65 2 STONE").send("I9Tom: /signs add");
        host.await("[I9Tom] Signs » Nedivas se na cedulku");
        // With the stone gone, remove twice and add twice give removed, not registered, added and
        // already registered in turn.
        host.send("block 0 65 2 AIR").send("I9Tom: /signs remove").send("I9Tom: /signs remove").send("I9Tom: /signs add").send("I9Tom: /signs add");
        host.await("[I9Tom] Signs » Cedule 0, 65, 3 (world) odebrana");
        host.await("[I9Tom] Signs » Cedule 0, 65, 3 (world) neni registrovana");
        host.await("[I9Tom] Signs » Cedule 0, 65, 3 (world) pridana");
        host.await("[I9Tom] Signs » Cedule 0, 65, 3 (world) je registrovana");
        // Removing and adding again moves 0/65/3 to the end of the list.
        assertTrue(Files.readString(dir.resolve("plugins/bCore/signs.yml")).endsWith("Signs:\n  world:\n  - world/8/65/3\n  - world/4/65/3\n  - world/0/65/3\n"));
    }

    @Test
    @Order(5)
    void xpTopPagesTenRows() throws Exception {
        // Pages 1 and 2, then a non-numeric page that must show page 1 again.
        host.send("I9Tom: /xptop").send("I9Tom: /xptop 2").send("I9Tom: /xptop dva");
        String first = host.await("[I9Tom] << Předchozí 1/2 Další >>");
        assertTrue(first.contains("[I9Tom] 1. I9P1 - 99 lvl\n") && first.contains("[I9Tom] 10. I9P10 - 90 lvl\n[I9Tom] <<"), first);
        String second = host.await("[I9Tom] << Předchozí 2/2 Další >>");
        assertTrue(second.contains("[I9Tom] 11. I9P11 - 89 lvl\n") && second.contains("[I9Tom] 20. I9P20 - 80 lvl\n"), second);
        assertTrue(host.await("[I9Tom] << Předchozí 1/2 Další >>").contains("[I9Tom] 1. I9P1 - 99 lvl\n"));
    }
}
