// Stands in for the Spigot server's main: runs the server with the plug-in of plugin.yml, driven by lines on stdin.
package org.bukkit.craftbukkit.v1_20_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import com.plotsquared.standin.PlotSquaredStandIn;
import com.viaversion.viaversion.ViaVersionPlugin;

import net.dv8tion.jda.core.JDA;
import net.luckperms.standin.LuckPermsStandIn;
import net.milkbowl.vault.chat.Chat;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main {

    /** A plug-in that is there to be found by name; its API is served by the stand-in classes of its own package. */
    public static class StandIn extends JavaPlugin {
    }

    private static Actions actions;

    /**
     * The working directory is the server's folder; a plug-in's data folder is plugins/NAME. The stand-in plug-ins named by
     * -Dspigot.plugins (default PlaceholderAPI,Vault; NAME:VERSION gives a version) are enabled first, then the plug-in of
     * plugin.yml. Then one line of stdin at a time, on the server thread: join NAME [IP] · quit NAME · op NAME · discord ...
     * · NAME: /command args · NAME: text · a player line · a line of Actions · else a console command. EOF stops the server.
     */
    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(new File(System.getProperty("user.dir")));
        actions = new Actions(server);
        for (String name : System.getProperty("spigot.plugins", "PlaceholderAPI,Vault").split(",")) {
            if (name.isBlank()) continue;
            String[] nameVersion = name.trim().split(":");
            Plugin standIn = load(server, new PluginDescriptionFile(nameVersion[0], nameVersion.length > 1 ? nameVersion[1] : "stand-in", StandIn.class.getName()));
            if (standIn.getName().equals("Vault")) Chat.register(standIn);
            if (standIn.getName().equals("LuckPerms")) new LuckPermsStandIn().register();
            if (standIn.getName().equals("PlotSquared")) PlotSquaredStandIn.enable();
        }
        load(server, new PluginDescriptionFile(Main.class.getClassLoader().getResourceAsStream("plugin.yml")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // After a stop command the server is gone, and the rest of the input is left unread.
        for (String line; !server.isStopping() && (line = in.readLine()) != null; ) {
            String command = line.trim();
            try {
                server.getScheduler().callSync(() -> handle(server, command));
            } catch (Exception e) {
                server.getLogger().log(Level.SEVERE, "Could not handle: " + command, e.getCause() != null ? e.getCause() : e);
            }
        }
        if (!server.isStopping()) server.getScheduler().callSync(server::shutdown);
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
        } else if (words[0].equals("discord")) {
            JDA.line(line);
        } else if (words[0].endsWith(":") && words.length > 1) {
            Player player = player(server, words[0].substring(0, words[0].length() - 1));
            if (player != null) player.chat(line.substring(words[0].length() + 1));
        } else if (!playerLine(server, line.split(" ")) && !actions.handle(line)) {
            server.dispatchServerCommand(line);
        }
    }

    /**
     * What a client or the world does to an online player, and a look at the player: perm NAME NODE false · give NAME
     * MATERIAL [AMOUNT] · xp NAME POINTS · click NAME · move NAME WORLD X Y Z · death NAME · look NAME; and client NAME
     * PROTOCOL, the version the player's next connection reports. False for any other line.
     */
    private static boolean playerLine(CraftServer server, String[] w) {
        if (w.length < 2 || !List.of("perm", "give", "xp", "click", "move", "death", "look", "client").contains(w[0])) return false;
        if (w[0].equals("perm") && w.length == 3 || w[0].equals("click") && w.length > 2 || w[0].equals("move") && w.length == 5) return false;
        if (w[0].equals("client")) {
            ViaVersionPlugin.getInstance().getApi().setPlayerVersion(server.getPlayerData(w[1]).getUniqueId(), Integer.parseInt(w[2]));
            return true;
        }
        CraftPlayer p = (CraftPlayer) player(server, w[1]);
        if (p == null) return true;
        switch (w[0]) {
            case "perm" -> p.setPermission(w[2], w.length < 4 || Boolean.parseBoolean(w[3]));
            case "give" -> p.getInventory().addItem(new ItemStack(Material.valueOf(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "xp" -> p.giveExp(Integer.parseInt(w[2]));
            case "click" -> server.getPluginManager().callEvent(new PlayerInteractEvent(p, Action.LEFT_CLICK_AIR, p.getItemInHand(), null, EquipmentSlot.HAND));
            case "move" -> {
                PlayerMoveEvent move = new PlayerMoveEvent(p, p.getLocation(), new Location(server.getWorld(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5])));
                server.getPluginManager().callEvent(move);
                if (!move.isCancelled()) p.setLocation(move.getTo());
            }
            case "death" -> {
                List<ItemStack> drops = new ArrayList<>();
                for (ItemStack item : p.getInventory().getContents()) if (item != null) drops.add(item);
                PlayerDeathEvent death = new PlayerDeathEvent(p, drops, Math.min(p.getLevel() * 7, 100), p.getName() + " died");
                server.getPluginManager().callEvent(death);
                if (!death.getKeepInventory()) p.getInventory().setContents(new ItemStack[p.getInventory().getSize()]);
                if (!death.getKeepLevel()) {
                    p.setLevel(0);
                    p.setExp(0);
                }
                server.broadcastMessage(death.getDeathMessage());
            }
            default -> {
                List<String> items = new ArrayList<>(), effects = new ArrayList<>(), bars = new ArrayList<>();
                for (ItemStack item : p.getInventory().getContents()) if (item != null) items.add(item.getType() + " x" + item.getAmount());
                p.getActivePotionEffects().forEach(effect -> effects.add(effect.getType().getName()));
                server.getBossBars().stream().filter(bar -> bar.getPlayers().contains(p)).forEach(bar -> bars.add(ChatColor.stripColor(bar.getTitle())));
                RegisteredServiceProvider<Chat> chat = server.getServicesManager().getRegistration(Chat.class);
                Location l = p.getLocation();
                System.out.println(p.getName() + " is in " + l.getWorld().getName() + " at " + l.getX() + " " + l.getY() + " " + l.getZ() + ", " + p.getGameMode()
                        + ", flight " + p.getAllowFlight() + " flying " + p.isFlying() + ", level " + p.getLevel() + " + " + Math.round(p.getExp() * p.getExpToLevel())
                        + ", effects " + effects + ", items " + items + ", bars " + bars + (chat == null ? "" : ", suffix '" + chat.getProvider().getPlayerSuffix(p) + "'"));
            }
        }
        return true;
    }

    private static Player player(CraftServer server, String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) System.out.println(name + " is not online");
        return player;
    }
}
