// Stands in for the Spigot server's main: runs the server with the plug-in of plugin.yml, driven by lines on stdin.
package org.bukkit.craftbukkit.v1_20_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main {

    /** A plug-in that is there to be found by name; its API is served by the stand-in classes of its own package. */
    public static class StandIn extends JavaPlugin {
    }

    /**
     * The working directory is the server's folder; a plug-in's data folder is plugins/NAME. The stand-in plug-ins named by
     * -Dspigot.plugins (default PlaceholderAPI,Vault) are enabled first, then the plug-in of plugin.yml. Then one line of
     * stdin at a time, on the server thread: join NAME [IP] · quit NAME · op NAME · NAME: /command args · NAME: text · else
     * a console command. EOF stops the server.
     */
    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(new File(System.getProperty("user.dir")));
        for (String name : System.getProperty("spigot.plugins", "PlaceholderAPI,Vault").split(",")) {
            if (name.isBlank()) continue;
            Plugin standIn = load(server, new PluginDescriptionFile(name.trim(), "stand-in", StandIn.class.getName()));
            if (standIn.getName().equals("Vault")) Chat.register(standIn);
        }
        load(server, new PluginDescriptionFile(Main.class.getClassLoader().getResourceAsStream("plugin.yml")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String command = line.trim();
            try {
                server.getScheduler().callSync(() -> handle(server, command));
            } catch (Exception e) {
                server.getLogger().log(Level.SEVERE, "Could not handle: " + command, e.getCause() != null ? e.getCause() : e);
            }
        }
        server.getScheduler().callSync(server::shutdown);
    }

    /** Loads the plug-in and enables it on the server thread. */
    private static Plugin load(CraftServer server, PluginDescriptionFile description) throws Exception {
        Plugin plugin = server.getPluginManager().loadPlugin(description, new File(server.getWorldContainer(), "plugins/" + description.getName()));
        server.getScheduler().callSync(() -> server.getPluginManager().enablePlugin(plugin));
        return plugin;
    }

    private static void handle(CraftServer server, String line) {
        if (line.isEmpty()) return;
        String[] words = line.split(" ", 3);
        if (words[0].equals("join") && words.length > 1) {
            try {
                server.join(words[1], InetAddress.getByName(words.length > 2 ? words[2].trim() : "127.0.0.1"));
            } catch (UnknownHostException e) {
                throw new IllegalArgumentException(e);
            }
        } else if (words[0].equals("quit") && words.length == 2) {
            Player player = player(server, words[1]);
            if (player != null) server.quit(player);
        } else if (words[0].equals("op") && words.length == 2) {
            server.getPlayerData(words[1]).setOp(true);
        } else if (words[0].endsWith(":") && words.length > 1) {
            Player player = player(server, words[0].substring(0, words[0].length() - 1));
            if (player != null) player.chat(line.substring(words[0].length() + 1));
        } else {
            server.dispatchServerCommand(line);
        }
    }

    private static Player player(CraftServer server, String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) System.out.println(name + " is not online");
        return player;
    }
}
