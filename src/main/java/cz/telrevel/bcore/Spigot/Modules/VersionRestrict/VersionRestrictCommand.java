/*
 * Lets a sender exempt one online player from the version restriction. onCommand checks the
 * permission and that exactly one argument names an online player. It then calls
 * VersionRestrictListener.permit on that player and confirms with the VersionRestrict.Permit
 * message filled with the target's name. onTabComplete suggests online player names.
 */
package cz.telrevel.bcore.Spigot.Modules.VersionRestrict;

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
 * Handles /versionrestrictpermit <player>: lifts the version restriction from an online player.
 */
public class VersionRestrictCommand implements Command, CommandExecutor, TabExecutor {

    private final Core plugin;

    public VersionRestrictCommand(Core plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getLabel() {
        return "versionrestrictpermit";
    }

    @Override
    public String getUsage() {
        return "/permit <player>";
    }

    @Override
    public String getPermission() {
        return "bcore.command.versionrestrictpermit";
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull org.bukkit.command.Command command, @NotNull String label, String[] args) {
        // There is no player-only check here, so any sender, the console included, reaches the
        // permission check.
        if (!Utils.checkPerm(sender, getPermission())) return true;
        // The usage message is filled with the text getUsage returns.
        if (args.length != 1) {
            sender.sendMessage(Utils.cc(Utils.parseArgs(plugin.getLang().getString("Global.Usage"), getUsage())));
            return true;
        }
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(Utils.cc(plugin.getLang().getString("Global.NotOnline")));
            return true;
        }
        // VersionRestrictListener decides what permitting means; this command only picks the
        // online player and reports it.
        VersionRestrictListener.permit(target);
        sender.sendMessage(Utils.cc(Utils.parseArgs(plugin.getLang().getString("VersionRestrict.Permit"), target.getName())));
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull org.bukkit.command.Command command, @NotNull String s, String[] args) {
        List<String> players = new ArrayList<>();
        // Only the first argument gets suggestions; later ones get an empty list.
        if (args.length != 1) return players;
        for (Player player : Bukkit.getOnlinePlayers()) players.add(player.getName());
        return Utils.copyMatches(args[0], players);
    }
}
