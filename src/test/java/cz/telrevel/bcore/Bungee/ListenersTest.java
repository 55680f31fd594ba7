/*
 * Drives one proxy on its own Network through the Host console and checks the plugin's listeners
 * end to end. start() joins three players once and keeps the join output in joined for the login
 * tests. It then moves players to the lobby and sleeps until permissions are loaded. Every test
 * shares that proxy and its players, so tests that move a shared player send it back to lobby.
 * Console lines such as "NAME: /cmd", "join", "send" and "tab" act for players, and output is read
 * with host.await up to a marker text.
 */
package cz.telrevel.bcore.Bungee;

import cz.telrevel.bcore.Host;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * ProxyCore's listeners on one proxy: ping, commands and chat, logins (premium too) and the Spigot half's messages.
 * I4LStaff and the premium I4LPrem hold permissions, I4LPlayer none; all three start on the lobby.
 */
class ListenersTest {

    /**
     * JUnit fills this static directory once for the class, so the proxy started in start() keeps
     * one working directory for every test.
     */
    @TempDir
    static Path dir;
    static Network network;
    static Host host;
    /**
     * Output of the three joins, captured once in start() so the login tests can check the join
     * sequence without joining again.
     */
    static String joined;

    @BeforeAll
    static void start() throws Exception {
        // a blacklist entry in other case than the server's name (Authme)
        network = new Network("I4");
        // The pair rewrites the blacklist entry "  - Authme" to "  - authme" in config.yml, so the
        // entry's case differs from the server's name; the /AUTHME check in the slash-server test
        // relies on this.
        host = network.proxy(dir, "i4-listen", "  - Authme", "  - authme").host;
        // Removes rows of names starting with I4 left by earlier runs, before this class inserts
        // its own.
        Network.clean("I4");
        // I4LPrem's DataPlayer row is written first with premium = 1; player() below uses INSERT
        // IGNORE, so this row is the one kept.
        Network.sql("INSERT INTO core.DataPlayer(nick, premium) VALUES ('I4LPrem', 1)");
        // Nodes are stored under the offline UUID from Network.uuid; the see permission and the
        // command blocker bypass are what the TeamSpeak and blocked-command tests tell apart.
        Network.player("I4LStaff", "bcorebungee.events.teamspeakjoin.see", "bcorebungee.events.commandblocker.bypass", "bcorebungee.command.server");
        Network.player("I4LPrem", "bcorebungee.command.server");
        // Only I4LPrem joins with an IP, the one later checked in core.LogAuthme; I4LPlayer gets
        // no DataPlayer row or nodes at all.
        host.send("join I4LStaff").send("join I4LPrem 10.4.4.4").send("join I4LPlayer");
        // Joins the two awaited chunks: output up to I4LPlayer reaching Authme, then up to
        // I4LPrem's second welcome line.
        joined = host.await("I4LPlayer -> Authme") + host.await("[I4LPrem] Prejeme prijemnou hru, I4LPrem");
        // I4LPrem is not sent, since online mode already put it on the lobby.
        host.send("send I4LStaff lobby").send("send I4LPlayer lobby");
        host.await("I4LPlayer -> lobby");
        // permissions load 5 s after the player data
        Thread.sleep(6000);
    }

    @AfterAll
    static void stop() throws Exception {
        // Stops the proxy before network.close() kills Redis and deletes the I4 rows.
        host.close();
        network.close();
    }

    /** Publishes on BasicCore-Spigot, then an announcement, and returns what the proxy printed up to that marker. */
    static String spigot(String message) throws Exception {
        // Arrives as if a backend had sent it, so the proxy handles it as a Spigot-side message.
        network.publish("BasicCore-Spigot", message);
        network.publish("BasicCore", "announce=:=I4 end");
        // The text runs up to the announcement's echo, which lets a caller assert that something
        // did not show up before it.
        return host.await("Announce received:  I4 end");
    }

