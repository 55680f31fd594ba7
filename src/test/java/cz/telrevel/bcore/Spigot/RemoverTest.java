package cz.telrevel.bcore.Spigot;

import cz.telrevel.bcore.Host;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cz.telrevel.bcore.Spigot.DisablerTest.run;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Launch pads and the lag removers, with PlotSquared, on server "i8rem"; the pad's column holds plates at y 64 and 70
 * and its Location names the upper one, with IgnoreY.
 */
class RemoverTest {

    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = DisablerTest.start(dir, "rem", "PlotSquared", "Location: world/0/64/0\n      IgnoreY: false\n      Power: 1.5",
                "Location: world/20/70/20\n      IgnoreY: true\n      Power: 15");
        host.send("join I8Fay").send("plot I8Fay 100 100 140 140");
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
        DisablerTest.cleanUp("rem");
    }

    /** The world line, polled until it holds all the texts. */
    static String awaitWorld(String... texts) throws Exception {
        String seen = "";
        for (int i = 0; i < 50; i++, Thread.sleep(100)) {
            seen = run(host);
            boolean all = true;
            for (String text : texts) all &= seen.contains(text);
            if (all) return seen;
        }
        throw new AssertionError(seen);
    }

    /** How many of the repeated events the VERB line reports cancelled. */
    static int cancelled(String verb, String line) throws Exception {
        Matcher m = Pattern.compile(verb + ": (\\d+) of").matcher(run(host, line));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    @Test
    void padInTheColumnLaunchesWithoutFallDamageAndShowsParticlesNearby() throws Exception {
        host.send("fill 20 64 20 20 64 20 STONE_PRESSURE_PLATE").send("fill 20 70 20 20 70 20 STONE_PRESSURE_PLATE").send("core reload");
        host.await("Plugin znovu nacten za");
        host.send("move I8Fay 25 64 25");
        host.await("[I8Fay] particle REDSTONE");
        host.send("move I8Fay 20 70 20");
        Thread.sleep(800);
        assertTrue(run(host, "state I8Fay").contains("velocity 0.00 0.00 0.00"));
        host.send("move I8Fay 20 64 20");
        Thread.sleep(800);
        String state = run(host, "state I8Fay");
        assertTrue(state.contains(" 10.00, fall -255"), state);
        host.send("move I8Fay 40 64 38");
    }

    @Test
    void stacksOfPlacedArmourStandsAndMinecartsAreThinnedWithTheirItemsDropped() throws Exception {
        run(host, "move I8Fay 40 64 38", "spawn MINECART 46 64 40", "spawn MINECART 46 64 40", "spawn MINECART 46 64 40",
                "spawn MINECART 46 64 40", "spawn MINECART 46 64 40", "spawn MINECART 46 64 40", "spawn MINECART 46 64 40", "hold I8Fay ARMOR_STAND");
        // Each stand holds a diamond in its off hand, which a removed stand drops beside itself.
        for (int i = 0; i < 8; i++, Thread.sleep(30)) host.send("click I8Fay RIGHT_CLICK_BLOCK 40 63 40").send("equip 40 64 40 DIAMOND");
        // Each chest cart holds diamonds, which a removed cart drops with its chest and a minecart.
        host.send("hold I8Fay CHEST_MINECART");
        for (int i = 0; i < 9; i++, Thread.sleep(30)) host.send("click I8Fay RIGHT_CLICK_BLOCK 36 63 40").send("equip 36 64 40 DIAMOND");
        // Seven carts spawned without a click are not tracked, so they all stay.
        awaitWorld("ARMOR_STAND=6", "DROPPED_ITEM=13", "MINECART=7", "MINECART_CHEST=6");
    }

    @Test
    void dispensersRedstoneAndTntAreLimitedOnPlotsOnly() throws Exception {
        run(host, "fill 110 64 110 110 64 110 DISPENSER", "fill 112 64 110 112 64 110 REDSTONE_WIRE", "fill 120 60 120 124 63 124 TNT",
                "fill 200 64 200 200 64 200 DISPENSER");
        int dispensed = cancelled("dispense", "dispense 110 64 110 40");
        assertTrue(dispensed == 20 || dispensed == 10, "" + dispensed);
        assertEquals(0, cancelled("dispense", "dispense 200 64 200 40"));
        assertTrue(cancelled("redstone", "redstone 112 64 110 1100") >= 90);
        // 100 TNT blocks in one blast: from the 90th on they are taken out of it.
        assertTrue(run(host, "explode 122 62 122 1").contains("explode: 0 of 1 cancelled, last 89"));
        assertTrue(cancelled("explode", "explode 130 62 130 20") >= 5);
    }

    @Test
    void fireworksKeepTenEffects() throws Exception {
        assertTrue(run(host, "firework I8Fay 15").contains("firework: 10 effects"));
    }
}
