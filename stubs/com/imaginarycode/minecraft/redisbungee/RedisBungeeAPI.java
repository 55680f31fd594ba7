// Stand-in for RedisBungee's API: pub/sub, the live proxies and the network's players, kept in Redis through Jedis.
// Settings (system properties): redisbungee.host (localhost), redisbungee.port (6379), redisbungee.id (proxy-1).
package com.imaginarycode.minecraft.redisbungee;

import com.imaginarycode.minecraft.redisbungee.events.PubSubMessageEvent;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import redis.clients.jedis.AbstractTransaction;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPooled;
import redis.clients.jedis.JedisPubSub;

public class RedisBungeeAPI {
    // Hash proxy id -> last heartbeat (ms); a proxy silent for longer than TIMEOUT counts as gone.
    private static final String PROXIES = "redisbungee:proxies";
    // Hash per proxy: uuid -> "name:server" of its players.
    private static final String PLAYERS = "redisbungee:players:";
    // Name and UUID of every player seen, kept after they leave.
    private static final String NAMES = "redisbungee:uuid-to-name";
    private static final String UUIDS = "redisbungee:name-to-uuid";
    private static final long TIMEOUT = 10000;

    private final String id = System.getProperty("redisbungee.id", "proxy-1");
    private final String host = System.getProperty("redisbungee.host", "localhost");
    private final int port = Integer.getInteger("redisbungee.port", 6379);
    private final JedisPooled redis = new JedisPooled(host, port);
    private final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService heartbeat = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "RedisBungee heartbeat"));
    private final JedisPubSub pubSub = new JedisPubSub() {
        @Override
        public void onMessage(String channel, String message) {
            try {
                ProxyServer.getInstance().getPluginManager().callEvent(new PubSubMessageEvent(channel, message));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSubscribe(String channel, int count) {
            synchronized (subscribed) {
                subscribed.add(channel);
                subscribed.notifyAll();
            }
        }
    };

    RedisBungeeAPI() {
        // One subscriber connection; it starts on a channel of its own so that later channels can join it.
        String own = "redisbungee-" + id;
        daemon(() -> {
            try (Jedis jedis = new Jedis(host, port)) {
                jedis.subscribe(pubSub, own);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, "RedisBungee subscriber").start();
        awaitSubscribed(own);
        heartbeat.scheduleAtFixedRate(() -> {
            try {
                update(null);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private void awaitSubscribed(String... channels) {
        long end = System.currentTimeMillis() + 5000;
        synchronized (subscribed) {
            while (!subscribed.containsAll(Arrays.asList(channels)) && System.currentTimeMillis() < end) {
                try {
                    subscribed.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Writes this proxy's heartbeat and its players (less the one leaving, if any) to Redis.
     */
    void update(UUID leaving) {
        Map<String, String> players = new HashMap<>(), names = new HashMap<>(), uuids = new HashMap<>();
        for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
            if (p.getUniqueId().equals(leaving)) continue;
            String uuid = p.getUniqueId().toString();
            players.put(uuid, p.getName() + ":" + (p.getServer() == null ? "" : p.getServer().getInfo().getName()));
            names.put(uuid, p.getName());
            uuids.put(p.getName().toLowerCase(), uuid);
        }
        try (AbstractTransaction t = redis.multi()) {
            t.hset(PROXIES, id, String.valueOf(System.currentTimeMillis()));
            t.del(PLAYERS + id);
            if (!players.isEmpty()) {
                t.hset(PLAYERS + id, players);
                t.hset(NAMES, names);
                t.hset(UUIDS, uuids);
            }
            t.exec();
        }
    }

    void close() {
        heartbeat.shutdownNow();
        if (pubSub.isSubscribed()) pubSub.unsubscribe();
        redis.hdel(PROXIES, id);
        redis.del(PLAYERS + id);
        redis.close();
    }

    public String getServerId() {
        return id;
    }

    public List<String> getAllServers() {
        // Each call here first writes this proxy's heartbeat and players, so this proxy always
        // counts as live; RedisBungee's own call only reads its proxy list and writes nothing.
        update(null);
        long now = System.currentTimeMillis();
        List<String> live = new ArrayList<>();
        redis.hgetAll(PROXIES).forEach((proxy, beat) -> {
            if (now - Long.parseLong(beat) < TIMEOUT) live.add(proxy);
        });
        Collections.sort(live);
        return live;
    }

    /**
     * Every player on a live proxy: uuid -> {name, server, proxy}.
     */
    private Map<UUID, String[]> players() {
        Map<UUID, String[]> all = new HashMap<>();
        for (String proxy : getAllServers()) {
            redis.hgetAll(PLAYERS + proxy).forEach((uuid, value) -> {
                String[] v = value.split(":", 2);
                all.put(UUID.fromString(uuid), new String[]{v[0], v[1], proxy});
            });
        }
        return all;
    }

    private Set<UUID> playersWhere(int field, String value) {
        Set<UUID> found = new HashSet<>();
        players().forEach((uuid, v) -> {
            if (v[field].equals(value)) found.add(uuid);
        });
        return found;
    }

    public Set<String> getHumanPlayersOnline() {
        Set<String> names = new HashSet<>();
        players().values().forEach(v -> names.add(v[0]));
        return names;
    }

    public int getPlayerCount() {
        return players().size();
    }

    public Set<UUID> getPlayersOnServer(String server) {
        return playersWhere(1, server);
    }

    public Set<UUID> getPlayersOnProxy(String proxy) {
        return playersWhere(2, proxy);
    }

    /**
     * The proxy the player is on, or null if offline.
     */
    public String getProxy(UUID uuid) {
        String[] v = uuid == null ? null : players().get(uuid);
        return v == null ? null : v[2];
    }

    public String getNameFromUuid(UUID uuid) {
        return redis.hget(NAMES, uuid.toString());
    }

    /**
     * A name never seen gives the offline-mode UUID, the one this network gives its players.
     */
    public UUID getUuidFromName(String name) {
        String uuid = redis.hget(UUIDS, name.toLowerCase());
        // Unknown names always get the offline-mode UUID in this stub; RedisBungee does that only
        // on an offline-mode proxy and otherwise looks the name up online.
        return uuid != null ? UUID.fromString(uuid) : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public void registerPubSubChannels(String... channels) {
        pubSub.subscribe(channels);
        // Here the call blocks until every channel is confirmed or five seconds pass;
        // RedisBungee's own call returns without waiting for the subscription.
        awaitSubscribed(channels);
    }

    public void unregisterPubSubChannels(String... channels) {
        pubSub.unsubscribe(channels);
        subscribed.removeAll(Arrays.asList(channels));
    }

    public void sendChannelMessage(String channel, String message) {
        redis.publish(channel, message);
    }
}
