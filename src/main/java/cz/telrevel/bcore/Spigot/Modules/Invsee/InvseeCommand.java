/*
 * Opens another online player's inventory for the sending player. onCommand requires a player
 * sender, the invsee permission and exactly one argument naming an online player, then hands both
 * players to the InvseeHandler that Core.getApi() returns. onTabComplete suggests online player
 * names for that argument.
 */
package cz.telrevel.bcore.Spigot.Modules.Invsee;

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

/**
 * Handles /invsee <player>: opens the target's live inventory copy through InvseeHandler.
 */
public class InvseeCommand implements Command, CommandExecutor, TabExecutor {

    private final Core plugin;

    public InvseeCommand(Core plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getLabel() {
        return "invsee";
    }

    @Override
    public String getUsage() {
        return "/invsee <player>";
    }

    @Override
    public String getPermission() {
        return "bcore.command.invsee";
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull org.bukkit.command.Command command, @NotNull String label, String[] args) {
        // Only players can view an inventory; other senders get no reply.
        if (!(sender instanceof Player)) return true;
        // The permission is checked before the argument count, so a sender without it gets no
        // usage text.
        if (!Utils.checkPerm(sender, getPermission())) return true;
        // Both no name and more than one name get the usage message filled with getUsage's text.
        if (args.length != 1) {
            sender.sendMessage(Utils.cc(Utils.parseArgs(plugin.getLang().getString("Global.Usage"), getUsage())));
            return true;
        }
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(Utils.cc(plugin.getLang().getString("Global.NotOnline")));
            return true;
        }
        // The cast holds because the sender was checked to be a player at the start.
        Core.getApi().getInvseeHandler().openInventory((Player) sender, target);
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull org.bukkit.command.Command command, @NotNull String s, String[] args) {
        List<String> players = new ArrayList<>();
        // Names are offered only while the first argument is typed; all online names go to
        // Utils.copyMatches with that text.
        if (args.length != 1) return players;
        for (Player player : Bukkit.getOnlinePlayers()) players.add(player.getName());
        return Utils.copyMatches(args[0], players);
    }
}
