/*
 * Starts one shared host through DisablerTest.start with the nine named plug-ins and pairs of
 * config texts that switch the hooks on, cut the island minion limit from 10 to 2 and enable the
 * ChestShop cap with chestshoplimit.1, then joins and prepares two players before any test runs.
 * Each test feeds console lines to run and asserts on fragments of the output text it gets back.
 * Tests never reset the host, so items, minions and shops from one test stay for the next, and
 * stop releases everything once at the end.
 */
package cz.telrevel.bcore.Spigot;

import cz.telrevel.bcore.Host;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cz.telrevel.bcore.Spigot.DisablerTest.run;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Every hook on, with the other plug-ins' stand-ins and an island of I8Gus around 0 0, on server "i8hook"; at most two
 * minions on an island and one ChestShop shop by chestshoplimit.1.
 */
class HooksTest {

    /**
     * Static so JUnit makes one directory for the whole class; the host runs in it and the
     * ChestShop test opens plugins/bCore/ot.db under it.
     */
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        // Each false, Limit 10 or chestshoplimit.5 text is followed by the true, Limit 2 or
        // chestshoplimit.1 text this server runs with.
        host = DisablerTest.start(dir, "hook", "SuperiorSkyblock2,WildStacker,bAntiDupe,VoidChest,ScratchIt,BeaconPlus,CMI,JetsMinions,ChestShop",
                "VoidChest: false\n  WildStacker: false\n  BeaconPlus2: false\n  JetsMinions: false\n  ScratchCards: false\n  CMI: false",
                "VoidChest: true\n  WildStacker: true\n  BeaconPlus2: true\n  JetsMinions: true\n  ScratchCards: true\n  CMI: true",
                "Limit: 10\n    Message", "Limit: 2\n    Message", "Enabled: false\n  Perms:\n  - chestshoplimit.5", "Enabled: true\n  Perms:\n  - chestshoplimit.1");
        // The island around 0 0 belongs to I8Gus, so places near the origin count toward the
        // two-minion limit and 500 64 500 lies outside it; the miner type is chosen before any
        // /bminions give.
        host.send("join I8Gus").send("op I8Gus").send("join I8Hal").send("island I8Gus 0 0 50").send("minion type miner");
    }

    @AfterAll
    static void stop() throws Exception {
        // Closed before the "hook" cleanup so the server stops writing before its data is removed.
        host.close();
        DisablerTest.cleanUp("hook");
    }

    @Test
    void vaultChatIsHooked() {
        assertTrue(host.output().contains("Hooked into Vault chat"));
    }

    @Test
    void auctionRefusesChatMapsAndMultitools() throws Exception {
        // A paper named as a chat map is sold with an amount, and a pickaxe named Multitool
        // through the /auctionhouse alias; plain dirt is the control that must not be refused.
        String seen = run(host, "hold I8Gus PAPER 1 &8Map - bChatItemDisplay", "I8Gus: /ah sell 5", "hold I8Gus DIAMOND_PICKAXE 1 &f&lMultitool",
                "I8Gus: /auctionhouse sell", "hold I8Gus DIRT", "I8Gus: /ah sell");
        // Splitting with limit -1 keeps a trailing empty piece, so pieces minus one counts every
        // match, including one at the very end; exactly two, for the map and the multitool.
        assertEquals(2, seen.split("Tenhle predmet nelze vlozit do aukce!", -1).length - 1, seen);
        // The dirt sale gets past the refusal and reaches /ah itself, which this server does not
        // know.
        assertTrue(seen.contains("[I8Gus] Unknown command"), seen);
    }

    @Test
    void copiesOfRegisteredItemsAreRefusedAndTakenWithoutGrowingTheOtherHand() throws Exception {
        for (String[] plugin : new String[][]{{"voidchest", "CHEST"}, {"scratch", "PAPER"}, {"beacon", "BEACON"}}) {
            // Emptying the hand, giving one registered item and making it two copies means the
            // first place succeeds and leaves x1, and the second place uses a copy.
            String seen = run(host, "hold I8Gus AIR", plugin[0] + " give I8Gus", "amount I8Gus 2", plugin[0] + " place I8Gus", plugin[0] + " place I8Gus");
            assertTrue(seen.contains(plugin[0] + ": done, holds " + plugin[1] + " x1"), seen);
            assertTrue(seen.contains("[I8Gus] This item is a duplicate and has been removed."), seen);
            assertTrue(seen.contains("[bAntiDupe] I8Gus lost duplicate 2x " + plugin[1] + " "), seen);
            assertTrue(seen.contains(plugin[0] + ": cancelled, holds AIR"), seen);
        }
        // The item is moved to the off hand and placed from there while the main hand holds 5
        // diamonds; the refused place must leave those at x5.
        String seen = run(host, "voidchest give I8Gus", "amount I8Gus 2", "offhand I8Gus", "hold I8Gus DIAMOND 5", "voidchest place I8Gus off",
                "voidchest place I8Gus off");
        assertTrue(seen.contains("voidchest: cancelled, holds DIAMOND x5"), seen);
        // bAntiDupe 1.x, through its older API, on server "i8hook1".
        try (Host old = DisablerTest.start(dir.resolve("old"), "hook1", "bAntiDupe:1.0,VoidChest", "VoidChest: false", "VoidChest: true")) {
            // Same off-hand script against bAntiDupe 1.0; try-with-resources closes this host
            // before the finally block cleans up "hook1", even when an assertion fails.
            seen = run(old.send("join I8Old"), "voidchest give I8Old", "amount I8Old 2", "offhand I8Old", "hold I8Old DIAMOND 5", "voidchest place I8Old off",
                    "voidchest place I8Old off");
            assertTrue(seen.contains("voidchest: cancelled, holds DIAMOND x5"), seen);
        } finally {
            DisablerTest.cleanUp("hook1");
        }
    }

    @Test
    void chequesFromCratesPaperAreRefusedAndCopiesCannotBeCashed() throws Exception {
        // The first cheque is given on paper tagged bcore:crates and must be refused; the second,
        // on untagged paper, is made two copies and placed twice.
        String seen = run(host, "hold I8Gus PAPER", "tag I8Gus bcore:crates gold", "cheque give I8Gus", "hold I8Gus PAPER", "cheque give I8Gus",
                "amount I8Gus 2", "cheque place I8Gus", "cheque place I8Gus");
        assertTrue(seen.contains("[I8Gus] Server » Tento papír nelze použít\ncheque: cancelled"), seen);
        assertTrue(seen.contains("cheque: done, holds PAPER x1\namount: PAPER x2\ncheque: done, holds PAPER x1"), seen);
        assertTrue(seen.contains("cheque: cancelled, holds AIR"), seen);
    }

    @Test
    void minionsAreRegisteredCheckedForCopiesAndLimitedPerIsland() throws Exception {
        String seen = run(host, "hold I8Gus AIR", "I8Gus: /bminions give I8Gus miner 1 1", "amount I8Gus 2", "minion place I8Gus 5 64 5", "minion place I8Gus 5 64 5");
        assertTrue(seen.contains("minion: placed "), seen);
        assertTrue(seen.contains("lost duplicate 2x PLAYER_HEAD"), seen);
        assertTrue(seen.contains("minion: cancelled"), seen);
        // Takes the 36 characters following the 15-character "minion: placed " prefix as the
        // placed minion's id.
        String placed = seen.substring(seen.indexOf("minion: placed ") + 15, seen.indexOf("minion: placed ") + 51);
        // Picking up the first minion leaves the island empty, so placing at 5, 6 and 7 gives two
        // placed and the third refused by the limit of 2.
        seen = run(host, "minion pickup I8Gus " + placed, "minion place I8Gus 5 64 5", "I8Gus: /bminions give I8Gus miner 1 1",
                "minion place I8Gus 6 64 5", "I8Gus: /bminions give I8Gus miner 1 1", "minion place I8Gus 7 64 5");
        assertEquals(2, seen.split("minion: placed", -1).length - 1, seen);
        assertTrue(seen.contains("[I8Gus] Server » Dosahl jsi limitu minionu\nminion: cancelled"), seen);
        // Outside any island there is no limit, and copies are still refused.
        seen = run(host, "hold I8Gus AIR", "I8Gus: /bminions give I8Gus miner 1 1", "amount I8Gus 2", "minion place I8Gus 500 64 500", "minion place I8Gus 500 64 500");
        assertTrue(seen.contains("minion: placed ") && seen.contains("minion: cancelled"), seen);
    }

    @Test
    void bminionsGivesMinionItemsToAnotherPlayer() throws Exception {
        String seen = run(host, "I8Gus: /bminions give I8Hal miner 2 3", "I8Hal: /bminions give I8Hal miner", "state I8Hal");
        assertTrue(seen.contains("[I8Gus] [Minions] 2x Minion's given to I8Hal"), seen);
        assertTrue(seen.contains("[I8Hal] [Minions] You received 2x miner minion!"), seen);
        assertTrue(seen.contains("holds PLAYER_HEAD x1"), seen);
        assertFalse(seen.contains("[I8Hal] [Minions] I8Hal"), seen);
    }

    @Test
    void stackedMobKeepsItsHealthOnAKillingHit() throws Exception {
        String seen = run(host, "spawn ZOMBIE 10 64 10", "spawn ZOMBIE 12 64 10");
        // (?s) lets .* cross newlines, so the whole output collapses to "id1 id2" in spawn order.
        String[] ids = seen.replaceAll("(?s).*spawn: ZOMBIE (\\S+)\nspawn: ZOMBIE (\\S+)\n.*", "$1 $2").split(" ");
        // Both zombies take 25 damage, more than a zombie's 20 health; only the first stands for a
        // stack of 5.
        run(host, "stack " + ids[0] + " 5", "damage " + ids[0] + " ENTITY_ATTACK 25", "damage " + ids[1] + " ENTITY_ATTACK 25");
        Thread.sleep(300);
        assertTrue(run(host, "state " + ids[0]).contains("health 20.0"));
        assertTrue(run(host, "state " + ids[1]).contains("health 0.0"));
    }

    @Test
    void tntOnAnIslandIsLimitedAndTurnedToObsidian() throws Exception {
        // The fill covers 5 × 4 × 5 = 100 TNT blocks; the blast itself must not be cancelled (0 of
        // 1), and the corner block must then read OBSIDIAN.
        String seen = run(host, "fill 20 60 20 24 63 24 TNT", "explode 22 62 22 1", "block 24 63 24");
        assertTrue(seen.contains("explode: 0 of 1 cancelled, last 89\nblock: OBSIDIAN"), seen);
    }

    @Test
    void chestShopsAreCappedByPermissionAndTheirRowsKept() throws Exception {
        // I8Ivy lacks the permission; with chestshoplimit.1 I8Hal's second shop is refused until
        // the first is destroyed.
        String seen = run(host, "join I8Ivy", "shop create I8Ivy 1 70 1", "perm I8Hal chestshoplimit.1", "shop create I8Hal 1 70 1",
                "shop create I8Hal 2 70 1", "shop destroy 1 70 1", "shop create I8Hal 2 70 1");
        assertTrue(seen.contains("shop: NO_PERMISSION\nperm: chestshoplimit.1\nshop: SHOP_CREATED_SUCCESSFULLY\nshop: NO_PERMISSION\n"
                + "shop: destroyed\nshop: SHOP_CREATED_SUCCESSFULLY"), seen);
        // Exactly one row must remain, at x 2: the destroyed shop's row is gone and the new one is
        // stored.
        try (Connection ot = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("plugins/bCore/ot.db"));
             ResultSet rs = ot.createStatement().executeQuery("SELECT x FROM ChestShop")) {
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
            assertFalse(rs.next());
        }
    }
}
