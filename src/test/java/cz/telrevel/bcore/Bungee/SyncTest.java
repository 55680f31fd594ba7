package cz.telrevel.bcore.Bungee;

import cz.telrevel.bcore.Host;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * BasicCore messages, published as another proxy would, handled by one proxy. I4SStaff sees every staff notice,
 * I4SSeer only staff chat and ban requests (without the right to ban), I4SPl nothing.
 */
class SyncTest {

    @TempDir
    static Path dir;
    static Network network;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        network = new Network("I4");
        host = network.proxy(dir, "i4-sync").host;
        Network.clean("I4");
        Network.player("I4SStaff", "bcorebungee.events.banrequest.see", "bcorebungee.events.banrequest.see.ban", "bcorebungee.events.cracked.announce",
                "bcorebungee.events.unregister.see", "bcorebungee.events.verify.see", "bcorebungee.events.unverify.see", "bcorebungee.events.report.see",
                "bcorebungee.events.staffchat.see", "bcorebungee.events.bannedjoin.see");
        Network.player("I4SSeer", "bcorebungee.events.staffchat.see", "bcorebungee.events.banrequest.see");
        Network.player("I4SGone", "bcorebungee.events.staffchat.see");
        for (String name : new String[]{"I4SStaff", "I4SSeer", "I4SPl", "I4SGone"}) join(name);
        // permissions load 5 s after the player data
        Thread.sleep(6000);
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
        network.close();
    }

    /** A player joins (on the Authme server) and the proxy has loaded their data. */
    static void join(String name) throws Exception {
        host.send("join " + name);
        host.await("Loaded userdata of player " + name);
        printed(name + " -> Authme");
    }

    /** Waits until the proxy has printed text (at any time: it comes from another thread). */
    static void printed(String text) throws Exception {
        for (int i = 0; !host.output().contains(text); i++) {
            if (i == 300) fail("never printed: " + text);
            Thread.sleep(50);
        }
    }

    /** Publishes on BasicCore, then an announcement, and returns what the proxy printed up to that marker. */
    static String say(String message) throws Exception {
        network.publish("BasicCore", message);
        network.publish("BasicCore", "announce=:=I4 end");
        return host.await("Announce received:  I4 end");
    }

    @Test
    void dataLoadBuildsThePlayerAndUnloadDropsIt() throws Exception {
        say("data=:=load=:=I4SFresh");
        printed("Loaded userdata of player I4SFresh");
        Network.await("1", "SELECT COUNT(*) FROM core.DataPlayer WHERE nick = 'I4SFresh'");
        say("data=:=load=:=I4S-bad");
        printed("Loaded userdata of player I4S-bad");
        assertEquals("0", Network.value("SELECT COUNT(*) FROM core.DataPlayer WHERE nick = 'I4S-bad'"));

        say("data=:=unload=:=I4SGone");
        String seen = say("staffchat=:=I4SStaff=:=&c=:=&7=:=I4 after unload");
        assertTrue(seen.contains("[I4SStaff] SC » I4SStaff: I4 after unload"));
        assertFalse(seen.contains("[I4SGone] SC"));
        host.send("quit I4SGone");
    }

    @Test
    void authWelcomesLogsAndSendsThePlayerToALobby() throws Exception {
        join("I4SAuth");
        assertTrue(say("auth=:=I4SAuth").contains("I4SAuth -> lobby"));
        printed("[I4SAuth] Vitej I4SAuth!\n[I4SAuth] Prejeme prijemnou hru, I4SAuth");
        Network.await("127.0.0.1 1", "SELECT CONCAT(ip, ' ', logged_in) FROM core.LogAuthme WHERE nick = 'I4SAuth'");
        assertFalse(say("auth=:=I4SNoone").contains("I4SNoone"));
        host.send("quit I4SAuth");
    }

    @Test
    void announcementIsFramedForEveryPlayer() throws Exception {
        String seen = say("announce=:=I4 news &cnow");
        assertTrue(seen.contains("[I4SPl]  I4 news now\n[I4SPl] \n[I4SPl]  ----"));
        assertTrue(seen.contains("[I4SPl]                                 Oznameni"));
        assertTrue(seen.contains("[I4SStaff]  I4 news now"));
    }

    @Test
    void banRequestOffersTheBanOnlyToStaffWhoMayBan() throws Exception {
        String seen = say("banrequest=:=I4SBad=:=7d=:=I4SPl=:=xray");
        assertTrue(seen.contains("[I4SStaff] BanRequest » I4SPl zada ban I4SBad na 7d: xray\n[I4SStaff] [Zabanovat]\n[I4SStaff] Zadost od I4SPl"));
        assertTrue(seen.contains("[I4SSeer] [Nemas pravo]"));
        assertFalse(seen.contains("[I4SPl] BanRequest"));
    }

    @Test
    void bannedJoinOfAnUnverifiedAccountWarnsStaff() throws Exception {
        network.publish("BasicCore", "bannedjoin=:=true=:=false=:=[I4Alt1,I4Alt2]");
        printed("[I4SStaff] System » Ucty: # [Zabanovany] [Online] [Verifikovany]");
    }

    @Test
    void busyAndStaffHideSetTheFlagAndTellBothPlayers() throws Exception {
        String seen = say("busy=:=toggleOn=:=I4SPl=:=I4SStaff");
        assertTrue(seen.contains("[I4SPl] System » I4SStaff te oznacil jako zaneprazdneneho"));
        assertTrue(seen.contains("[I4SStaff] System » I4SPl je ted zaneprazdnen"));
        Network.await("1", "SELECT busy FROM core.DataPlayer WHERE nick = 'I4SPl'");
        assertTrue(say("busy=:=toggleOff=:=I4SPl=:=I4SPl").contains("[I4SPl] System » Uz nejsi zaneprazdnen"));
        Network.await("0", "SELECT busy FROM core.DataPlayer WHERE nick = 'I4SPl'");

        assertTrue(say("staffhide=:=toggleOn=:=I4SStaff=:=I4SStaff").contains("[I4SStaff] System » Jsi skryty v seznamu"));
        Network.await("1", "SELECT staffhide FROM core.DataPlayer WHERE nick = 'I4SStaff'");
    }

    @Test
    void chatToggleSetsTheFlagAndTellsTheOtherProxiesAndSpigot() throws Exception {
        assertTrue(say("chat=:=toggleOff=:=I4SPl").contains("[I4SPl] System » Chat hracu vypnut"));
        network.heard("BasicCore notify=:=chat=:=I4SPl=:=false");
        network.heard("BasicCore-Spigot chat=:=I4SPl=:=false");
        Network.await("0", "SELECT toggledChat FROM core.DataPlayer WHERE nick = 'I4SPl'");
        assertFalse(say("chat=:=toggleOff=:=I4SNoone").contains("Chat state"));
    }

    @Test
    void crackedVerifyAndUnverifyReachStaffButNotTheActor() throws Exception {
        assertTrue(say("cracked=:=I4SVic=:=I4SPl").contains("[I4SStaff] System » I4SPl nastavil cracked I4SVic"));
        assertTrue(say("verify=:=I4SVic=:=I4SPl").contains("[I4SStaff] System » I4SPl overil I4SVic"));
        assertTrue(say("unverify=:=I4SVic=:=I4SPl").contains("[I4SStaff] System » I4SPl zrusil overeni I4SVic"));
        String seen = say("cracked=:=I4SVic=:=I4SStaff");
        assertTrue(seen.contains("I4SStaff cracked I4SVic"));
        assertFalse(seen.contains("[I4SStaff] System"));
        assertFalse(seen.contains("[I4SPl] System"));
    }

    @Test
    void unregisterTellsStaffAndKicksTheTarget() throws Exception {
        join("I4SVic");
        String seen = say("unregister=:=I4SVic=:=I4SPl");
        assertTrue(seen.contains("[I4SStaff] System » I4SPl odregistroval I4SVic"));
        assertTrue(seen.contains("[I4SVic] kicked: Tvuj ucet byl odregistrovan"));
    }

    @Test
    void ignoreListIsKept() throws Exception {
        say("ignore=:=add=:=I4SPl=:=I4SSeer");
        Network.await("I4SSeer", "SELECT ignoring FROM core.DataPlayer WHERE nick = 'I4SPl'");
        say("ignore=:=remove=:=I4SPl=:=I4SSeer");
        Network.await(null, "SELECT ignoring FROM core.DataPlayer WHERE nick = 'I4SPl'");
    }

    @Test
    void privateMessageReachesTheRecipientUnlessIgnoredAndSetsTheReply() throws Exception {
        say("ignore=:=add=:=I4SPl=:=I4SSeer");
        String seen = say("pm=:=I4SSeer=:=I4SPl=:=I4 psst");
        assertTrue(seen.contains("[I4SSeer] PM » Ty -> I4SPl: I4 psst"));
        assertFalse(seen.contains("[I4SPl] PM"));
        seen = say("pm=:=I4SStaff=:=I4SPl=:=see https://example.com/abc ok");
        assertTrue(seen.contains("[I4SPl] PM » I4SStaff -> Ty: see https://example.com/abc ok"));
        assertTrue(seen.contains("[I4SStaff] PM » Ty -> I4SPl: see https://example.com/abc ok"));
        Network.await("I4SStaff", "SELECT reply FROM core.DataPlayer WHERE nick = 'I4SPl'");
        say("ignore=:=remove=:=I4SPl=:=I4SSeer");
    }

    @Test
    void reportOffersStaffAButtonToTheServer() throws Exception {
        String seen = say("report=:=I4SBad=:=I4SPl=:=survival=:=xray");
        assertTrue(seen.contains("[I4SStaff] Report » I4SPl nahlasil I4SBad na survival: xray\n[I4SStaff] [Pripojit]\n[I4SStaff] Klikni pro pripojeni na survival"));
        assertFalse(seen.contains("[I4SPl] Report"));
    }

    @Test
    void sendMovesThePlayerToAKnownServer() throws Exception {
        assertFalse(say("send=:=I4SPl=:=nowhere=:=I4SStaff").contains("te posila"));
        String seen = say("send=:=I4SPl=:=survival=:=I4SStaff");
        assertTrue(seen.contains("[I4SPl] System » I4SStaff te posila na survival\n"));
        assertTrue(seen.contains("I4SPl -> survival"));
    }

    @Test
    void staffChatReachesStaffWithTheNotice() throws Exception {
        String seen = say("staffchat=:=I4SStaff=:=&c[A] =:=&7=:=I4 hello staff");
        assertTrue(seen.contains("[I4SStaff] SC » [A] I4SStaff: I4 hello staff"));
        assertTrue(seen.contains("[I4SSeer] SC » [A] I4SStaff: I4 hello staff"));
        assertFalse(seen.contains("[I4SPl] SC"));
    }

    @Test
    void adminAndNotifySwitchAPlayersNotice() throws Exception {
        say("admin=:=notify=:=I4SSeer=:=SC=:=false");
        assertFalse(say("staffchat=:=I4SStaff=:=&c=:=&7=:=I4 muted").contains("[I4SSeer] SC"));
        say("notify=:=notify=:=I4SSeer=:=SC=:=true");
        assertTrue(say("staffchat=:=I4SStaff=:=&c=:=&7=:=I4 heard").contains("[I4SSeer] SC » I4SStaff: I4 heard"));
        assertFalse(say("admin=:=notify=:=I4SNoone=:=SC=:=false").contains("Error dispatching"));
    }
}
