/*
 * Routes /vote to one of four subcommand objects. onCommand picks the one whose label matches
 * args[0], falling back to help, then checks its permission and its argument count and calls
 * perform with the full args. onTabComplete suggests the labels the sender holds permission for,
 * and for later arguments it defers to the matching subcommand's own tabComplete.
 */
package cz.telrevel.bcore.Spigot.Modules.Vote;

import cz.telrevel.bcore.Spigot.Core;
import cz.telrevel.bcore.Spigot.Modules.Vote.Commands.VoteClaimCommand;
import cz.telrevel.bcore.Spigot.Modules.Vote.Commands.VoteHelpCommand;
import cz.telrevel.bcore.Spigot.Modules.Vote.Commands.VotePartyCommand;
import cz.telrevel.bcore.Spigot.Modules.Vote.Commands.VoteSelectCommand;
import cz.telrevel.bcore.Spigot.Other.Interfaces.ICommand;
import cz.telrevel.bcore.Spigot.Other.Utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;

/**
 * Dispatches /vote subcommands, as AccessCommandHandler does for /access. args[0] is the
 * subcommand label and stays in the args passed on.
 */
public class VoteCommandHandler implements CommandExecutor, TabCompleter {

    /**
     * Registration order is the order in which labels are suggested.
     */
    private final List<ICommand> subCommands = new ArrayList<>();
    /**
     * Help is kept in its own field as well as in the list, so it can serve as the fallback and be
     * told apart in the argument check.
     */
    private final ICommand help = new VoteHelpCommand();
    private final Core plugin;

    public VoteCommandHandler(Core plugin) {
        this.plugin = plugin;
        subCommands.add(new VoteClaimCommand());
        subCommands.add(new VotePartyCommand());
        subCommands.add(new VoteSelectCommand());
        subCommands.add(help);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        // No or an unknown subcommand runs help.
        ICommand subCommand = help;
        if (args.length > 0) {
            for (ICommand sub : subCommands) {
                // Labels match regardless of case.
                if (sub.getLabel().equalsIgnoreCase(args[0])) subCommand = sub;
            }
        }
        if (!Utils.checkPerm(sender, subCommand.getPermission())) return false;
        // Help runs with any number of arguments; every other subcommand needs args.length, label
        // included, between its minimum and maximum. With a minimum of 1 and a maximum of 2, the
        // label alone (length 1) passes, while the label with two more words (length 3) gets the
        // usage message.
        if (subCommand != help && (args.length < subCommand.getMinArgs() || args.length > subCommand.getMaxArgs())) {
            sender.sendMessage(Utils.cc(Utils.parseArgs(plugin.getLang().getString("Global.Usage"), "/vote help")));
            return true;
        }
        subCommand.perform(plugin, sender, args);
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        List<String> list = new ArrayList<>();
        for (ICommand subCommand : subCommands) {
            if (!sender.hasPermission(subCommand.getPermission())) continue;
            // The typed text is lowercased before it is tested as a prefix of the label.
            if (args.length == 1 && subCommand.getLabel().startsWith(args[0].toLowerCase())) list.add(subCommand.getLabel());
            // From the second argument on, the subcommand named by args[0] completes, but only if
            // the sender holds its permission; otherwise the empty list is returned.
            if (args.length > 1 && subCommand.getLabel().equalsIgnoreCase(args[0])) return subCommand.tabComplete(plugin, sender, args);
        }
        return list;
    }
}
