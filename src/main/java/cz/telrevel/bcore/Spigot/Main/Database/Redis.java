package cz.telrevel.bcore.Spigot.Main.Database;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/**
 * One Jedis connection. A connection that subscribes can only run subscription commands, so the
 * plugin keeps one Redis to listen and one to publish.
 */
public class Redis {

    private final String host;
    private final int port;

    private Jedis jedis;
    private JedisPubSub listener;
    private Thread thread;

    public Redis(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public boolean connect() {
        try {
            jedis = new Jedis(host, port);
            jedis.connect();
            return jedis.isConnected();
        } catch (Exception e) {
            System.out.println("[bCore] Redis " + host + ":" + port + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * A refused password closes the connection.
     */
    public void auth(String password) {
        try {
            jedis.auth(password);
        } catch (Exception e) {
            System.out.println("[bCore] Redis AUTH failed: " + e.getMessage());
            jedis.close();
        }
    }

    public boolean isConnected() {
        return jedis != null && jedis.isConnected();
    }

    public void close() {
        if (jedis != null) jedis.close();
    }

    public synchronized void publish(String channel, String message) {
        try {
            jedis.publish(channel, message);
        } catch (Exception e) {
            System.out.println("[bCore] Redis publish on " + channel + " failed: " + e.getMessage());
        }
    }

    /**
     * Subscribing blocks, so it runs on its own thread. A previous subscription is ended first.
     */
    public void subscribe(JedisPubSub listener, String... channels) {
        unsubscribeAll();
        this.listener = listener;
        thread = new Thread(() -> {
            try {
                jedis.subscribe(listener, channels);
            } catch (Exception e) {
                // The connection was closed while subscribed.
            }
        }, "bCore Redis subscriber");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Waits for the subscriber thread to end, so the connection can subscribe again.
     */
    public void unsubscribeAll() {
        if (listener == null) return;
        try {
            // The subscription may not be confirmed yet right after subscribe.
            long end = System.currentTimeMillis() + 2000;
            while (thread.isAlive() && !listener.isSubscribed() && System.currentTimeMillis() < end) Thread.sleep(10);
            if (listener.isSubscribed()) listener.unsubscribe();
            thread.join(2000);
        } catch (Exception ignored) {}
        listener = null;
    }
}