    @Test
    void pingShowsAMotdTheNetworkCountAndOneFreeSlot() throws Exception {
        host.send("ping");
        // The MOTD's two description lines must come before the player count.
        assertTrue(host.await("ping players: ").contains("ping description: Network\nping description: Welcome!"));
        String players = host.await("\n");
        // The count line has the form "online/max: Online: ...".
        int online = Integer.parseInt(players.split("/")[0]);
        // At least the three players from start() are online; other tests may add more.
        assertTrue(online >= 3);
        // Max is always online + 1; with 3 online the line must start "3/4: Online: ".
        assertTrue(players.startsWith(online + "/" + (online + 1) + ": Online: "), players);
    }

    @Test
    void blockedCommandsAndTheirCompletionsAreRefusedWithoutTheBypass() throws Exception {
        // Uppercase /PL is refused too, so blocking does not depend on case.
        host.send("I4LPlayer: /PL");
        host.await("[I4LPlayer] System » Na tohle nemas opravneni");
        host.send("tab I4LPlayer /pl").send("tab I4LStaff /pl").send("I4LStaff: /pl");
        // Output up to I4LStaff's completion must hold none for I4LPlayer, whose request was sent
        // first.
        assertFalse(host.await("[I4LStaff] tab:").contains("[I4LPlayer] tab:"));
        // With the bypass, staff's /pl is passed on to the lobby server.
        host.await("I4LStaff ran /pl on lobby");
    }

    @Test
    void loginPublishesTheDataLoadAndRefusesBadNames() throws Exception {
        // The hyphen makes the name invalid, and the player is disconnected with a message.
        host.send("join I4L-Bad");
        host.await("[I4L-Bad] disconnected: Neplatne jmeno");
        host.send("join I4LNew");
        // heard() removes the matched message from the list, so a later wait cannot match it
        // again.
        network.heard("BasicCore data=:=load=:=I4LNew");
        // Checked after I4LNew's load arrived; the refused name never had its data loaded.
        assertFalse(network.heard.contains("BasicCore data=:=load=:=I4L-Bad"));
        host.send("quit I4LNew");
        // Quitting publishes the matching unload.
        network.heard("BasicCore data=:=unload=:=I4LNew");
    }

    @Test
    void chatAndCommandsAreLoggedButNotLoginCommands() throws Exception {
        // Both cases of /login must stay out of the command log, while /list and the chat line
        // serve as positive controls.
        host.send("I4LPlayer: /login secret").send("I4LPlayer: /LOGIN secret").send("I4LPlayer: /list").send("I4LPlayer: hello log");
        // Chat rows store the server the sender was on.
        Network.await("lobby", "SELECT server FROM core.LogPlayerChat WHERE sender = 'I4LPlayer' AND string = 'hello log'");
        Network.await("1", "SELECT COUNT(*) FROM core.LogPlayerCommand WHERE sender = 'I4LPlayer' AND string = '/list'");
        // Run after /list is logged, which was sent after both login commands.
        assertEquals("0", Network.value("SELECT COUNT(*) FROM core.LogPlayerCommand WHERE sender = 'I4LPlayer' AND string LIKE '/login%'"));
    }

    @Test
    void premiumPlayersLogInOnlineUnderTheirOfflineId() throws Exception {
        // Joining as McDownI4 is expected to end in a disconnect.
        host.send("join McDownI4");
        host.await("[McDownI4] disconnected");
        // Online mode sent I4LPrem past the Authme server (the cracked I4LPlayer landed there); its permission is
        // stored under the offline id, and the proxy finds it.
        assertTrue(joined.contains("I4LPrem -> lobby"));
        // /server needs bcorebungee.command.server, held by I4LPrem only under its offline UUID.
        host.send("I4LPrem: /server survival");
        host.await("I4LPrem -> survival");
        host.send("I4LPrem: /server lobby");
        host.await("I4LPrem -> lobby");
    }

