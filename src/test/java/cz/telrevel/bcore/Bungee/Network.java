package cz.telrevel.bcore.Bungee;

import cz.telrevel.bcore.Host;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The network the proxy tests run on: a Redis of its own (so that no other proxy on this machine hears them, and /gend,
 * globalend or serversync reach only theirs), proxies on it, players with core.DataPlayer rows and LuckPerms nodes, and
 * what is said on the BasicCore channels. Every row a test writes belongs to a name starting with the network's names
 * (I3, I4); close() removes them.
 */
class Network implements AutoCloseable {

    static final String DB = "jdbc:mysql://localhost:3306/";

    final int port;
    private final Process redis;
    private final String names;
    /** Messages on BasicCore and BasicCore-Spigot ("channel message"), in order. */
    final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    Network(String names) throws Exception {
        this.names = names;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        redis = new ProcessBuilder("redis-server", "--port", "" + port, "--bind", "127.0.0.1", "--save", "", "--appendonly", "no")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(redis::destroy));
        CountDownLatch subscribed = new CountDownLatch(1);
        Thread listener = new Thread(() -> {
            for (int tries = 0; tries < 100; tries++) {
                try (Jedis jedis = new Jedis("127.0.0.1", port)) {
                    jedis.subscribe(new JedisPubSub() {
                        @Override public void onMessage(String channel, String message) { heard.add(channel + " " + message); }
                        @Override public void onSubscribe(String channel, int count) { subscribed.countDown(); }
                    }, "BasicCore", "BasicCore-Spigot");
                    return;
                } catch (RuntimeException notYet) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        listener.setDaemon(true);
        listener.start();
        if (!subscribed.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("redis-server did not start");
    }

    /**
     * Starts a proxy with its own id in dir on this network, with its config.yml changed by the from/to pairs (if any),
     * and waits (host.await and expect) until ProxyCore is enabled.
     */
    Proxy proxy(Path dir, String id, String... replace) throws Exception {
        if (replace.length > 0) {
            Path config = dir.resolve("plugins/bCoreProxy/config.yml");
            Files.createDirectories(config.getParent());
            try (InputStream in = Network.class.getResourceAsStream("/bungee/config.yml")) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                for (int i = 0; i < replace.length; i += 2) text = text.replace(replace[i], replace[i + 1]);
                Files.writeString(config, text);
            }
        }
        Proxy proxy = new Proxy(Host.start("net.md_5.bungee.BungeeCord", dir, "redisbungee.id=" + id, "redisbungee.port=" + port));
        proxy.host.await(ProxyCoreTest.ENABLED);
        proxy.expect(ProxyCoreTest.ENABLED);
        return proxy;
    }

    void publish(String channel, String message) {
        try (Jedis jedis = new Jedis("127.0.0.1", port)) {
            jedis.publish(channel, message);
        }
    }

    /** Waits until a message ("channel message") starts with prefix and takes it from the list. */
    String heard(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            synchronized (heard) {
                for (String message : heard) if (message.startsWith(prefix) && heard.remove(message)) return message;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + prefix + " in " + heard);
    }

    /** Waits until a message on BasicCore-Spigot starts with prefix, takes it from the list and returns it without the channel. */
    String spigot(String prefix) throws InterruptedException {
        return heard("BasicCore-Spigot " + prefix).substring("BasicCore-Spigot ".length());
    }

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A player's core.DataPlayer row and own LuckPerms nodes, written before the player joins. */
    static void player(String name, String... nodes) throws SQLException {
        sql("INSERT IGNORE INTO core.DataPlayer(nick) VALUES (?)", name);
        sql("INSERT IGNORE INTO permise.luckperms_players(uuid, username, primary_group) VALUES (?, ?, 'default')", uuid(name).toString(), name.toLowerCase());
        for (String node : nodes) {
            sql("INSERT INTO permise.luckperms_user_permissions(uuid, permission, value, server, world, expiry, contexts) VALUES (?, ?, 1, 'global', 'global', 0, '{}')",
                    uuid(name).toString(), node);
        }
    }

    /** A LuckPerms group with its prefix node (prefix.weight.text). */
    static void group(String name, String prefix) throws SQLException {
        sql("INSERT INTO permise.luckperms_group_permissions(name, permission, value, server, world, expiry, contexts) VALUES (?, ?, 1, 'global', 'global', 0, '{}')", name, prefix);
    }

    static void sql(String sql, Object... args) throws SQLException {
        try (Connection c = DriverManager.getConnection(DB, "root", ""); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            ps.execute();
        }
    }

    /** The first column of the first row, or null. */
    static String value(String sql, Object... args) throws SQLException {
        try (Connection c = DriverManager.getConnection(DB, "root", ""); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** Waits until the query's first value is expected (null: no row). */
    static void await(String expected, String sql, Object... args) throws Exception {
        String value = null;
        for (int i = 0; i < 100 && !Objects.equals(expected, value = value(sql, args)); i++) Thread.sleep(100);
        assertEquals(expected, value, sql);
    }

    /** Waits until a core.LogServer row by nick holds text. */
    static void logged(String nick, String text) throws Exception {
        await("1", "SELECT COUNT(*) > 0 FROM core.LogServer WHERE nick = ? AND text = ?", nick, text);
    }

    /** Removes the rows of the players and groups whose names start with names, and the logs about them; tables not made yet are passed over. */
    static void clean(String names) {
        for (String sql : List.of("DELETE FROM core.DataPlayer WHERE nick LIKE ?",
                "DELETE FROM core.LogServer WHERE nick LIKE ?",
                "DELETE FROM core.LogServer WHERE text LIKE CONCAT('% ', ?)",
                "DELETE FROM core.LogAuthme WHERE nick LIKE ?",
                "DELETE FROM core.LogPlayerCommand WHERE sender LIKE ?",
                "DELETE FROM core.LogPlayerChat WHERE sender LIKE ?",
                "DELETE FROM permise.luckperms_user_permissions WHERE uuid IN (SELECT uuid FROM permise.luckperms_players WHERE username LIKE ?)",
                "DELETE FROM permise.luckperms_players WHERE username LIKE ?",
                "DELETE FROM permise.luckperms_group_permissions WHERE name LIKE ?",
                "DELETE FROM authme.authme WHERE username LIKE ?")) {
            try {
                sql(sql, names + "%");
            } catch (SQLException e) {
                // a table not made yet holds nothing of ours
                if (e.getErrorCode() != 1146) throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void close() {
        redis.destroy();
        clean(names);
    }

    /** A proxy's host whose expected lines may come in any order. */
    static class Proxy implements AutoCloseable {
        final Host host;
        private int mark;

        Proxy(Host host) {
            this.host = host;
        }

        /** Runs line (console command, or "NAME: /command") and waits for texts; see expect. */
        String run(String line, String... texts) throws Exception {
            host.send(line);
            return expect(texts);
        }

        /** Waits until each text has come after the last wait, in any order; returns the output up to the latest of them. */
        String expect(String... texts) throws InterruptedException {
            for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(50)) {
                String out = host.output();
                int last = mark;
                for (String text : texts) {
                    int at = out.indexOf(text, mark);
                    last = at < 0 ? -1 : Math.max(last, at + text.length());
                    if (at < 0) break;
                }
                if (last >= 0) {
                    String seen = out.substring(mark, last);
                    mark = last;
                    return seen;
                }
                if (System.currentTimeMillis() > end) throw new AssertionError("no " + Arrays.toString(texts) + " in:\n" + out.substring(mark));
            }
        }

        /** Players join (NAME or "NAME IP"), are moved from the login server to the lobby, and have their permissions (5 s after their data). */
        void join(String... players) throws Exception {
            for (String player : players) {
                String name = player.split(" ")[0];
                run("join " + player, "Loaded userdata of player " + name, name + " -> Authme");
                run("send " + name + " lobby", name + " -> lobby");
            }
            Thread.sleep(5500);
        }

        @Override
        public void close() throws Exception {
            host.close();
        }
    }
}
