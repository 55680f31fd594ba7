/*
 * Implements the player command "/teleport". With one argument, it moves the sender to the named
 * online player. With two, it moves the first named player to the second, which also needs the
 * ".others" permission. Every path returns true, so Bukkit never prints the plugin.yml usage
 * itself; bad input gets the usage text from the "Global.Usage" language entry instead. Tab
 * completion offers online player names for both positions.
 */
package cz.telrevel.bcore.Spigot.Modules.Teleport;

import com.google.common.collect.Lists;

import cz.telrevel.bcore.Spigot.Core;
import cz.telrevel.bcore.Spigot.Other.Interfaces.Command;
import cz.telrevel.bcore.Spigot.Other.Utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class TeleportCommand implements Command, CommandExecutor, TabExecutor {

    private final Core plugin;

    public TeleportCommand(Core plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public String getLabel() {
        return "teleport";
    }

    @Override
    public String getUsage() {
        return "/teleport <player> / /teleport <player> <p>";
    }

    @Override
    public String getPermission() {
        return "bcore.command.teleport";
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull org.bukkit.command.Command command, @NotNull String label, String[] args) {
        // Console and other non-player senders are ignored without any message.
        if (!(sender instanceof Player)) {
            return true;
        }

        if (!Utils.checkPerm(sender, getPermission())) {
            return true;
        }

        Player player = (Player) sender;

        if (args.length == 0) {
            sender.sendMessage(Utils.cc(Utils.parseArgs(plugin.getLang().getString("Global.Usage"), getUsage())));
            return true;
        }
        // For example, "/teleport Alex" moves the sender to Alex's current location.
        if (args.length == 1) {
            Player p1 = player;
            // A null result means no online player matched the name, and only the not-online
            // message is sent.
            Player p2 = Bukkit.getPlayer(args[0]);
            if (p2 == null) {
                player.sendMessage(Utils.cc(plugin.getLang().getString("Global.NotOnline")));
                return true;
            } else {
                p1.teleport(p2);
                p1.sendMessage(Utils.cc(Utils.parseArgs(plugin.getLang().getString("Teleport.To"), p2.getName())));
                return true;
            }
        } else if (args.length == 2) {
            Player p1 = Bukkit.getPlayer(args[0]);
            Player p2 = Bukkit.getPlayer(args[1]);
            // A sender without the ".others" permission falls through to the usage message below.
            if (Utils.checkPerm(sender, getPermission() + ".others")) {
                if (p1 == null) {
                    player.sendMessage(Utils.cc(plugin.getLang().getString("Global.NotOnline")));
                    return true;
                } else if (p2 == null) {
                    player.sendMessage(Utils.cc(plugin.getLang().getString("Global.NotOnline")));
                    return true;
                } else {
                    // For example, "/teleport Alex Sam" moves Alex to Sam. The sender gets
                    // "Teleport.ToFor" with both names, and Alex gets "Teleport.To" with Sam's
                    // name. If the sender is Alex, both messages arrive.
                    p1.teleport(p2);

                    player.sendMessage(Utils.cc(Utils.parseArgs(plugin.getLang().getString("Teleport.ToFor"), p1.getName(), p2.getName())));

                    p1.sendMessage(Utils.cc(Utils.parseArgs(plugin.getLang().getString("Teleport.To"), p2.getName())));

                    return true;
                }
            }
            sender.sendMessage(Utils.cc(Utils.parseArgs(plugin.getLang().getString("Global.Usage"), getUsage())));

            return true;
        } else {
            // Three or more arguments only produce the usage message.
            sender.sendMessage(Utils.cc(Utils.parseArgs(plugin.getLang().getString("Global.Usage"), getUsage())));

            return true;
        }
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull org.bukkit.command.Command command, @NotNull String label, String[] args) {
        // Suggestions ignore permissions: the list of online names is filtered by
        // Utils.copyMatches against the word being typed.
        if (args.length == 1) {
            ArrayList<String> players = Lists.newArrayList();

            for (Player player : Bukkit.getOnlinePlayers()) {
                players.add(player.getName());
            }

            return Utils.copyMatches(args[0], players);
        } else if (args.length == 2) {
            ArrayList<String> players = Lists.newArrayList();

            for (Player player : Bukkit.getOnlinePlayers()) {
                players.add(player.getName());
            }

            return Utils.copyMatches(args[1], players);
        }
        return new ArrayList<>();
    }
}
