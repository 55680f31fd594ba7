/*
 * Implements "/tphere <player>", which pulls the named online player to the sender, the reverse
 * direction of /teleport. Only player senders holding bcore.command.teleporthere get any action.
 * Both players are told about the move through language entries. Tab completion suggests online
 * names for the single argument.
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

public class TeleportHereCommand implements Command, CommandExecutor, TabExecutor {

    private final Core plugin;

    public TeleportHereCommand(Core plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getLabel() {
        return "teleporthere";
    }

    @Override
    public String getUsage() {
        return "/tphere <player>";
    }

    @Override
    public String getPermission() {
        return "bcore.command.teleporthere";
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull org.bukkit.command.Command command, @NotNull String label, String[] args) {
        // Non-player senders are ignored without a message, because there is no location to pull
        // anyone to.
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
        } else if (args.length == 1) {
            Player p1 = player;
            Player p2 = Bukkit.getPlayer(args[0]);

            // With no matching online player, only the not-online message is sent and nobody
            // moves.
            if (p2 == null) {
                player.sendMessage(Utils.cc(plugin.getLang().getString("Global.NotOnline")));
            } else {
                // For example, when Sam runs "/tphere Alex", Alex is moved to Sam. Sam gets
                // "Teleport.ByFor" with Alex's name, and Alex gets "Teleport.By" with Sam's name.
                p2.teleport(p1);

                p1.sendMessage(Utils.cc(Utils.parseArgs(plugin.getLang().getString("Teleport.ByFor"), p2.getName())));

                p2.sendMessage(Utils.cc(Utils.parseArgs(plugin.getLang().getString("Teleport.By"), p1.getName())));
            }

            return true;
        } else {
            // Two or more arguments only produce the usage message.
            sender.sendMessage(Utils.cc(Utils.parseArgs(plugin.getLang().getString("Global.Usage"), getUsage())));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull org.bukkit.command.Command command, @NotNull String label, String[] args) {
        // Only the first argument gets completions; deeper positions return an empty list.
        if (args.length == 1) {
            ArrayList<String> players = Lists.newArrayList();

            for (Player player : Bukkit.getOnlinePlayers()) {
                players.add(player.getName());
            }

            return Utils.copyMatches(args[0], players);
        }
        return new ArrayList<>();
    }
}
