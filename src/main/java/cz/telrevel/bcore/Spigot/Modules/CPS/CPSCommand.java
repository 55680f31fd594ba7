/*
 * Handles the cps command, which starts a click-rate measurement through CPSListener.start for the
 * sender or for one named online player, and tab-completes online player names for the first
 * argument. Only players who pass the base permission check get a response, and measuring someone
 * else also needs that permission with ".others" appended.
 */
package cz.telrevel.bcore.Spigot.Modules.CPS;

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

public class CPSCommand implements Command, CommandExecutor, TabExecutor
{
	private final Core plugin;
	
	public CPSCommand(Core plugin)
	{
		this.plugin = plugin;
	}
	
	@Override
	public String getLabel()
	{
		return "cps";
	}
	
	@Override
	public String getUsage()
	{
		return "/cps <player>";
	}
	
	@Override
	public String getPermission()
	{
		return "bcore.command.cps";
	}
	
	@Override
	public boolean onCommand(@NotNull CommandSender sender, @NotNull org.bukkit.command.Command command, @NotNull String s, String[] args)
	{
		// Console senders and players who fail the base check fall through to the final return
		// with no message from this method.
		if (sender instanceof Player && Utils.checkPerm(sender, getPermission()))
		{
			Player p = (Player) sender;
			if (args.length == 0)
			{
				CPSListener.start(p, p.getName());
				return true;
			}
			else if (args.length == 1)
			{
				// Without the .others permission this branch ends and the method returns true
				// without showing the usage text.
				if (Utils.checkPerm(sender, getPermission() + ".others"))
				{
					if (Bukkit.getPlayer(args[0]) != null)
					{
						Player pl = Bukkit.getPlayer(args[0]);
						CPSListener.start(p, pl.getName());
					}
					else
					{
						p.sendMessage(Utils.cc(plugin.getLang().getString("Global.NotOnline")));
					}
					return true;
				}
			}
			else
			{
				p.sendMessage(Utils.cc(Utils.parseArgs(plugin.getLang().getString("Global.Usage"), getUsage())));
			}
		}
		// Every path returns true, so Bukkit never prints the registered usage itself.
		return true;
	}
	
	@Override
	public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull org.bukkit.command.Command command, @NotNull String s, String[] args)
	{
		if (args.length == 1)
		{
			ArrayList<String> players = Lists.newArrayList();
			for (Player all : Bukkit.getOnlinePlayers())
			{
				players.add(all.getName());
			}
			return Utils.copyMatches(args[0], players);
		}
		else
		{
			return new ArrayList<String>();
		}
	}
}
