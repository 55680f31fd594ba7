/*
 * Runs a server whose Discord bot talks to an in-process Discord service driven by "discord ..."
 * console lines, and whose webhook points at a local HttpServer that stores every POST body in
 * posts. start() seeds a link code, one linked account and LuckPerms group rows, builds the
 * guild's roles, channels and members, and only then waits for the plugin to enable. The tests
 * share state and must run in order: I8... rather i10Carl is linked in test 2 and unlinked in test
 * 3, i10Alice is unlinked in test 5, and test 7 closes the host and nulls it so cleanUp skips it.
 * Each database helper opens its own connection per call.
 */
package cz.telrevel.bcore.Spigot;

import com.sun.net.httpserver.HttpServer;

import cz.telrevel.bcore.Host;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.luckperms.standin.LuckPermsStandIn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Core's Discord linker (prefix "!") and webhook, on server "i10dc", with the in-memory Discord service: guild
 * roles Verify 100, VIP 101, Rank Admin 102 / Hrac 103 (synced), Tmp 104 and the fixed moderator role; link channel
 * 200, info channel, general 202. Alice (11) is linked as i10Alice, Carl (12) is not, Owner is the fixed admin user.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DiscordTest {

    /**
     * Guild, owner user, moderator role and info channel ids are used both in the service setup
     * lines and in the config, and INFO also appears in the bot's mention text in test 3.
     */
    static final String G = "316544770761687041", OWNER = "382181023925927946", MOD = "686669566784700541", INFO = "808366647416455228";

    @TempDir
    static Path dir;
    static Host host;
    static HttpServer hook;
    /**
     * A copy-on-write list, because the HttpServer handler thread appends while the test thread
     * reads.
     */
    static final List<String> posts = new CopyOnWriteArrayList<>();

    static String uuid(String name) {
        // The offline-mode player UUID: a name-based UUID of "OfflinePlayer:" plus the name in
        // UTF-8, so the permission rows belong to those players.
        return java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    static void sql(String... statements) throws Exception {
        try (Connection db = CoreTest.db(); Statement st = db.createStatement()) {
            for (String s : statements) st.executeUpdate(s);
        }
    }

    static String one(String query) throws Exception {
        try (Connection db = CoreTest.db(); ResultSet rs = db.createStatement().executeQuery(query)) {
            // Returns the first column of the first row as a String, or null when no row matches,
            // so counts compare as text such as "3".
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Waits up to 10 s until the query's first value is the expected one (null: no row). */
    static void row(String expected, String query) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!java.util.Objects.equals(expected, one(query)) && System.currentTimeMillis() < end) Thread.sleep(200);
        assertEquals(expected, one(query), query);
    }

    /** Waits until the whole output holds every text, in any order. */
    static void eventually(Host host, String... texts) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Checks the whole output each time, so text printed before the call also counts; fails
        // after 30 s and lists the texts it was waiting for.
        while (!List.of(texts).stream().allMatch(host.output()::contains)) {
            if (System.currentTimeMillis() > end) fail("missing one of " + List.of(texts) + " in:\n" + host.output());
            Thread.sleep(100);
        }
    }

    static void post(String channel, String user, String text) throws Exception {
        // Puts a message from the user id into the channel of guild G.
        host.send("discord post " + G + " " + channel + " " + user + " " + text);
    }

    @BeforeAll
    static void start() throws Exception {
        cleanUp();
        // Port 0 lets the system pick a free loopback port, which is read back below into the
        // webhook URL.
        hook = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        hook.createContext("/", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Status 204 with length -1 sends no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        hook.start();
        // The pairs turn on the Discord module, set token 'i10' and prefix '!' (replacing '.', the
        // prefix test 4 expects to be deleted), map the role ids and channels, and point the
        // webhook at the local server.
        CoreTest.config(dir, "ServerName: lobby", "ServerName: i10dc", "  Discord: false", "  Discord: true",
                "    Enabled: false\n    Settings:\n      Token: ''\n      Prefix: '.'", "    Enabled: true\n    Settings:\n      Token: 'i10'\n      Prefix: '!'",
                "        Verify: '0'", "        Verify: '100'\n        VIP: '101'\n        Rank:\n          Admin: '102'\n          Hrac: '103'",
                "      LinkChannel: '0'\n      InfoChannel: '0'", "      LinkChannel: '200'\n      InfoChannel: '" + INFO + "'",
                "Discord:\n  Enabled: false\n  Webhook: ''", "Discord:\n  Enabled: true\n  Webhook: 'http://127.0.0.1:" + hook.getAddress().getPort() + "/hook'");
        new LuckPermsStandIn();
        // Test 1 expects the I10OLD row gone after startup; i10Alice holds groups vip and admin,
        // i10Carl only vip.
        sql("INSERT INTO core.LinkCodes VALUES ('dc', 'I10OLD', NOW(), 'i10Old')",
                "INSERT INTO core.LinkDiscord VALUES ('i10Alice', 11, 'Alice#0011')",
                "INSERT INTO permise.luckperms_user_permissions (uuid, permission, value, server, world, expiry, contexts) VALUES "
                        + "('" + uuid("i10Alice") + "', 'group.vip', 1, 'global', 'global', 0, '{}'), ('" + uuid("i10Alice") + "', 'group.admin', 1, 'global', 'global', 0, '{}'), "
                        + "('" + uuid("i10Carl") + "', 'group.vip', 1, 'global', 'global', 0, '{}')");
        host = Host.start(CoreTest.MAIN, dir, "spigot.plugins=PlaceholderAPI,Vault,LuckPerms");
        // Alice holds roles 100, 103 and 104, Carl only 104, and the owner the moderator role; the
        // lines are sent before waiting for enable.
        for (String line : new String[]{"guild " + G, "role " + G + " 100 Verify", "role " + G + " 101 VIP", "role " + G + " 102 Admin",
                "role " + G + " 103 Hrac", "role " + G + " 104 Tmp", "role " + G + " " + MOD + " Moderator", "channel " + G + " 200",
                "channel " + G + " " + INFO, "channel " + G + " 202", "member " + G + " 11 Alice 100 103 104", "member " + G + " 12 Carl 104",
                "member " + G + " " + OWNER + " Owner " + MOD})
            host.send("discord " + line);
        host.await(CoreTest.ENABLED);
    }

    @AfterAll
    static void cleanUp() throws Exception {
        // Null checks are needed because start() calls this before anything exists, and test 7
        // leaves host null.
        if (host != null) host.close();
        if (hook != null) hook.stop(0);
        sql("DELETE FROM core.LinkCodes WHERE sender LIKE 'i10%'", "DELETE FROM core.LinkDiscord WHERE name LIKE 'i10%'",
                "DELETE FROM core.DataPlayer WHERE nick LIKE 'i10%'", "DELETE FROM core.DataServer WHERE server = 'i10dc'",
                "DELETE FROM core.DataNetwork WHERE service IN ('dc', 'ts')", "DELETE FROM core.Access WHERE server = 'i10dc'",
                "DELETE FROM permise.luckperms_user_permissions WHERE uuid IN ('" + uuid("i10Alice") + "', '" + uuid("i10Carl") + "')");
    }

    @Test
    @Order(1)
    void botStartsAndSyncsVerifiedMembersRolesWithTheirGroups() throws Exception {
        host.await("Launching discord bot..");
        // The first sync, 10 s after the start: Alice gets VIP and the first Rank role she has a group for.
        host.await("Checking.. i10Alice");
        // Alice gains VIP and Admin for her groups and loses Hrac; Carl is not linked, so he gets
        // nothing.
        eventually(host, "[discord] Alice +VIP", "[discord] Alice +Admin", "[discord] Alice -Hrac");
        assertFalse(host.output().contains("Carl +VIP"));
        assertNull(one("SELECT code FROM core.LinkCodes WHERE code = 'I10OLD'"));
        assertFalse(posts.isEmpty());
        assertTrue(posts.get(0).contains(":white_check_mark: i10dc started"), posts.toString());

        // The network counts: three guild members, and TeamSpeak (off) written as 0 once.
        row("3", "SELECT value FROM core.DataNetwork WHERE service = 'dc'");
        assertEquals("0", one("SELECT value FROM core.DataNetwork WHERE service = 'ts'"));
    }

    @Test
    @Order(2)
    void discordCommandShowsStatusAndALinkCodeThatLinksOnce() throws Exception {
        // Status alone must not create a link code; only "/discord link" does.
        host.send("join i10Carl").send("op i10Carl").send("i10Carl: /discord");
        host.await("[i10Carl] │   » Ucet nepripojen. Pouzij /discord link");
        assertNull(one("SELECT code FROM core.LinkCodes WHERE sender = 'i10Carl'"));
        host.send("i10Carl: /discord link");
        host.await("[i10Carl] │   » !link ");
        // The code is the rest of the "!link " line.
        String code = host.await("\n").trim();
        assertEquals("dc", one("SELECT service FROM core.LinkCodes WHERE sender = 'i10Carl' AND code = '" + code + "'"));

        // Wrong and expired codes, then the right one.
        post("200", "12", "!link ZZZZZ");
        host.await("tento kód jsem nenašel");
        // Dated a minute back, so the bot answers with the expired message instead of the
        // not-found one.
        sql("INSERT INTO core.LinkCodes VALUES ('dc', 'I10EXP', NOW() - INTERVAL 1 MINUTE, 'i10Carl')");
        post("200", "12", "!link I10EXP");
        host.await("tento kód již bohužel vypršel");
        post("200", "12", "!link " + code);
        host.await("[discord] Carl nick i10Carl");
        host.await("tvůj účet byl úspěšně připojen k serveru!");
        host.await("[discord] Carl +Verify");
        host.await("[discord] Carl +VIP");
        // After linking, the row stores Carl's tag, the code is deleted, and reusing it answers
        // not found.
        assertEquals("Carl#0012", one("SELECT string FROM core.LinkDiscord WHERE name = 'i10Carl' AND id = 12"));
        assertNull(one("SELECT code FROM core.LinkCodes WHERE sender = 'i10Carl'"));
        post("200", "12", "!link " + code);
        host.await("tento kód jsem nenašel");

        host.send("i10Carl: /discord");
        host.await("[i10Carl] │   » Ucet pripojen Discord ID: Carl#0012");
    }

    @Test
    @Order(3)
    void botUnlinksPingsOnlyForItsOwnerAndClearsARole() throws Exception {
        post("200", "12", "!unlink");
        host.await("tvůj účet byl úspěšně odpojen od minecraftu!");
        // Unlinking takes away the Verify and VIP roles that linking gave, and deletes the row; a
        // second unlink then reports that Carl is not verified.
        eventually(host, "[discord] Carl -Verify", "[discord] Carl -VIP");
        row(null, "SELECT id FROM core.LinkDiscord WHERE name = 'i10Carl'");
        post("200", "12", "!unlink");
        host.await("nejsi verifikován! Pro verifikaci si přečti <#" + INFO + ">");

        post("202", "12", "!ping");
        post("202", "12", "!cleargroup 104");
        post("202", OWNER, "!ping");
        String seen = host.await("[discord #202] Bot: Pong!");
        // "Bot: Pong!" is 10 characters, so the substring is all output before the reply; no
        // earlier bot line means Carl's ping and cleargroup in channel 202 got no answer.
        assertFalse(seen.substring(0, seen.length() - 10).contains("] Bot: "), seen);
        post("202", OWNER, "!cleargroup 104");
        // Two users, because only Alice and Carl hold role 104.
        host.await("jsem odstranil 2 uživatelu ze skupiny \"Tmp\" [104]");
        eventually(host, "[discord] Alice -Tmp", "[discord] Carl -Tmp");
    }

    @Test
    @Order(4)
    void linkChannelKeepsOnlyCommands() throws Exception {
        post("200", "12", "hello");
        // In link channel 200, plain text and the old '.' prefix are deleted, while text in 202
        // and a '!link' without a code are kept and answered.
        host.await("[discord #200] deleted Carl: hello");
        post("200", "12", ".link ABCDE");
        host.await("[discord #200] deleted Carl: .link ABCDE");
        post("202", "12", "hi");
        post("200", "12", "!link");
        host.await("musíš zadat kód");
        assertFalse(host.output().contains("deleted Carl: hi"));
        assertFalse(host.output().contains("deleted Carl: !link"));
    }

    @Test
    @Order(5)
    void staffUnlinkDeletesTheRowAndEveryServerStripsTheRoles() throws Exception {
        host.send("i10Carl: /discord unlink");
        // Without a name the command only prints the info line; a name with no link is refused.
        host.await("[i10Carl] │ Discord lze unlinknout prikazem !unlink na");
        host.send("i10Carl: /discord unlink i10Nobody");
        host.await("[i10Carl] Server » Tento hrac nema propojen discord ucet.");
        host.send("i10Carl: /dc unlink i10Alice");
        host.await("[i10Carl] Server » Zrusil jsi dc propojeni hraci i10Alice.");
        // Unlinking Alice from the game strips all three roles she held and deletes her row.
        eventually(host, "[discord] Alice -Verify", "[discord] Alice -VIP", "[discord] Alice -Admin");
        row(null, "SELECT id FROM core.LinkDiscord WHERE name = 'i10Alice'");

        // A member who left the guild is passed over, and Core still hears its channel.
        sql("INSERT INTO core.LinkDiscord VALUES ('i10Gone', 19, 'Gone#0019')");
        host.send("i10Carl: /dc unlink i10Gone");
        host.await("[i10Carl] Server » Zrusil jsi dc propojeni hraci i10Gone.");
        CoreTest.stillHearsRedis(host, "i10Carl");
    }


    @Test
    @Order(6)
    void webhookGetsChatJoinAndQuit() throws Exception {
        host.send("i10Carl: hello there").send("quit i10Carl");
        long end = System.currentTimeMillis() + 10000;
        while (posts.size() < 4 && System.currentTimeMillis() < end) Thread.sleep(100);
        // Join and quit posts are compared as whole JSON bodies, chat only by content.
        assertTrue(posts.contains("{ \"content\": \":inbox_tray: i10Carl\" }"), posts.toString());
        assertTrue(posts.stream().anyMatch(p -> p.contains("i10Carl") && p.contains("hello there")), posts.toString());
        assertTrue(posts.contains("{ \"content\": \":outbox_tray: i10Carl\" }"), posts.toString());
    }

    @Test
    @Order(7)
    void reloadStopsTheBotAndStopPostsToTheWebhook() throws Exception {
        host.send("core reload");
        host.await("[bCore] Reloaded!");
        post("202", OWNER, "!ping");
        // The "done" line is used as a marker; once it shows, the ping before it has been handled.
        host.send("discord post " + G + " 202 " + OWNER + " done");
        host.await("Owner: done");
        // Splitting with limit -1 keeps trailing empty parts, so pieces minus one counts the
        // replies: only the one from test 3.
        assertEquals(1, host.output().split("Bot: Pong!", -1).length - 1);
        host.close();
        // Closing the host sends the stopped post last.
        assertTrue(posts.get(posts.size() - 1).contains(":x: i10dc stopped"), posts.toString());
        assertFalse(host.output().contains("Exception"), host.output());
        // Nulled so cleanUp does not close it again.
        host = null;
    }
}
