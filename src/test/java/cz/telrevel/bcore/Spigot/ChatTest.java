/*
 * Drives a server process through Host by feeding it console lines that join players, grant
 * permissions and make them chat, then waits for the lines each player receives. It checks chat
 * formatting, colour filtering, flood cutting, emoji replacement, recipient filtering and ping
 * marking. start writes this server's config, seeds player rows in the shared MySQL database and
 * joins four players. Every test shares that one host and those players, so a test that grants a
 * permission or moves a player undoes it at its end. cleanUp runs both before start and after all
 * tests, so rows left by an aborted run do not reach the next run.
 */
package cz.telrevel.bcore.Spigot;

import cz.telrevel.bcore.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Chat as ChatListener shapes it, colour codes shown (-Dspigot.colors), on server "i7chat" with per-world chat on.
 * I7Adm is an operator, I7Bob has no permission, I7Cid ignores I7Bob and does not want ping sounds, I7Dan has chat off.
 */
class ChatTest {

    @TempDir
    static Path dir;
    /**
     * Null until start creates it; cleanUp checks for that so it can also run before any host
     * exists.
     */
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        cleanUp();
        // Replacements are old/new pairs and each old text must exist in the bundled config; the
        // last pair adds one emoji entry, turning gg into a coloured phrase that the emoji and
        // format-off tests expect.
        CoreTest.config(dir, "ServerName: lobby", "ServerName: i7chat", "PerWorld: false", "PerWorld: true", "      List:\n", "      List:\n        'gg': '&agood game&r'\n");
        try (Connection db = CoreTest.db(); Statement st = db.createStatement()) {
            // Seeded before the host starts, so these values are already stored when the players
            // join.
            st.executeUpdate("INSERT INTO core.DataPlayer(nick, ignoring, pingCHP) VALUES ('I7Cid', 'I7Bob', 0)");
            st.executeUpdate("INSERT INTO core.DataPlayer(nick, toggledChat) VALUES ('I7Dan', 0)");
        }
        host = Host.start(CoreTest.MAIN, dir, "spigot.colors=true");
        host.await(CoreTest.ENABLED);
        host.send("join I7Adm").send("op I7Adm").send("join I7Bob").send("join I7Cid").send("join I7Dan");
        // I7Dan joins last, so its welcome line shows that all four joins went through.
        host.await("[I7Dan] &c&lServer &8&l» &7Vitej &eI7Dan");
        // Gives join-time loading that is not tied to the welcome line time to finish before any
        // test starts chatting.
        Thread.sleep(1000);
    }

    @AfterAll
    static void cleanUp() throws Exception {
        if (host != null) host.close();
        try (Connection db = CoreTest.db(); Statement st = db.createStatement()) {
            st.executeUpdate("DELETE FROM core.DataServer WHERE server = 'i7chat'");
            st.executeUpdate("DELETE FROM core.Access WHERE server = 'i7chat'");
            st.executeUpdate("DELETE FROM core.DataPlayer WHERE nick IN ('I7Adm', 'I7Bob', 'I7Cid', 'I7Dan', 'I7Spam')");
        }
    }

    @Test
    void formatAndColoursFollowThePermissionsAndTheBlacklist() throws Exception {
        host.send("I7Bob: &ccolored &kmagic");
        // Without the colour permission the codes are stripped, and the body keeps only the
        // format's default &7.
        host.await("[I7Adm] &7I7Bob &8» &f&7colored magic");
        host.send("perm I7Bob bcore.events.chat.colored").send("I7Bob: &ccolored &kmagic");
        // With the permission, colours pass but &k is still dropped; the operator's message below
        // keeps &k as well.
        host.await("[I7Adm] &7I7Bob &8» &f&ccolored magic");
        host.send("I7Adm: &ccolored &kmagic");
        host.await("[I7Bob] &7I7Adm &8» &f&ccolored &kmagic");
        // Nothing but colour codes: no chat at all.
        host.send("I7Bob: &c &k").send("I7Bob: plain");
        // The output up to I7Bob's next plain message must hold no I7Bob line with an empty body.
        assertFalse(host.await("[I7Adm] &7I7Bob &8» &f&7plain").contains("I7Bob » \n"));
        // Revoked so the shared I7Bob is unpermitted again, because these tests run in no fixed
        // order.
        host.send("perm I7Bob bcore.events.chat.colored false");
    }

    @Test
    void withTheFormatOffTheMessageIsStillShaped() throws Exception {
        Path file = dir.resolve("plugins/bCore/config.yml");
        String config = Files.readString(file);
        // Guards the exact text the replace below needs, so a changed layout fails here instead of
        // editing nothing.
        assertTrue(config.contains("    Format:\n      Enabled: true"));
        try {
            Files.writeString(file, config.replace("    Format:\n      Enabled: true", "    Format:\n      Enabled: false"));
            host.send("core reload");
            host.await("[bCore] Reloaded!");
            host.send("I7Bob: gg");
            // With the format off, the server's own <name> layout is used, but the default &7 and
            // the emoji replacement are still applied.
            host.await("[I7Adm] <I7Bob> &7&agood game&r");
        } finally {
            // Restored in finally so a failed await cannot leave the shared host with the format
            // off; the pause lets the reload settle before the next test.
            Files.writeString(file, config);
            host.send("core reload");
            host.await("[bCore] Reloaded!");
            Thread.sleep(2000);
        }
    }

    @Test
    void floodIsCutAndSpamClientKicked() throws Exception {
        // The run of five e is cut to two for the unpermitted player, who is also warned; the
        // operator's identical message arrives unchanged.
        host.send("I7Bob: heeeeello");
        host.await("[I7Bob] &c&lChat &8&l» &7Neopakuj se");
        host.await("[I7Adm] &7I7Bob &8» &f&7heello");
        host.send("I7Adm: heeeeello");
        host.await("[I7Bob] &7I7Adm &8» &f&7heeeeello");
        // A fresh player sends a client advert line, and the server answers with a kick reason
        // instead of chat.
        host.send("join I7Spam").send("I7Spam: LiquidBounce Client | liquidbounce(.net) | x");
        host.await("[I7Spam] Internal Client Fault");
    }

    @Test
    void emojiShortcutsAreReplaced() throws Exception {
        host.send("I7Bob: gg");
        // The shortcut is replaced both as the whole message and as one word inside a sentence,
        // keeping the replacement's own colour and reset.
        host.await("[I7Adm] &7I7Bob &8» &f&7&agood game&r");
        host.send("I7Bob: well gg then");
        host.await("[I7Adm] &7I7Bob &8» &f&7well &agood game&r then");
    }

    @Test
    void ignoringChatOffAndOtherWorldsLeaveRecipientsOut() throws Exception {
        // look only serves as a later marker: the output up to its answer must hold the operator's
        // copy but none for the ignoring player or the one with chat off.
        host.send("I7Bob: hello all").send("look I7Bob");
        String seen = host.await("I7Bob is in");
        assertTrue(seen.contains("[I7Adm] &7I7Bob &8» &f&7hello all"), seen);
        assertFalse(seen.contains("[I7Cid] &7I7Bob"), seen);
        assertFalse(seen.contains("[I7Dan] &7I7Bob"), seen);
        host.send("I7Adm: hi all");
        // I7Cid ignores only I7Bob, so other senders still reach it.
        host.await("[I7Cid] &7I7Adm &8» &f&7hi all");
        // With per-world chat on, a recipient in another world is left out; the operator is moved
        // back so the other tests find everyone in one world.
        host.send("move I7Adm world_nether 0 64 0").send("I7Bob: anyone").send("look I7Bob");
        assertFalse(host.await("I7Bob is in").contains("[I7Adm] &7I7Bob"));
        host.send("move I7Adm world 0 64 0");
    }

    @Test
    void pingedNamesAreMarkedAndRingWhenWanted() throws Exception {
        host.send("I7Bob: hi I7Adm");
        host.await("[I7Adm] sound BLOCK_NOTE_BLOCK_PLING");
        host.await("[I7Adm] &7I7Bob &8» &f&7hi &7&e@I7Adm&7");
        host.send("I7Adm: hi I7Cid");
        // I7Cid has pings off, so its marked line arrives without a sound line in the output
        // before it.
        assertFalse(host.await("[I7Cid] &7I7Adm &8» &f&7hi &7&e@I7Cid&7").contains("sound"));
    }
}
