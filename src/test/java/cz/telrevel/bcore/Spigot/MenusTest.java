/*
 * Starts one Core host named i9menu with an op and a non-op player, then drives the /emoji and
 * /invsee menus with console lines and waits for the expected output through await. cleanUp runs
 * both before start and after all tests, so rows a previous run left for these nicks and this
 * server are deleted first.
 */
package cz.telrevel.bcore.Spigot;

import cz.telrevel.bcore.Host;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The /emoji and /invsee menus on server "i9menu"; I9Mia is an op, I9Max is not.
 */
class MenusTest {

    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        // host is still null here, so only the database rows are cleared.
        cleanUp();
        CoreTest.config(dir, "ServerName: lobby", "ServerName: i9menu");
        host = Host.start(CoreTest.MAIN, dir);
        host.send("op I9Mia").send("join I9Mia").send("join I9Max");
        // Tests send commands only once Core reports it is enabled.
        host.await(CoreTest.ENABLED);
    }

    @AfterAll
    static void cleanUp() throws Exception {
        if (host != null) host.close();
        try (Connection db = CoreTest.db(); Statement st = db.createStatement()) {
            st.executeUpdate("DELETE FROM core.DataPlayer WHERE nick IN ('I9Mia', 'I9Max')");
            st.executeUpdate("DELETE FROM core.DataServer WHERE server = 'i9menu'");
            st.executeUpdate("DROP TABLE IF EXISTS core.Votes_i9menu");
        }
    }

    @Test
    void emojiMenuListsTheEmojisAndKeepsThem() throws Exception {
        // Clicking slot 0 and viewing again checks the menu keeps its items instead of handing one
        // out.
        host.send("I9Max: /emoji").send("click I9Max 0").send("view I9Max");
        String menu = host.await("[I9Max] 1: ");
        assertTrue(menu.contains("[I9Max] view Emoji\n[I9Max] 0: PAPER x1 Emoji |   » Zkratka: <3 |   » Vzhled: ❤\n"), menu);
        assertFalse(menu.contains("took"), menu);
        // The line right after slot 0 must be slot 1, the shrug emoji.
        assertTrue(host.await("\n").equals("PAPER x1 Emoji |   » Zkratka: shrug |   » Vzhled: ¯\\_(ツ)_/¯\n"));
    }

    @Test
    void invseeShowsTheTargetsInventoryLiveAndReadOnly() throws Exception {
        // No argument, an offline name and a non-op caller each get their own refusal, awaited in
        // order.
        host.send("I9Mia: /invsee").send("I9Mia: /invsee I9Nobody").send("I9Max: /invsee I9Mia");
        host.await("[I9Mia] Server » Pouziti: /invsee <player>");
        host.await("[I9Mia] Server » Hrac neni online");
        host.await("[I9Max] Server » Na tohle nemas opravneni");
        host.send("I9Mia: /invsee I9Max");
        host.await("[I9Mia] Server » Otevren inventar hrace I9Max");
        host.send("give I9Max diamond 3");
        host.await("Gave 3 [DIAMOND] to I9Max");
        // Lets the open view refresh after the give, since the menu was opened before the diamonds
        // existed.
        Thread.sleep(300);
        host.send("view I9Mia").send("click I9Mia 0").send("view I9Mia");
        // Diamonds shown after the give prove the view is live; still x3 after the click proves it
        // is read-only.
        String view = host.await("[I9Mia] view Inventar I9Max\n[I9Mia] 0: DIAMOND x3\n[I9Mia] view Inventar I9Max\n[I9Mia] 0: DIAMOND x3\n");
        assertFalse(view.contains("took"), view);
        // Closed by another view, it is no longer refreshed.
        host.send("I9Mia: /emoji");
        // Gives the server time to close the inventory view before the emoji menu is checked.
        Thread.sleep(300);
        host.send("view I9Mia");
        host.await("[I9Mia] view Emoji\n[I9Mia] 0: PAPER");
    }
}
