// Stands in for the Spigot server's main: runs the server with the plug-in of plugin.yml, driven by lines on stdin.
package org.bukkit.craftbukkit.v1_20_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.logging.Level;

import com.Zrips.CMI.CMI;
import com.Zrips.CMI.Modules.DynamicSigns.CMISign;
import com.vexsoftware.votifier.NuVotifier;
import com.vexsoftware.votifier.model.Vote;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftMetaSkull;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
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
     * stdin at a time, on the server thread: join NAME [IP] · quit NAME · op NAME · NAME: /command args · NAME: text · click,
     * view, tab, papi, vote, stat, block, spawn, cmisign, entities (README's table) · else a console command. EOF stops the server.
     */
    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(new File(System.getProperty("user.dir")));
        // The vanilla give PLAYER ITEM [AMOUNT], which shops and rewards run from the console.
        server.getCommandMap().register("minecraft", new Command("give") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                Player player = args.length > 1 ? server.getPlayerExact(args[0]) : null;
                if (player == null) return false;
                ItemStack item = new ItemStack(Material.valueOf(args[1].toUpperCase()), args.length > 2 ? Integer.parseInt(args[2]) : 1);
                player.getInventory().addItem(item);
                sender.sendMessage("Gave " + item.getAmount() + " [" + item.getType() + "] to " + player.getName());
                return true;
            }
        });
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
        } else if (words[0].equals("click") && words.length == 3) {
            Player player = player(server, words[1]);
            if (player != null) ((CraftPlayer) player).click(Integer.parseInt(words[2]), ClickType.LEFT);
        } else if (words[0].equals("view") && words.length == 2) {
            Player player = player(server, words[1]);
            if (player != null) ((CraftPlayer) player).printView();
        } else if (words[0].equals("papi") && words.length == 3) {
            Player player = words[1].equals("-") ? null : player(server, words[1]);
            if (player != null || words[1].equals("-")) System.out.println("papi " + words[1] + ": " + PlaceholderAPI.setPlaceholders(player, words[2]));
        } else if (words[0].equals("tab") && words.length == 3) {
            Player player = player(server, words[1]);
            String[] args = words[2].substring(1).split(" ", -1);
            if (player != null && server.getCommandMap().getCommand(args[0]) instanceof PluginCommand command && command.getTabCompleter() != null)
                System.out.println("[" + player.getName() + "] tab " + command.getTabCompleter().onTabComplete(player, command, args[0], Arrays.copyOfRange(args, 1, args.length)));
        } else if (words[0].equals("vote") && words.length == 2) {
            NuVotifier.receive(new Vote(words[1]));
        } else if (words[0].equals("stat") && words.length == 3) {
            String[] stat = words[2].split("[: ]");
            if (stat.length == 3) server.getPlayerData(words[1]).setStatistic(Statistic.valueOf(stat[0]), Material.valueOf(stat[1]), Integer.parseInt(stat[2]));
            else server.getPlayerData(words[1]).setStatistic(Statistic.valueOf(stat[0]), Integer.parseInt(stat[1]));
        } else if (words[0].equals("block") || words[0].equals("spawn") || words[0].equals("cmisign")) {
            String[] w = line.split(" ", 5);
            Location at = new Location(server.getWorld("world"), Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            if (words[0].equals("block")) at.getBlock().setType(Material.valueOf(w[4]));
            else if (words[0].equals("spawn")) at.getWorld().spawnEntity(at, EntityType.valueOf(w[4]));
            else CMI.getInstance().getSignManager().addSign(new CMISign(at.getBlock(), w.length > 4 ? w[4].split("\\|") : new String[0]));
        } else if (words[0].equals("entities")) {
            for (Entity entity : ((CraftWorld) server.getWorld("world")).getEntities()) {
                ItemStack helmet = entity instanceof ArmorStand stand ? stand.getEquipment().getHelmet() : null;
                System.out.println(entity.getType() + " at " + entity.getLocation().getX() + " " + entity.getLocation().getY() + " " + entity.getLocation().getZ()
                        + (helmet == null ? "" : " helmet " + helmet.getType() + (helmet.getItemMeta() instanceof CraftMetaSkull skull ? " of " + skull.getOwner() : "")));
            }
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
