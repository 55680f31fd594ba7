/*
 * Seeds a TryMe table in the server's SQLite ot.db and, in the shared MySQL database, an authme
 * table with I9Pia registered plus I9Pia's premium row, before starting Core as i9papi with
 * PlaceholderAPI and the plug-ins the expansion reads. Each test resolves a whole placeholder
 * string through TokensTest.papi and compares the full result, so the order and separators in the
 * string matter. cleanUp runs before start too, clearing rows a previous run left.
 */
package cz.telrevel.bcore.Spigot;

import cz.telrevel.bcore.Host;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cz.telrevel.bcore.Spigot.TokensTest.papi;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The "basic" PlaceholderAPI expansion on server "i9papi", with the plug-ins it reads from; I9Pia has premium on, is
 * registered with AuthMe and goes AFK after a second.
 */
class PlaceholdersTest {

    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        cleanUp();
        // toStatus goes from 300 to 1 so the AFK wait in the first test ends quickly.
        CoreTest.config(dir, "ServerName: lobby", "ServerName: i9papi", "toStatus: 300", "toStatus: 1");
        try (Connection ot = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("plugins/bCore/ot.db")); Statement st = ot.createStatement();
             Connection db = CoreTest.db(); Statement auth = db.createStatement()) {
            // Created before start so the expansion finds it; 12345 is expected back grouped as
            // "12,345".
            st.executeUpdate("CREATE TABLE Tryme(name VARCHAR(16) PRIMARY KEY, answers BIGINT NULL)");
            st.executeUpdate("INSERT INTO Tryme VALUES ('I9Quiz', 12345)");
            auth.executeUpdate("CREATE DATABASE IF NOT EXISTS authme");
            // IF NOT EXISTS because the authme database outlives the test; cleanUp deletes only
            // I9Pia's row.
            auth.executeUpdate("CREATE TABLE IF NOT EXISTS authme.authme (id MEDIUMINT UNSIGNED AUTO_INCREMENT PRIMARY KEY, username VARCHAR(255) NOT NULL UNIQUE,"
                    + " realname VARCHAR(255) NOT NULL, password VARCHAR(255) NOT NULL, ip VARCHAR(40), lastlogin BIGINT, regdate BIGINT NOT NULL DEFAULT 0,"
                    + " regip VARCHAR(40), email VARCHAR(255), isLogged SMALLINT NOT NULL DEFAULT 0)");
            // isLogged defaults to 0, which is why %basic_authme_islogged% is expected as false.
            auth.executeUpdate("INSERT INTO authme.authme(username, realname, password) VALUES ('i9pia', 'I9Pia', 'x')");
            // premium 1 makes %basic_player_toggledpremium% read true for I9Pia.
            auth.executeUpdate("INSERT INTO core.DataPlayer(nick, premium) VALUES ('I9Pia', 1)");
        }
        host = Host.start(CoreTest.MAIN, dir, "spigot.plugins=PlaceholderAPI,Vault,CMI,TryMe,WildStacker,FastCraft,AuthMe");
        host.send("op I9Pia").send("join I9Pia").send("join I9Pat");
        host.await(CoreTest.ENABLED);
        // Waits until both players' data is loaded, so the tests see stored values and not the
        // pre-load defaults checked for I9Pet.
        TokensTest.loaded(host, "I9Pia");
        TokensTest.loaded(host, "I9Pat");
    }

    @AfterAll
    static void cleanUp() throws Exception {
        if (host != null) host.close();
        try (Connection db = CoreTest.db(); Statement st = db.createStatement()) {
            st.executeUpdate("DELETE FROM core.DataPlayer WHERE nick IN ('I9Pia', 'I9Pat', 'I9Pet')");
            st.executeUpdate("DELETE FROM core.DataServer WHERE server = 'i9papi'");
            st.executeUpdate("DROP TABLE IF EXISTS core.Votes_i9papi");
            st.executeUpdate("DELETE FROM authme.authme WHERE username = 'i9pia'");
        }
    }

    @Test
    void expansionAnswersForAPlayerAndWaitsWithoutOne() throws Exception {
        // With "-" there is no player, and the expansion answers with its loading text.
        assertEquals("Nacitani..", papi(host, "-", "%basic_tokens%"));
        // %basic_nothing% is unknown and comes back unchanged, which pins down the end of the
        // string.
        assertEquals("0|0.1|0.1|SURVIVAL|1|1|true|false||2|%xiferp_tluav% |%basic_nothing%", papi(host, "I9Pat", "%basic_player_enderchest%|%basic_player_flyspeed%|"
                + "%basic_player_walkspeed%|%basic_player_gamemode%|%basic_player_flyspeedint%|%basic_player_walkspeedint%|%basic_player_toggledchat%|"
                + "%basic_player_toggledpremium%|%basic_tabspacer%|%basic_server_players%|%basic_player_flippedprefix%|%basic_nothing%"));
        assertEquals("true| ", papi(host, "I9Pia", "%basic_player_toggledpremium%|%basic_tabspacer%"));
        // Just after joining, before the player's data has loaded.
        host.send("join I9Pet");
        // I9Pet's data is not loaded yet, so the tab spacer is empty and premium reads false even
        // before the AFK wait below.
        assertEquals("|false", papi(host, "I9Pet", "%basic_tabspacer%|%basic_player_toggledpremium%"));
        host.await("I9Pia je AFK");
        assertEquals("&7[AFK]", papi(host, "I9Pia", "%basic_afk%"));
    }

    @Test
    void otherPluginsAnswerThroughIt() throws Exception {
        assertEquals("false false false false NONE", papi(host, "I9Pia", "%basic_cmi_toggledpay% %basic_cmi_toggledteleport% "
                + "%basic_cmi_toggledsignshiftedit% %basic_cmi_toggledglow% %basic_cmi_toggledglowcolor%"));
        // I9Pia has no TryMe row and gets 0, while the top entry is I9Quiz with 12,345; AuthMe
        // reports registered true and logged in false.
        assertEquals("0 12,345 I9Quiz false true true false", papi(host, "I9Pia", "%basic_tryme_answers% %basic_tryme_total_value_1% "
                + "%basic_tryme_total_name_1% %basic_wildstacker_itemnames% %basic_fastcraft_enabled% %basic_authme_isregistred% %basic_authme_islogged%"));
    }
}
