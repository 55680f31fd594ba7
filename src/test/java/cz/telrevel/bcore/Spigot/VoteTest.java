/*
 * Integration tests for votes given through the console "vote" command. Online voters are paid at
 * once, votes for absent players are kept for /vote claim, and the vote party counts votes toward
 * its limit. start rewrites the rewards so that each vote also runs a [KEY] reward of 2 tokens and
 * a party picks one of two 50-weighted rewards. The ordered tests share the Votes_i9-vote table,
 * the party count and vote.yml, and test 4 reloads an edited config.
 */
package cz.telrevel.bcore.Spigot;

import cz.telrevel.bcore.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import static cz.telrevel.bcore.Spigot.TokensTest.papi;
import static cz.telrevel.bcore.Spigot.TokensTest.assertRows;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Votes from NuVotifier, /vote and the vote party on server "i9-vote", with a key reward; I9Vic, I9Val and I9Off are ops, I9Off votes while away.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VoteTest {

    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        cleanUp();
        // Two rewards for each party voter, so the one logged must be the one given.
        CoreTest.config(dir, "ServerName: lobby", "ServerName: i9-vote", "        - '100: token add {0} 5'", "        - '50: token add {0} 5'\n        - '50: token add {0} 7'",
                "      - 'token add {0} 1'", "      - 'token add {0} 1'\n      - '[KEY] token add {0} 2'");
        host = Host.start(CoreTest.MAIN, dir);
        // I9Off is opped but never joins here, so his votes arrive while he is away.
        host.send("op I9Vic").send("op I9Val").send("op I9Off").send("join I9Vic").send("join I9Val");
        host.await(CoreTest.ENABLED);
        TokensTest.loaded(host, "I9Vic");
        TokensTest.loaded(host, "I9Val");
    }

    @AfterAll
    static void cleanUp() throws Exception {
        if (host != null) host.close();
        try (Connection db = CoreTest.db(); Statement st = db.createStatement()) {
            st.executeUpdate("DELETE FROM core.DataPlayer WHERE nick IN ('I9Vic', 'I9Val', 'I9Off')");
            st.executeUpdate("DELETE FROM core.LogToken WHERE server = 'i9-vote'");
            st.executeUpdate("DELETE FROM core.DataServer WHERE server = 'i9-vote'");
            st.executeUpdate("DROP TABLE IF EXISTS core.`Votes_i9-vote`, core.VoteSelect");
        }
    }

    @Test
    @Order(1)
    void votesPayOnlinePlayersAndAreKeptForAbsentOnes() throws Exception {
        host.send("vote I9Vic");
        host.await("[I9Val] Vote » I9Vic hlasoval pro server");
        host.await("[I9Vic] Token » Pridano 1 tokenu");
        // Two votes under different cases both land on the lower-case row i9off, as votes 2 and
        // offline_votes 2.
        host.send("vote I9Off").send("vote i9off");
        host.await("Vote » i9off hlasoval pro server");
        host.await("Vote » i9off hlasoval pro server");
        assertRows("i9off|2|2\n", "SELECT player, votes, offline_votes FROM core.`Votes_i9-vote` WHERE player = 'i9off'");
        assertRows("I9Vic|1|0\n", "SELECT player, votes, offline_votes FROM core.`Votes_i9-vote` WHERE player = 'I9Vic'");
        // Worked through: I9Vic has 1 of 1 vote, the top voter is i9off with 2, and the party
        // stands at 3 (I9Vic plus i9off twice) of 50. It is true for I9Vic because he voted and
        // false for I9Val.
        assertEquals("1/1 i9off=2 3/50 true", papi(host, "I9Vic", "%basic_vote%/%basic_vote_total% %basic_vote_name_1%=%basic_vote_value_1% "
                + "%basic_voteparty_count%/%basic_voteparty_required% %basic_voteparty_in%"));
        assertEquals("0 false", papi(host, "I9Val", "%basic_vote% %basic_voteparty_in%"));
        assertRows("1\n", "SELECT votes FROM core.DataPlayer WHERE nick = 'I9Vic'");

        // Coming back, the absent voter is told to claim.
        host.send("join I9Off");
        host.await("[I9Off] Vote » Mas 2 hlasu k vyzvednuti: /vote claim");
    }

    @Test
    @Order(2)
    void claimPaysTheKeptVotesOnce() throws Exception {
        // A shift-click in the player's own inventory leaves the stone there.
        host.send("hold I9Off STONE").send("I9Off: /vote claim").send("click I9Off 45 shift").send("view I9Off");
        String view = host.await("[I9Off] 44: ");
        assertTrue(view.contains("[I9Off] view Hlasy\n[I9Off] 0: BLACK_STAINED_GLASS_PANE") && !view.contains("moved")
                && host.output().contains("[I9Off] 22: PAPER x2 Hlasy | Hlasu k vyzvednuti: 2\n"), view);
        host.send("click I9Off 22");
        String claim = host.await("[I9Off] Vote » Vyzvednuto 2 hlasu");
        // Splitting with limit -1 keeps trailing empty parts, so parts minus one counts the
        // matches: two kept votes each pay 1 and 2 tokens.
        assertEquals(2, claim.split("\\[I9Off\\] Token » Pridano 1 tokenu", -1).length - 1, claim);
        assertEquals(2, claim.split("\\[I9Off\\] Token » Pridano 2 tokenu", -1).length - 1, claim);
        host.send("I9Off: /vote claim").send("view I9Off").send("click I9Off 22");
        host.await("[I9Off] 22: BARRIER x1 Zadne hlasy | Nemas zadne hlasy k vyzvednuti");
        host.await("[I9Off] Vote » Nemas co vyzvednout");
        // offline_votes drops to 0 while votes stays at 2.
        assertRows("i9off|2|0\n", "SELECT player, votes, offline_votes FROM core.`Votes_i9-vote` WHERE player = 'i9off'");
    }

    @Test
    @Order(3)
    void partyIsManagedAndRunsAtItsLimit() throws Exception {
        host.send("tab I9Vic /vote party r").send("tab I9Vic /vote party add I9V");
        host.await("[I9Vic] tab [run, reset]");
        host.await("[I9Vic] tab [I9Vic, I9Val]");
        // The info shows 3, carried over from test 1, and the list shows the lower-case name.
        // "set" without a number and an unknown subcommand both print usage.
        host.send("I9Vic: /vote party info").send("I9Vic: /vote party list").send("I9Vic: /vote party set").send("I9Vic: /vote party nic");
        host.await("[I9Vic] Vote » Vote party: 3");
        host.await("[I9Vic] Vote » Hlasovali: i9vic");
        host.await("[I9Vic] Server » Pouziti: /vote party set <count>");
        host.await("[I9Vic] Server » Pouziti: /vote party <info/run/reset/list/set/add>");
        // With the count set to 49 and I9Val added, the vote below starts the party.
        host.send("I9Vic: /vote party set 49").send("I9Vic: /vote party add I9Val");
        host.await("[I9Vic] Vote » Pridano I9Val hlasu");
        host.send("vote I9Off");
        // Output is collected up to the logged I9Val reward and to the end of that line.
        String party = host.await("Vote party!\n");
        party += host.await("PLAYER: token add I9Val ");
        party += host.await("\n");
        // Each voter online gets one of the rewards, and the log names that one.
        Matcher given = Pattern.compile("Token » (I9Vic|I9Val) pridano (\\d) tokenu").matcher(party);
        Matcher logged = Pattern.compile("PLAYER: token add (I9Vic|I9Val) (\\d)").matcher(party);
        for (int i = 0; i < 2; i++) {
            assertTrue(given.find() && logged.find(), party);
            assertEquals(given.group(1) + given.group(2), logged.group(1) + logged.group(2));
        }
        host.send("I9Vic: /vote party info").send("I9Vic: /vote party list").send("I9Vic: /vote party run").send("I9Vic: /vote party reset");
        host.await("[I9Vic] Vote » Vote party: 0");
        host.await("[I9Vic] Vote » Nikdo zatim nehlasoval");
        host.await("GLOBAL: say Vote party!\n[I9Vic] Vote » Vote party spustena");
        host.await("[I9Vic] Vote » Vote party vynulovana");
        // The reset count is also saved to vote.yml.
        assertTrue(Files.readString(dir.resolve("plugins/bCore/vote.yml")).contains("Votes: 0"));
    }

    @Test
    @Order(4)
    void selectAndHelpAndAnAbsentVoteWithoutTheClaimView() throws Exception {
        // With Select off, /vote select is refused and the bare /vote shows help.
        host.send("I9Val: /vote select").send("I9Val: /vote");
        host.await("[I9Val] Vote » Tady nemuzes vybrat server");
        host.await("[I9Val]  × /vote party");

        try (Connection db = CoreTest.db(); Statement st = db.createStatement()) {
            // /vote select stores its choice in this table, and cleanUp drops it.
            st.executeUpdate("CREATE TABLE core.VoteSelect(player VARCHAR(32) PRIMARY KEY, server VARCHAR(30))");
        }
        Path config = dir.resolve("plugins/bCore/config.yml");
        // This turns Select on and the claim Inventory off, so an absent voter is no longer sent
        // to the claim view.
        Files.writeString(config, Files.readString(config).replace("Select:\n      Enabled: false", "Select:\n      Enabled: true")
                .replace("Inventory:\n        Enabled: true", "Inventory:\n        Enabled: false"));
        host.send("core reload");
        host.await("Plugin znovu nacten za");
        host.send("I9Val: /vote select");
        host.await("[I9Val] Vote » Hlasy pujdou na i9-vote");
        assertRows("I9Val|i9-vote\n", "SELECT * FROM core.VoteSelect");

        // The absent voter's rewards, the key too, are given at once; the vote counts once and is not kept for a claim.
        host.send("vote I9Zed");
        host.await("Token » i9zed pridano 1 tokenu");
        host.await("Token » i9zed pridano 2 tokenu");
        host.send("I9Vic: /vote party info");
        // The count is 1 because the reset in test 3 set it back to 0.
        host.await("[I9Vic] Vote » Vote party: 1");
        // offline_votes stays 0, as the rewards were already given.
        assertRows("i9zed|1|0\n", "SELECT player, votes, offline_votes FROM core.`Votes_i9-vote` WHERE player = 'i9zed'");
    }
}
