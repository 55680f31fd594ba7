package cz.telrevel.bcore.Spigot.Modules.Discord;

import cz.telrevel.bcore.Spigot.Core;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts messages to the Discord webhook set in Discord.Webhook. Sending blocks, so callers run it
 * off the main thread, except on startup and shutdown.
 */
public class Webhook {

    private final Core plugin;

    public Webhook(Core plugin) {
        this.plugin = plugin;
    }

    /**
     * Sends a complete JSON body, e.g. { "content": "text" }. Without a URL nothing is sent.
     */
    public void send(String json) {
        String url = plugin.getCfg().getString("Discord.Webhook");
        if (url == null || url.isEmpty()) return;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            // Discord refuses requests without a User-Agent.
            connection.setRequestProperty("User-Agent", "bCore");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code >= 300) plugin.getLogger().warning("Webhook answered " + code);
            connection.disconnect();
        } catch (Exception e) {
            plugin.getLogger().warning("Webhook failed: " + e);
        }
    }

    public void sendStartup() {
        send("{ \"content\": \":white_check_mark: " + Core.getApi().getServerManager().getName() + " started\" }");
    }

    public void sendShutdown() {
        send("{ \"content\": \":x: " + Core.getApi().getServerManager().getName() + " stopped\" }");
    }
}
