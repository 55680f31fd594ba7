package cz.telrevel.bcore.Bungee;

import cz.telrevel.bcore.Host;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/**
 * The network of this tests: a Redis of their own (BasicCore messages such as globalend or serversync act on
 * every proxy that hears them, so other runs' proxies must not), what is said on its channels, and the database.
 */
final class Net {
    static final int PORT = startRedis();
    private static final List<String> heard = new CopyOnWriteArrayList<>();

    private static int startRedis() {
        try {
            int port;
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            Process redis = new ProcessBuilder("redis-server", "--bind", "127.0.0.1", "--port", "" + port, "--save", "", "--appendonly", "no")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(redis::destroy));
            for (int i = 0; ; i++) {
                try (Jedis jedis = new Jedis("127.0.0.1", port)) {
                    jedis.ping();
                    break;
                } catch (RuntimeException e) {
                    if (i == 100) throw e;
                    Thread.sleep(100);
                }
            }
            Thread tap = new Thread(() -> new Jedis("127.0.0.1", port).subscribe(new JedisPubSub() {
                @Override
                public void onMessage(String channel, String message) {
                    heard.add(channel + " " + message);
                }
            }, "BasicCore", "BasicCore-Spigot"));
            tap.setDaemon(true);
            tap.start();
            return port;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a proxy on this network in dir, with its config.yml changed by the from/to pairs (if any), and waits until ProxyCore is enabled. */
    static Host proxy(Path dir, String id, String... replace) throws Exception {
        if (replace.length > 0) {
            Path config = dir.resolve("plugins/bCoreProxy/config.yml");
            Files.createDirectories(config.getParent());
            try (InputStream in = Net.class.getResourceAsStream("/bungee/config.yml")) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                for (int i = 0; i < replace.length; i += 2) text = text.replace(replace[i], replace[i + 1]);
                Files.writeString(config, text);
            }
        }
        Host host = Host.start("net.md_5.bungee.BungeeCord", dir, "redisbungee.id=" + id, "redisbungee.port=" + PORT);
        host.await(ProxyCoreTest.ENABLED);
        return host;
    }

    static void publish(String channel, String message) {
        try (Jedis jedis = new Jedis("127.0.0.1", PORT)) {
            jedis.publish(channel, message);
        }
    }

    /** Waits until a message ("channel message") holding text is heard, and returns it (each is returned once). */
    static String heard(String text) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (String message : heard) {
                if (message.contains(text) && heard.remove(message)) return message;
            }
        }
        throw new AssertionError("nothing heard like " + text + " in " + heard);
    }

    static String offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Runs statements, each "SQL|arg|arg..." with its args as parameters. */
    static void sql(String... statements) throws Exception {
        try (Connection db = DriverManager.getConnection("jdbc:mysql://localhost:3306/", "root", "")) {
            for (String statement : statements) {
                String[] parts = statement.split("\\|");
                var ps = db.prepareStatement(parts[0]);
                for (int i = 1; i < parts.length; i++) ps.setString(i, parts[i]);
                ps.execute();
            }
        }
    }

    /** The first column of the first row, or null. */
    static String value(String query, String... args) throws Exception {
        try (Connection db = DriverManager.getConnection("jdbc:mysql://localhost:3306/", "root", "")) {
            var ps = db.prepareStatement(query);
            for (int i = 0; i < args.length; i++) ps.setString(i + 1, args[i]);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Waits (the proxy writes on other threads) until the query gives expected, and fails if it never does. */
    static void expect(String expected, String query, String... args) throws Exception {
        String got = null;
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            if (java.util.Objects.equals(expected, got = value(query, args))) return;
        }
        throw new AssertionError(query + " gave " + got + ", not " + expected);
    }

    /** Gives a player a DataPlayer row (so the proxy loads their permissions) and the permissions. */
    static void staff(String name, String... permissions) throws Exception {
        sql("INSERT IGNORE INTO core.DataPlayer(nick) VALUES (?)|" + name);
        for (String permission : permissions) {
            sql("INSERT INTO permise.luckperms_user_permissions(uuid, permission, value, server, world, expiry, contexts) VALUES (?, ?, 1, 'global', 'global', 0, '{}')|"
                    + offlineId(name) + "|bcorebungee." + permission);
        }
    }

    /** Removes the rows these tests wrote: every name they use starts with I4. */
    static void cleanUp() throws Exception {
        sql("DELETE FROM permise.luckperms_user_permissions WHERE uuid IN (SELECT uuid FROM permise.luckperms_players WHERE username LIKE 'I4%')",
                "DELETE FROM permise.luckperms_players WHERE username LIKE 'I4%'",
                "DELETE FROM core.DataPlayer WHERE nick LIKE 'I4%'",
                "DELETE FROM core.LogAuthme WHERE nick LIKE 'I4%'",
                "DELETE FROM core.LogPlayerChat WHERE sender LIKE 'I4%'",
                "DELETE FROM core.LogPlayerCommand WHERE sender LIKE 'I4%'");
    }
}
