/*
 * Toggles flight for the sending player or, given one name, for another online player. onCommand
 * checks the base permission and the argument count, then the ".others" permission, flips the
 * target's allow-flight flag and reports the new state. onTabComplete offers online player names
 * for the single argument.
 */
package cz.telrevel.bcore.Spigot.Modules.Fly;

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
 * Handles /fly [player]: switches flight on or off for the sender, or for a named online player
 * with ".others", as /gamemode does.
 */
public class FlyCommand implements Command, CommandExecutor, TabExecutor {

    private final Core plugin;

    public FlyCommand(Core plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getLabel() {
        return "fly";
    }

    @Override
    public String getUsage() {
        return "/fly [player]";
    }

    @Override
    public String getPermission() {
        return "bcore.command.fly";
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull org.bukkit.command.Command command, @NotNull String label, String[] args) {
        // Only players can use this command; other senders get no reply.
        if (!(sender instanceof Player)) return true;
        Player player = (Player) sender;
        // The base permission is checked before the argument count, so a sender without it never
        // sees the usage message.
        if (!Utils.checkPerm(player, getPermission())) return true;
        if (args.length > 1) {
            player.sendMessage(Utils.cc(Utils.parseArgs(plugin.getLang().getString("Global.Usage"), getUsage())));
            return true;
        }

        Player target = player;
        if (args.length == 1) {
            // Naming any player, the sender included, needs the ".others" permission on top of the
            // base one.
            if (!Utils.checkPerm(player, getPermission() + ".others")) return true;
            target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                player.sendMessage(Utils.cc(plugin.getLang().getString("Global.NotOnline")));
                return true;
            }
        }

        // The new state is the opposite of the current flag: a player who may already fly gets
        // false, which also clears flying below, and the state text becomes "&cOFF".
        boolean fly = !target.getAllowFlight();
        target.setAllowFlight(fly);
        // Taking flight away also stops a player who is flying.
        if (!fly) target.setFlying(false);
        String state = fly ? "&aON" : "&cOFF";
        target.sendMessage(Utils.cc(Utils.parseArgs(plugin.getLang().getString("Fly.Change"), state)));
        // The sender gets a second message only when the target is someone else.
        if (target != player) {
            player.sendMessage(Utils.cc(Utils.parseArgs(plugin.getLang().getString("Fly.ChangedFor"), target.getName(), state)));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull org.bukkit.command.Command command, @NotNull String s, String[] args) {
        List<String> players = new ArrayList<>();
        // Only the first argument is completed; any later one gets an empty list.
        if (args.length != 1) return players;
        for (Player player : Bukkit.getOnlinePlayers()) players.add(player.getName());
        return Utils.copyMatches(args[0], players);
    }
}
