// Stands in for the Spigot server's main: runs the server with the plug-in of plugin.yml, driven by lines on stdin.
package org.bukkit.craftbukkit.v1_20_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import com.Zrips.CMI.CMI;
import com.Zrips.CMI.Modules.DynamicSigns.CMISign;
import com.plotsquared.standin.PlotSquaredStandIn;
import com.vexsoftware.votifier.NuVotifier;
import com.vexsoftware.votifier.model.Vote;
import com.viaversion.viaversion.ViaVersionPlugin;

import me.clip.placeholderapi.PlaceholderAPI;

import net.dv8tion.jda.core.JDA;
import net.luckperms.standin.LuckPermsStandIn;
import net.milkbowl.vault.chat.Chat;

import org.bukkit.ChatColor;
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
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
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
     * · NAME: /command args · NAME: text · click, view,
     * tab, papi, vote, stat, block, spawn, cmisign, entities · a player line · a line of Actions (README's table) · else a
     * console command. EOF stops the server.
     */
    public static void main(String[] args) throws Exception {
        // The args array is never read, unlike the real CraftBukkit Main, which parses
        // command-line options such as the port and the world folder.
        CraftServer server = new CraftServer(new File(System.getProperty("user.dir")));
        actions = new Actions(server);
        // The vanilla give PLAYER ITEM [AMOUNT], which shops and rewards run from the console.
        server.getCommandMap().register("minecraft", new Command("give") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                Player player = args.length > 1 ? server.getPlayerExact(args[0]) : null;
                if (player == null) return false;
                // Only a Material constant name is accepted, after uppercasing, so a namespaced id
                // such as minecraft:diamond throws here, while vanilla give accepts it. Target
                // selectors and item NBT are not supported either, and an unknown player just
                // returns false instead of giving the vanilla error message.
                ItemStack item = new ItemStack(Material.valueOf(args[1].toUpperCase()), args.length > 2 ? Integer.parseInt(args[2]) : 1);
                player.getInventory().addItem(item);
                sender.sendMessage("Gave " + item.getAmount() + " [" + item.getType() + "] to " + player.getName());
                return true;
            }
        });
        for (String name : System.getProperty("spigot.plugins", "PlaceholderAPI,Vault").split(",")) {
            if (name.isBlank()) continue;
            String[] nameVersion = name.trim().split(":");
            Plugin standIn = load(server, new PluginDescriptionFile(nameVersion[0], nameVersion.length > 1 ? nameVersion[1] : "stand-in", StandIn.class.getName()));
            if (standIn.getName().equals("Vault")) Chat.register(standIn);
            if (standIn.getName().equals("LuckPerms")) new LuckPermsStandIn().register();
            if (standIn.getName().equals("PlotSquared")) PlotSquaredStandIn.enable();
        }
        load(server, new PluginDescriptionFile(Main.class.getClassLoader().getResourceAsStream("plugin.yml")));
        server.startTicking();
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
        } else if (words[0].equals("click") && words.length == 3 && words[2].matches("-?\\d+( shift)?")) {
            Player player = player(server, words[1]);
            if (player != null) ((CraftPlayer) player).click(Integer.parseInt(words[2].split(" ")[0]), words[2].endsWith("shift") ? ClickType.SHIFT_LEFT : ClickType.LEFT);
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
        } else if (words[0].equals("block") && line.split(" ").length == 5 || words[0].equals("spawn") && words[1].matches("-?[\\d.]+") || words[0].equals("cmisign")) {
            String[] w = line.split(" ", 5);
            Location at = new Location(server.getWorld("world"), Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            if (words[0].equals("block")) at.getBlock().setType(Material.valueOf(w[4]));
            else if (words[0].equals("spawn")) at.getWorld().spawnEntity(at, EntityType.valueOf(w[4]));
            else CMI.getInstance().getSignManager().addSign(new CMISign(at.getBlock(), w.length > 4 ? w[4].split("\\|") : new String[0]));
        } else if (words[0].equals("entities")) {
            for (Entity entity : ((CraftWorld) server.getWorld("world")).getEntities()) {
                ItemStack helmet = entity instanceof ArmorStand stand ? stand.getEquipment().getHelmet() : null;
                System.out.println(entity.getType() + " at " + entity.getLocation().getX() + " " + entity.getLocation().getY() + " " + entity.getLocation().getZ()
                        + (helmet == null || helmet.getType().isAir() ? "" : " helmet " + helmet.getType() + (helmet.getItemMeta() instanceof CraftMetaSkull skull ? " of " + skull.getOwner() : "")));
            }
        } else if (words[0].endsWith(":") && words.length > 1) {
            Player player = player(server, words[0].substring(0, words[0].length() - 1));
            if (player != null) player.chat(line.substring(words[0].length() + 1));
        } else if (!playerLine(server, line.split(" ")) && !actions.handle(line)) {
            server.dispatchServerCommand(line);
        }
    }

    /**
     * What a client or the world does to an online player, and a look at the player: perm NAME NODE false · xp NAME
     * POINTS · click NAME · move NAME WORLD X Y Z · death NAME · look NAME; and client NAME
     * PROTOCOL, the version the player's next connection reports. False for any other line.
     */
    private static boolean playerLine(CraftServer server, String[] w) {
        if (w.length < 2 || !List.of("perm", "xp", "click", "move", "death", "look", "client").contains(w[0])) return false;
        if (w[0].equals("perm") && w.length == 3 || w[0].equals("click") && w.length > 2 || w[0].equals("move") && w.length == 5) return false;
        if (w[0].equals("client")) {
            ViaVersionPlugin.getInstance().getApi().setPlayerVersion(server.getPlayerData(w[1]).getUniqueId(), Integer.parseInt(w[2]));
            return true;
        }
        CraftPlayer p = (CraftPlayer) player(server, w[1]);
        if (p == null) return true;
        switch (w[0]) {
            case "perm" -> p.setPermission(w[2], w.length < 4 || Boolean.parseBoolean(w[3]));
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
