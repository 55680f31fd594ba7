/*
 * Starts one server with every name in FLAGS switched from false to true and disableTime enabled,
 * joins I8Ann and I8Bob, and makes I8Ann an operator. Each test feeds console lines to that shared
 * host and checks which actions come back cancelled or done. The @Order values matter: I8Ann stays
 * in creative after test 2, which tests 4 and 5 rely on, and test 5 rewrites config.yml and
 * reloads last. start, cleanUp and run are static and package-visible, so EnchantTest reuses them
 * for its own server.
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
 * Every Disabler flag on (damage in general only after a reload), on server "i8dis", with the plain join, quit and
 * death messages of the server.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DisablerTest {

    /**
     * start() turns each name into the pair "    NAME: false" and "    NAME: true", so the
     * four-space indent is part of the matched text; disableEntityDamage is absent here and is
     * only switched on by the reload in the last test.
     */
    static final String[] FLAGS = {"hideJoin", "hideQuit", "hideWelcome", "hidePlayers", "hideDeath", "disableSlimeNaturalSpawn",
            "disableBreak", "disablePlace", "disableInteract", "disableChat", "disableWeather", "disableMove", "disableHunger",
            "disableBubbles", "disableItemDrop", "disableItemPickup", "disableEntityDamageByEntity", "disableArmorStandBreak",
            "disableArmorStandEquipmentChange", "disableSmitingTable", "disableLavaCauldron"};

    @TempDir
    static Path dir;
    static Host host;

    /** Starts the server "i8NAME" in dir with its config changed by the replacements, the stand-in plug-ins loaded. */
    static Host start(Path dir, String name, String plugins, String... replacements) throws Exception {
        // Runs first so rows left by an earlier run under the same server name are gone before the
        // server writes new ones.
        cleanUp(name);
        // Replacements come as (old, new) pairs; the six fixed entries rename lobby to i8NAME and
        // turn join and welcome messages off, then the caller's pairs follow. EnchantTest passes
        // four strings, giving an array of 10.
        String[] all = new String[replacements.length + 6];
        System.arraycopy(new String[]{"ServerName: lobby", "ServerName: i8" + name, "PlayerJoinMessage: true", "PlayerJoinMessage: false",
                "PlayerWelcomeMessage: true", "PlayerWelcomeMessage: false"}, 0, all, 0, 6);
        System.arraycopy(replacements, 0, all, 6, replacements.length);
        CoreTest.config(dir, all);
        Host host = Host.start(CoreTest.MAIN, dir, "spigot.plugins=PlaceholderAPI,Vault," + plugins);
        // Blocks until the plugin reports it is enabled, so callers can send commands as soon as
        // this returns.
        host.await(CoreTest.ENABLED);
        return host;
    }

    /** Removes the rows server "i8NAME" and the I8 players leave. */
    static void cleanUp(String name) throws Exception {
        try (Connection db = CoreTest.db(); Statement st = db.createStatement()) {
            st.executeUpdate("DELETE FROM core.DataServer WHERE server = 'i8" + name + "'");
            st.executeUpdate("DELETE FROM core.Access WHERE server = 'i8" + name + "'");
            // The 'I8%' pattern is not tied to one server, so it also removes players joined by
            // other classes that use the I8 prefix.
            st.executeUpdate("DELETE FROM core.DataPlayer WHERE nick LIKE 'I8%'");
            st.executeUpdate("DROP TABLE IF EXISTS core.Votes_i8" + name);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // Two entries per flag plus the disableTime pair: with the 21 flags that is 44.
        String[] replacements = new String[FLAGS.length * 2 + 2];
        for (int i = 0; i < FLAGS.length; i++) {
            replacements[2 * i] = "    " + FLAGS[i] + ": false";
            replacements[2 * i + 1] = "    " + FLAGS[i] + ": true";
        }
        // disableTime is a section, so its pair spans two lines and the Enabled key carries its
        // own six-space indent.
        replacements[FLAGS.length * 2] = "disableTime:\n      Enabled: false";
        replacements[FLAGS.length * 2 + 1] = "disableTime:\n      Enabled: true";
        host = start(dir, "dis", "", replacements);
        host.send("join I8Ann").send("join I8Bob").send("op I8Ann");
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
        // Runs after close, so the rows are removed once the server has stopped.
        cleanUp("dis");
    }

    /** Sends the lines, then "world", and returns the output up to the world line's end. */
    static String run(Host host, String... lines) throws Exception {
        for (String line : lines) host.send(line);
        // "world" acts as an end marker: its reply comes after the replies to the lines sent
        // before it.
        host.send("world");
        // The first await returns output up to "world:" and the second the rest of that line, so
        // assertions can also read the world state, such as the time.
        return host.await("world:") + host.await("\n");
    }

    @Test
    @Order(1)
    void joinQuitAndDeathMessagesAndPlayersAreHidden() throws Exception {
        // "state" reports whom I8Bob sees; with the players hidden the list is empty, and the die,
        // quit and join must print no server messages.
        String seen = run(host, "state I8Bob", "die I8Bob", "quit I8Bob", "join I8Bob");
        assertTrue(seen.contains("sees []"), seen);
        assertFalse(seen.contains("joined the game") || seen.contains("left the game") || seen.contains("I8Bob died"), seen);
    }

    @Test
    @Order(2)
    void playerActionsAreCancelledUnlessCreative() throws Exception {
        String seen = run(host, "hold I8Bob DIRT", "break I8Bob 1 64 1", "place I8Bob 1 64 1", "click I8Bob RIGHT_CLICK_AIR",
                "move I8Bob 3 64 3", "pickup I8Bob DIRT", "drop I8Bob");
        // Survival I8Bob is cancelled for each of the six verbs; the same break and move then pass
        // once I8Ann switches to creative.
        for (String verb : new String[]{"break", "place", "click", "move", "pickup", "drop"})
            assertTrue(seen.contains(verb + ": cancelled"), seen);
        seen = run(host, "I8Ann: /gamemode 1", "break I8Ann 1 64 1", "move I8Ann 3 64 3");
        assertTrue(seen.contains("break: done") && seen.contains("move: done"), seen);
    }

    @Test
    @Order(3)
    void drowningHitsChatWeatherHungerAndNaturalSlimesAreCancelled() throws Exception {
        String seen = run(host, "damage I8Bob DROWNING 2", "damage I8Ann ENTITY_ATTACK 2 I8Bob", "damage I8Bob FALL 2", "I8Bob: hello all",
                "weather", "hunger I8Bob 15", "spawn SLIME 5 64 5 NATURAL", "spawn SLIME 5 64 5");
        // Drowning and the hit from I8Bob are cancelled in turn, while fall damage still applies:
        // 20 minus 2 leaves health 18.0.
        assertTrue(seen.contains("damage: cancelled\ndamage: cancelled\ndamage: health 18.0"), seen);
        assertFalse(seen.contains("hello all"), seen);
        // Hunger stays at food 20; the natural slime spawn is cancelled while the spawn without a
        // reason goes through and reports SLIME.
        assertTrue(seen.contains("weather: cancelled\nhunger: cancelled, food 20\nspawn: cancelled\nspawn: SLIME"), seen);
    }

    @Test
    @Order(4)
    void smithingTableRefusesEvenCreativeAndLavaDripIsCancelled() throws Exception {
        String seen = run(host, "fill 7 64 7 7 64 7 SMITHING_TABLE", "click I8Ann RIGHT_CLICK_BLOCK 7 64 7", "cauldron 8 64 8");
        // I8Ann is an operator in creative since test 2, yet the refusal message reaches her right
        // before the click is cancelled.
        assertTrue(seen.contains("[I8Ann] Server » Tohle je tu zakazano\nclick: cancelled"), seen);
        assertTrue(seen.contains("cauldron: cancelled"), seen);
    }

    @Test
    @Order(5)
    void timeWelcomeAndArmourStandsAreKeptAndOffFlagsLetGo() throws Exception {
        host.send("spawn ARMOR_STAND 9 64 9");
        // The reply reads "spawn: ARMOR_STAND " followed by the entity's id; the next await takes
        // the rest of that line, and the id becomes the target of the damage and manipulate lines.
        host.await("spawn: ARMOR_STAND ");
        String stand = host.await("\n").trim();
        String seen = run(host, "damage " + stand + " ENTITY_ATTACK 2 I8Bob", "manipulate I8Bob " + stand, "manipulate I8Ann " + stand, "join I8Cid");
        // The attack on the stand and I8Bob's manipulation are cancelled, while I8Ann's goes
        // through.
        assertTrue(seen.contains("damage: cancelled\nmanipulate: cancelled\nmanipulate: done"), seen);
        assertTrue(seen.contains("time 6000"), seen);
        assertFalse(seen.contains("joined the game"), seen);

        // hideJoin off and disableEntityDamage on: a returning player is announced again.
        Path config = dir.resolve("plugins/bCore/config.yml");
        // String.replace changes every match and does nothing when the text is absent, in which
        // case the assertions after the reload fail.
        Files.writeString(config, Files.readString(config).replace("hideJoin: true", "hideJoin: false")
                .replace("disableEntityDamage: false", "disableEntityDamage: true"));
        host.send("core reload");
        // Waits for the reload confirmation, so the next lines are handled with the new config.
        host.await("Plugin znovu nacten za");
        // I8Cid rejoins to trigger a join message; fall damage that passed in test 3 is now
        // cancelled.
        seen = run(host, "quit I8Cid", "join I8Cid", "damage I8Bob FALL 2");
        assertTrue(seen.contains("I8Cid joined the game"), seen);
        assertTrue(seen.contains("damage: cancelled"), seen);

        // Welcome mode: hideWelcome keeps a new player's welcome back, and once off lets it go.
        Files.writeString(config, Files.readString(config).replace("PlayerWelcomeMessage: false", "PlayerWelcomeMessage: true"));
        host.send("core reload");
        host.await("Plugin znovu nacten za");
        seen = run(host, "join I8Dan");
        // The welcome message is now on, but hideWelcome is still true, so I8Dan gets none.
        assertFalse(seen.contains("Vitej I8Dan"), seen);
        Files.writeString(config, Files.readString(config).replace("hideWelcome: true", "hideWelcome: false"));
        host.send("core reload");
        host.await("Plugin znovu nacten za");
        // With hideWelcome off, the welcome for I8Eli is shown to I8Ann.
        assertTrue(run(host, "join I8Eli").contains("[I8Ann] Server » Vitej I8Eli"));
    }
}
