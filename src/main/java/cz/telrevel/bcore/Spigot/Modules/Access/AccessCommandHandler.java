/*
 * Routes /access to one of its subcommands. The constructor builds the list, and onCommand picks
 * the entry whose label matches args[0] ignoring case, or help otherwise. It checks the
 * permission, then the argument bounds, and finally calls perform with the full args. Tab
 * completion offers the labels the sender may use, and after the first argument it hands off to
 * the matching subcommand.
 */
package cz.telrevel.bcore.Spigot.Modules.Access;

import cz.telrevel.bcore.Spigot.Core;
import cz.telrevel.bcore.Spigot.Modules.Access.Commands.AccessAddCommand;
import cz.telrevel.bcore.Spigot.Modules.Access.Commands.AccessClearCommand;
import cz.telrevel.bcore.Spigot.Modules.Access.Commands.AccessHelpCommand;
import cz.telrevel.bcore.Spigot.Modules.Access.Commands.AccessListCommand;
import cz.telrevel.bcore.Spigot.Modules.Access.Commands.AccessRemoveCommand;
import cz.telrevel.bcore.Spigot.Modules.Access.Commands.AccessStatusCommand;
import cz.telrevel.bcore.Spigot.Modules.Access.Commands.AccessToggleCommand;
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
 * Dispatches /access subcommands, as TokenCommandHandler does for /token. args[0] is the
 * subcommand label and stays in the args passed on.
 */
public class AccessCommandHandler implements CommandExecutor, TabCompleter {

    private final List<ICommand> subCommands = new ArrayList<>();
    private final ICommand help = new AccessHelpCommand();
    private final Core plugin;

    public AccessCommandHandler(Core plugin) {
        this.plugin = plugin;
        subCommands.add(new AccessAddCommand());
        subCommands.add(new AccessRemoveCommand());
        subCommands.add(new AccessClearCommand());
        subCommands.add(new AccessListCommand());
        subCommands.add(new AccessStatusCommand());
        subCommands.add(new AccessToggleCommand());
        // help is also in the list, so "/access help" matches it and tab completion offers it.
        subCommands.add(help);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        // No or an unknown subcommand runs help.
        ICommand subCommand = help;
        if (args.length > 0) {
            for (ICommand sub : subCommands) {
                // The loop does not break, so if two labels were equal the last one would win.
                if (sub.getLabel().equalsIgnoreCase(args[0])) subCommand = sub;
            }
        }
        // A false return makes Bukkit show the command's plugin.yml usage.
        if (!Utils.checkPerm(sender, subCommand.getPermission())) return false;
        // The bounds count the label, so "/access add Steve" has an args length of 2. help is
        // exempt, so extra words after it still show help.
        if (subCommand != help && (args.length < subCommand.getMinArgs() || args.length > subCommand.getMaxArgs())) {
            sender.sendMessage(Utils.cc(Utils.parseArgs(plugin.getLang().getString("Global.Usage"), "/access help")));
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
            // Only args[0] is lower-cased, so this prefix match assumes the labels are lower case.
            if (args.length == 1 && subCommand.getLabel().startsWith(args[0].toLowerCase())) list.add(subCommand.getLabel());
            // Subcommands the sender may not use were skipped above, so they give no completions.
            if (args.length > 1 && subCommand.getLabel().equalsIgnoreCase(args[0])) return subCommand.tabComplete(plugin, sender, args);
        }
        return list;
    }
}
