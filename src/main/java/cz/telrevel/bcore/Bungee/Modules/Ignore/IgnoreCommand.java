package cz.telrevel.bcore.Bungee.Modules.Ignore;

import cz.telrevel.bcore.Bungee.Other.BProxyPlayer;
import cz.telrevel.bcore.Bungee.Other.Interfaces.IICommand;
import cz.telrevel.bcore.Bungee.Other.Language.ELang;
import cz.telrevel.bcore.Bungee.ProxyCore;

import java.util.ArrayList;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

import static cz.telrevel.bcore.Bungee.Other.Utils.*;

/**
 *
 * Handle & process /ignore commands
 *
 */
public class IgnoreCommand extends Command implements IICommand, TabExecutor {
    private final ProxyCore plugin;

    public IgnoreCommand(ProxyCore plugin) {
        // Command "/ignore" with permission "bcorebungee.command.ignore".
        super("ignore", "bcorebungee.command.ignore");
        this.plugin = plugin;
    }

    @Override
    public String getLabel() {
        return getName();
    }

    @Override
    public String getUsage() {
        return "/ignore <player>";
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Only a player has an ignore list
        if (!(sender instanceof ProxiedPlayer)) return;
        // Converting CommandSender object to ProxiedPlayer (entity)
        ProxiedPlayer pp = (ProxiedPlayer) sender;
        // Grab up proxied player from ProxyAPI, nothing more
        BProxyPlayer bpp = plugin.getApi().getPlayerManager().getPlayer(pp);

        // Check if some target was passed in command
        if (args.length == 1) {
            // No ignore list yet -> add to list
            if (bpp.getIgnoring() == null) {
                // Broadcast the change on the ignore sync channel
                plugin.getApi().getNetworkManager().sendChannelMessage("ignore", "add", bpp.getPlayerName(), args[0]);
                // Send a message for user when adding it
                pp.sendMessage(cc(parseArgs(plugin.getLang().get(ELang.IGNORE_ADDED), args[0])));
            }
            // List contains word -> so he is ignoring person -> unignore him
            else if (containsIgnoreCase(bpp.getIgnoring(), args[0])) {
                // Broadcast the change on the ignore sync channel
                plugin.getApi().getNetworkManager().sendChannelMessage("ignore", "remove", bpp.getPlayerName(), args[0]);
                // Send a message for user when removing it
                pp.sendMessage(cc(parseArgs(plugin.getLang().get(ELang.IGNORE_REMOVED), args[0])));
            }
            // List does not contain a word so add it to be ignored
            else {
                // Broadcast the change on the ignore sync channel
                plugin.getApi().getNetworkManager().sendChannelMessage("ignore", "add", bpp.getPlayerName(), args[0]);
                // Send a message for user when adding it
                pp.sendMessage(cc(parseArgs(plugin.getLang().get(ELang.IGNORE_ADDED), args[0])));
            }
            // Notify the Spigot servers over Redis
            plugin.getApi().getRedis().sendChannelMessage("BasicCore-Spigot", "ignore=:="+pp.getName());
            return;
        }
        // No single target given -> show the ignore list
        if (bpp.getIgnoring() == null) {
            sender.sendMessage(cc(parseArgs(plugin.getLang().get(ELang.IGNORE_LIST_EMPTY))));
        }
        else sender.sendMessage(cc(parseArgs(plugin.getLang().get(ELang.IGNORE_LIST), stripBrackets(bpp.getIgnoring().toString()))));
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1 && checkPerm(sender, getPermission(), false))
            return copyMatches(args[0], new ArrayList<>(plugin.getApi().getNetworkManager().getPlayers()));
        else return new ArrayList<>();
    }
}
