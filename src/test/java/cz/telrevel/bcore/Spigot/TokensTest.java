/*
 * Integration tests for /token, token messages between servers over Redis, and the token shop GUI.
 * They run on one Spigot host whose config renames the server to i9tok and colours the shop title.
 * The helpers read values through the console papi command and poll both that and the database,
 * because Core applies changes and writes rows off the main thread. The ordered tests share
 * balances: I9Bob ends test 1 at 1520, and I9Ann is set to 777 and then to 15 for the shop.
 * VoteTest reuses papi, loaded and assertRows.
 */
package cz.telrevel.bcore.Spigot;

import cz.telrevel.bcore.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

import static org.junit.jupiter.api.Assertions.*;

/**
 * /token and the token shop on server "i9tok", with the shop's title in colour; I9Ann and I9Bob are ops.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TokensTest {

    @TempDir
    static Path dir;
    static Host host;

    /** The text with its placeholders filled for the player. */
    static String papi(Host host, String name, String text) throws Exception {
        // The host echoes "papi <name>: " followed by the result. Awaiting the echo and then the
        // line end isolates the result, and the trailing newline is cut, so "1,520\n" becomes
        // "1,520".
        host.send("papi " + name + " " + text);
        host.await("papi " + name + ": ");
        String line = host.await("\n");
        return line.substring(0, line.length() - 1);
    }

    /** Waits until the player's data is loaded, as %basic_tokens% tells. */
    static void loaded(Host host, String name) throws Exception {
        while (papi(host, name, "%basic_tokens%").startsWith("Nacitani")) Thread.sleep(50);
    }

    /** Waits until the player's balance, as Core holds it, is the given one. */
    static void balance(String name, String tokens) throws Exception {
        // Polls for up to 10 s, then reads once more so a failure reports the last value seen.
        long end = System.currentTimeMillis() + 10000;
        while (!papi(host, name, "%basic_tokens%").equals(tokens) && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(tokens, papi(host, name, "%basic_tokens%"));
    }

    /**
     * Joins the columns of each row with '|' and ends every row with '\n'. An empty result gives
     * "", and a SQL NULL is appended as "null", so the expected strings in assertRows follow the
     * same layout.
     */
    static String query(String sql) throws Exception {
        try (Connection db = CoreTest.db(); ResultSet rs = db.createStatement().executeQuery(sql)) {
            StringBuilder rows = new StringBuilder();
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) rows.append(i > 1 ? "|" : "").append(rs.getString(i));
                rows.append('\n');
            }
            return rows.toString();
        }
    }

    /** Asserts the rows the query gives, waiting a while for Core's writes off the main thread. */
    static void assertRows(String expected, String sql) throws Exception {
        // Waits up to 5 s, then queries once more so the assertion shows the last result.
        long end = System.currentTimeMillis() + 5000;
        while (!expected.equals(query(sql)) && System.currentTimeMillis() < end) Thread.sleep(100);
        assertEquals(expected, query(sql));
    }

    @BeforeAll
    static void start() throws Exception {
        cleanUp();
        // The shop title gains the &6 colour code. Test 3 still expects "view Token Shop", without
        // the code.
        CoreTest.config(dir, "ServerName: lobby", "ServerName: i9tok", "Title: 'Token Shop'", "Title: '&6Token Shop'");
        host = Host.start(CoreTest.MAIN, dir);
        // Both players are opped and joined before the enable wait, and loaded then waits until
        // their data has been read.
        host.send("op I9Ann").send("op I9Bob").send("join I9Ann").send("join I9Bob");
        host.await(CoreTest.ENABLED);
        loaded(host, "I9Ann");
        loaded(host, "I9Bob");
    }

    @AfterAll
    static void cleanUp() throws Exception {
        if (host != null) host.close();
        try (Connection db = CoreTest.db(); Statement st = db.createStatement()) {
            st.executeUpdate("DELETE FROM core.DataPlayer WHERE nick IN ('I9Ann', 'I9Bob')");
            st.executeUpdate("DELETE FROM core.LogToken WHERE server = 'i9tok'");
            st.executeUpdate("DELETE FROM core.DataServer WHERE server = 'i9tok'");
            // The vote table for this server is dropped here as well.
            st.executeUpdate("DROP TABLE IF EXISTS core.Votes_i9tok");
        }
    }

    @Test
    @Order(1)
    void tokenCommandsChangeTheBalanceLogItAndTellBothSides() throws Exception {
        // The subscriber thread adds while the test thread reads, hence a concurrent list.
        List<String> sent = new CopyOnWriteArrayList<>();
        JedisPubSub listener = new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) { sent.add(message); }
        };
        // jedis.subscribe blocks until listener.unsubscribe, so it runs on its own thread, and
        // that call near the end of the test lets the thread finish.
        Thread subscriber = new Thread(() -> {
            try (Jedis jedis = new Jedis("localhost", 6379)) { jedis.subscribe(listener, "BasicCore-Spigot"); }
        });
        subscriber.start();

        host.send("I9Ann: /token set I9Bob 1500");
        host.await("[I9Bob] Token » Nastaveno 1500 tokenu");
        host.await("[I9Ann] Token » I9Bob nastaveno 1500 tokenu, ma 1500");
        balance("I9Bob", "1500");
        // Sent from the console, so the confirmation below has no player prefix and the log row
        // names CONSOLE.
        host.send("token add I9Bob 25");
        host.await("[I9Bob] Token » Pridano 25 tokenu");
        host.await("Token » I9Bob pridano 25 tokenu, ma 1525");
        balance("I9Bob", "1525");
        host.send("I9Ann: /token remove I9Bob 5");
        host.await("[I9Ann] Token » I9Bob odebrano 5 tokenu, ma 1520");
        balance("I9Bob", "1520");
        // "abc" fails as a number and -1 is refused as negative, and both leave the balance at
        // 1520.
        host.send("I9Ann: /token add I9Bob abc").send("I9Ann: /token set I9Bob -1");
        host.await("[I9Ann] Token » Spatne cislo");
        host.await("[I9Ann] Token » Pocet nesmi byt zaporny");
        host.send("I9Bob: /token").send("I9Bob: /token balance I9Ann").send("I9Bob: /token help");
        // The balance message and %basic_tokens_formatted% group thousands with a comma, while
        // %basic_tokens% gives 1520.
        host.await("[I9Bob] Token » Mas 1,520 tokenu");
        host.await("[I9Bob] Token » I9Ann ma 0 tokenu");
        host.await("[I9Bob]  × /token add/remove/set <hrac> <pocet>");
        assertEquals("1,520", papi(host, "I9Bob", "%basic_tokens_formatted%"));
        assertRows("1520\n", "SELECT tokens FROM core.DataPlayer WHERE nick = 'I9Bob'");
        assertRows("I9Ann|I9Bob|SET|1500|1500\nCONSOLE|I9Bob|ADD|25|1525\nI9Ann|I9Bob|REMOVE|5|1520\n", "SELECT autor, target, method, number, new_number FROM core.LogToken WHERE server = 'i9tok' ORDER BY id");

        // A player on no server here is told through the other servers.
        host.send("token add I9Cid 5");
        host.await("Token » I9Cid pridano 5 tokenu, ma 5");
        long end = System.currentTimeMillis() + 5000;
        while (!sent.contains("token=:=I9Cid=:=&a&lToken &8&l» &7Pridano &e5 &7tokenu") && System.currentTimeMillis() < end) Thread.sleep(50);
        listener.unsubscribe();
        assertTrue(sent.contains("token=:=I9Cid=:=&a&lToken &8&l» &7Pridano &e5 &7tokenu"), sent.toString());
    }

    @Test
    @Order(2)
    void tokenMessageFromAnotherServerReloadsTheBalance() throws Exception {
        try (Connection db = CoreTest.db(); Statement st = db.createStatement(); Jedis jedis = new Jedis("localhost", 6379)) {
            st.executeUpdate("UPDATE core.DataPlayer SET tokens = 777 WHERE nick = 'I9Ann'");
            // The "null" text must not be shown to I9Ann, yet the message after it is. The balance
            // of 777 comes from the database row updated just above.
            jedis.publish("BasicCore-Spigot", "token=:=I9Ann=:=null");
            jedis.publish("BasicCore-Spigot", "token=:=I9Ann=:=&aDarek od lobby");
        }
        assertFalse(host.await("[I9Ann] Darek od lobby").contains("[I9Ann] null"));
        balance("I9Ann", "777");
    }

    @Test
    @Order(3)
    void shopSellsThroughItsViewsWithCooldownConfirmationAndChecks() throws Exception {
        // With 15 tokens, one 10-token diamond can be bought and leaves 5, which covers neither a
        // second diamond nor the 50-token sword.
        host.send("token set I9Ann 15");
        balance("I9Ann", "15");
        host.send("I9Ann: /token shop").send("view I9Ann");
        String shop = host.await("[I9Ann] 26: ");
        assertTrue(shop.contains("[I9Ann] view Token Shop\n[I9Ann] 0: BLACK_STAINED_GLASS_PANE x1 \n"), shop);
        assertTrue(shop.contains("[I9Ann] 11: DIAMOND x1 Diamant | Jeden diamant |  | Cena: 10 tokenu\n"
                + "[I9Ann] 15: CHEST x1 Vybava | Otevri kategorii\n"));
        assertTrue(shop.contains("[I9Ann] 22: BOOK x1 Napoveda | Tokeny ziskas hlasovanim\n"));

        // A pane stays put; the diamond asks for confirmation, then is bought.
        host.send("click I9Ann 0").send("click I9Ann 11").send("view I9Ann");
        String confirm = host.await("[I9Ann] 44: ");
        assertFalse(confirm.contains("took"), confirm);
        assertTrue(confirm.contains("[I9Ann] view Potvrzeni nakupu\n"));
        assertTrue(confirm.contains("[I9Ann] 19: DIAMOND x1 Diamant | Jeden diamant |  | Cena: 10 tokenu\n"
                + "[I9Ann] 22: PLAYER_HEAD x1 Zpet | Zpet do obchodu\n[I9Ann] 24: PLAYER_HEAD x1 Potvrdit | Klikni pro nakup\n"));
        host.send("click I9Ann 24").send("view I9Ann");
        String bought = host.await("[I9Ann] view Crafting");
        assertTrue(bought.contains("[I9Ann] Token » Odebrano 10 tokenu\nGave 1 [DIAMOND] to I9Ann\n[I9Ann] Token » Koupil jsi diamant\n"), bought);
        // new_number 5 is 15 minus the price of 10.
        assertRows("TokenShop|Diamant|REMOVE|10|5\n", "SELECT autor, string, method, number, new_number FROM core.LogToken "
                + "WHERE server = 'i9tok' AND autor = 'TokenShop'");

        // The category opens, a click within a second waits, the category returns, and a confirmation needs the tokens.
        Thread.sleep(1100);
        host.send("I9Ann: /token shop").send("click I9Ann 15").send("click I9Ann 13").send("view I9Ann");
        // Within the same millisecond the wait reads 1.0.
        host.await("[I9Ann] Server » Musis pockat ");
        String category = host.await("[I9Ann] 26: ");
        assertTrue(category.contains("[I9Ann] view Vybava\n"), category);
        assertTrue(category.contains("[I9Ann] 13: DIAMOND_SWORD x1 Diamantovy mec | Ostry mec |  | Cena: 50 tokenu\n[I9Ann] 18: ARROW x1 Zpet\n"));
        host.send("click I9Ann 18").send("view I9Ann");
        host.await("[I9Ann] view Token Shop");
        // Still 5, because the sword was never bought.
        balance("I9Ann", "5");
        Thread.sleep(1100);
        // A shift-click in the player's own inventory leaves the diamond there.
        host.send("click I9Ann 11").send("click I9Ann 45 shift").send("click I9Ann 24").send("click I9Ann 22").send("view I9Ann");
        assertFalse(host.await("[I9Ann] Token » Nemas dost tokenu").contains("moved"));
        host.await("[I9Ann] view Token Shop");

        // A full inventory is refused before anything else.
        host.send("give I9Bob diamond_sword 36").send("I9Bob: /token shop").send("click I9Bob 11");
        host.await("[I9Bob] sound BLOCK_ANVIL_PLACE\n[I9Bob] Token » Nemas misto v inventari");
    }

    @Test
    @Order(4)
    void withoutBalanceTheBareCommandShowsHelp() throws Exception {
        Path config = dir.resolve("plugins/bCore/config.yml");
        // With Balance off, the bare /token that showed the balance in test 1 shows the help
        // instead.
        Files.writeString(config, Files.readString(config).replace("Balance: true", "Balance: false"));
        host.send("core reload");
        host.await("Plugin znovu nacten za");
        host.send("I9Bob: /token");
        host.await("[I9Bob]  × /token add/remove/set <hrac> <pocet>");
    }
}
