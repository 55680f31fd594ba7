/*
 * Starts a server through DisablerTest.start, raising percentageToGet to 100 and lowering
 * percentageToRemoveOnDeath to 0, and places an enchanting table, anvil, grindstone and ender
 * chest at x 0, z 2 to 5. Each test clicks a block and checks the replies through
 * DisablerTest.run. No Disabler flag or disableTime pair is passed, so those lines keep their
 * config values. Tests run in order, and tests 2 and 3 move the freshly enchanted sword to the off
 * hand before using the item in hand.
 */
package cz.telrevel.bcore.Spigot;

import cz.telrevel.bcore.Host;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import static cz.telrevel.bcore.Spigot.DisablerTest.run;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Enchanting tables, anvils, grindstones and deaths with Soulbound always given at level 30 and never taken, on server
 * "i8ench".
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EnchantTest {

    /**
     * Material and amount, the item component, then the lore line after the bar.
     */
    static final String SOULBOUND = "DIAMOND_SWORD x1 [minecraft:soulbound] | Soulbound";

    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = DisablerTest.start(dir, "ench", "", "percentageToGet: 10", "percentageToGet: 100", "percentageToRemoveOnDeath: 50", "percentageToRemoveOnDeath: 0");
        host.send("join I8Eva").send("op I8Eva").send("fill 0 64 2 0 64 2 ENCHANTING_TABLE").send("fill 0 64 3 0 64 3 ANVIL")
                .send("fill 0 64 4 0 64 4 GRINDSTONE").send("fill 0 64 5 0 64 5 ENDER_CHEST");
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
        DisablerTest.cleanUp("ench");
    }

    @Test
    @Order(1)
    void tableOffersAreCappedItsLapisIsFilledAndLockedAndLevel30GivesSoulbound() throws Exception {
        String seen = run(host, "click I8Eva RIGHT_CLICK_BLOCK 0 64 2", "offers I8Eva 10 35 50", "slot I8Eva 1", "hold I8Eva DIAMOND_SWORD",
                "enchant I8Eva 29", "enchant I8Eva 30");
        // Requested levels 10, 35 and 50 come back capped at 30.
        assertTrue(seen.contains("offers: [10, 30, 30]"), seen);
        assertTrue(seen.contains("slot: cancelled"), seen);
        // Level 29 leaves the sword plain and level 30 adds Soulbound; the lapis count stays 3
        // both times.
        assertTrue(seen.contains("enchant: DIAMOND_SWORD x1, lapis 3\nenchant: " + SOULBOUND + ", lapis 3"), seen);
    }

    @Test
    @Order(2)
    void anvilCarriesSoulboundAndGrindstoneDropsItsLore() throws Exception {
        String seen = run(host, "click I8Eva RIGHT_CLICK_BLOCK 0 64 3", "offhand I8Eva", "hold I8Eva DIAMOND_PICKAXE", "anvil I8Eva",
                "click I8Eva RIGHT_CLICK_BLOCK 0 64 4", "offhand I8Eva", "grind I8Eva");
        // The pickaxe in hand takes the Soulbound component and lore from the sword in the off
        // hand.
        assertTrue(seen.contains("anvil: DIAMOND_PICKAXE x1 [minecraft:soulbound] | Soulbound"), seen);
        // The trailing newline proves the grindstone output keeps the component but has no lore
        // part.
        assertTrue(seen.contains("grind: DIAMOND_SWORD x1 [minecraft:soulbound]\n"), seen);
    }

    @Test
    @Order(3)
    void soulboundItemStaysOnDeath() throws Exception {
        String seen = run(host, "click I8Eva RIGHT_CLICK_BLOCK 0 64 2", "hold I8Eva DIAMOND_SWORD", "enchant I8Eva 30", "offhand I8Eva",
                "hold I8Eva DIRT 5", "die I8Eva");
        // Of the sword and the five dirt, only the Soulbound sword is kept.
        assertTrue(seen.contains("die: kept [" + SOULBOUND + "]"), seen);
    }

    @Test
    @Order(4)
    void enderChestOpensWholeAndTimeRunsWithDisableTimeOff() throws Exception {
        String seen = run(host, "click I8Eva RIGHT_CLICK_BLOCK 0 64 5", "state I8Eva");
        // The ender chest view shows all 27 slots, and the world time stays at 0.
        assertTrue(seen.contains("view ENDER_CHEST 27"), seen);
        assertTrue(seen.contains("world: time 0,"), seen);
    }
}