    @Test
    void onlineModePlayersAreWelcomedOnALobbyInsteadOfAuthme() throws Exception {
        // The newline rules out a longer server name that begins with lobby.
        assertTrue(joined.contains("I4LPrem -> lobby\n"));
        assertTrue(joined.contains("I4LPlayer -> Authme"));
        // The two welcome lines must come back to back.
        assertTrue(joined.contains("[I4LPrem] Vitej I4LPrem!\n[I4LPrem] Prejeme prijemnou hru, I4LPrem"));
        // I4LPrem's LogAuthme row must hold the join IP and logged_in 2.
        Network.await("10.4.4.4 2", "SELECT CONCAT(ip, ' ', logged_in) FROM core.LogAuthme WHERE nick = 'I4LPrem'");
    }

    @Test
    void authmeServerPassesOnlyLoginCommands() throws Exception {
        // A fresh name with no premium row lands on Authme, as I4LPlayer did.
        host.send("join I4LAuth");
        host.await("I4LAuth -> Authme");
        host.send("I4LAuth: /spawn").send("I4LAuth: /register pw pw").send("I4LAuth: hi");
        // Output is read up to the chat line, which was sent last, so it covers all three inputs.
        String seen = host.await("I4LAuth chats on Authme: hi");
        assertTrue(seen.contains("I4LAuth ran /register pw pw on Authme"));
        // /spawn is held back on Authme while /register passes.
        assertFalse(seen.contains("/spawn"));
        host.send("quit I4LAuth");
    }

    @Test
    void slashServerNameSwitchesButNotToTheSameBlacklistedOrAfkServer() throws Exception {
        host.send("join I4LMover");
        host.await("I4LMover -> Authme");
        host.send("send I4LMover lobby");
        host.await("I4LMover -> lobby");
        // /lobby (the current server), /AUTHME (blacklisted, in other case) and /Afk are passed on
        // as plain backend commands; only /Survival, matched regardless of case, switches.
        host.send("I4LMover: /lobby").send("I4LMover: /AUTHME").send("I4LMover: /Afk").send("I4LMover: /Survival");
        String seen = host.await("I4LMover -> survival");
        assertTrue(seen.contains("I4LMover ran /lobby on lobby\nI4LMover ran /AUTHME on lobby\nI4LMover ran /Afk on lobby\n"));
        host.send("quit I4LMover");
    }

    @Test
    void teamspeakJoinReachesPlayersWithTheSeePermission() throws Exception {
        // Only holders of the see permission get the TeamSpeak line.
        String seen = spigot("ts3=:=I4Nick");
        assertTrue(seen.contains("[I4LStaff] TS » I4Nick se pripojil na TeamSpeak"));
        assertFalse(seen.contains("[I4LPlayer] TS"));
    }

    @Test
    void bungeeSudoChatsRunsBackendOrProxyCommandsAsThePlayer() throws Exception {
        // After the sender and the target, the fourth field's first character picks the action:
        // "!" chats, "%" runs a backend command, "/" runs a proxy command.
        String seen = spigot("bsudo=:=I4Admin=:=I4LStaff=:=!hi all");
        assertTrue(seen.contains("I4LStaff chats on lobby: hi all"));
        seen = spigot("bsudo=:=I4Admin=:=I4LStaff=:=%spawn");
        assertTrue(seen.contains("I4LStaff ran /spawn on lobby"));
        // A proxy command is logged with the sender's name and then run as the target, here moving
        // I4LStaff.
        seen = spigot("bsudo=:=I4Admin=:=I4LStaff=:=/server survival");
        assertTrue(seen.contains("I4Admin is executing proxy command \"server survival\" as I4LStaff"));
        assertTrue(seen.contains("I4LStaff -> survival"));
        // nobody of that name here
        assertFalse(spigot("bsudo=:=I4Admin=:=I4LGhost=:=!hi").contains("I4LGhost"));
        // Puts I4LStaff back on lobby for the tests that expect it there.
        host.send("send I4LStaff lobby");
        host.await("I4LStaff -> lobby");
    }
}
