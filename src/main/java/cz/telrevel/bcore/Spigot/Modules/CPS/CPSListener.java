/*
 * Measures a player's clicks per second over fifteen one-second steps and shows the live count to
 * the requesting player in a boss bar. A shared static map, keyed by target name, holds the clicks
 * counted in the current second. The event handler increments that count, and the timer task reads
 * it and resets it each second. The key's presence marks a running measurement, so a second start
 * for the same target is refused.
 */
package cz.telrevel.bcore.Spigot.Modules.CPS;

import com.google.common.collect.Maps;

import cz.telrevel.bcore.Spigot.Core;
import cz.telrevel.bcore.Spigot.Other.Utils;
import cz.telrevel.bcore.Spigot.Other.UtilsAPI.BossbarAPI;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.scheduler.BukkitRunnable;

public class CPSListener implements Listener
{
	private final static HashMap<String, Integer> clicks = Maps.newHashMap();
	/**
	 * The constructor sets this field and start reads it, so a listener must exist before the
	 * command runs.
	 */
	private static Core plugin;
	
	public CPSListener(Core plugin)
	{
		CPSListener.plugin = plugin;
	}
	
	public static void start(Player p, String target)
	{
		if (clicks.containsKey(target))
		{
			p.sendMessage(Utils.cc(plugin.getLang().getString("CPS.Already")));
		}
		else
		{
			BukkitRunnable task = new BukkitRunnable()
			{
				BossBar bar;
				// i counts down the remaining seconds, and prc becomes the bar percentage: 6 * 15
				// = 90 on the first run, falling to 6 at i = 1, which gives progress values from
				// 0.9 to 0.06.
				int i = 15;
				int prc = 100;
				
				@Override
				public void run()
				{
					prc = 6 * i;
					
					if (i == 15)
					{
						p.sendMessage(Utils.cc(Utils.parseArgs(plugin.getLang().getString("CPS.Started"), target)));
						// If the second underscore-separated part of the server version is 8, the
						// code uses the older BossbarAPI calls instead of Bukkit's BossBar.
						if (Integer.parseInt(Utils.getServerVersion().split("_")[1]) == 8)
						{
							BossbarAPI.sendBarOld(p, Utils.parseArgs(Utils.cc(plugin.getLang().getString("CPS.Bossbar")), target, "0"), prc);
						}
						else
						{
							bar = Bukkit.createBossBar(Utils.parseArgs(Utils.cc(plugin.getLang().getString("CPS.Bossbar")), target, "0"), BarColor.YELLOW, BarStyle.SOLID);
							bar.addPlayer(p);
							bar.show();
						}
						clicks.put(target, 0);
					}
					
					if (i == 0)
					{
						if (Integer.parseInt(Utils.getServerVersion().split("_")[1]) == 8)
						{
							BossbarAPI.removeBarOld(p);
						}
						else
						{
							bar.hide();
							bar.removePlayer(p);
						}
						p.sendMessage(Utils.cc(Utils.parseArgs(plugin.getLang().getString("CPS.Ended"), target)));
						clicks.remove(target);
						cancel();
					}
					else
					{
						if (Integer.parseInt(Utils.getServerVersion().split("_")[1]) == 8)
						{
							BossbarAPI.removeBarOld(p);
							BossbarAPI.sendBarOld(p, Utils.parseArgs(Utils.cc(plugin.getLang().getString("CPS.Bossbar")), target, clicks.get(target) + ""), prc);
						}
						else
						{
							bar.setTitle(Utils.parseArgs(Utils.cc(plugin.getLang().getString("CPS.Bossbar")), target, clicks.get(target) + ""));
							bar.setProgress(prc / 100F);
						}
						// Resetting the count to 0 each second means the bar shows only the clicks
						// from the previous second.
						clicks.put(target, 0);
						i--;
					}
				}
			};
			// The task runs at once and then every 20 ticks off the main thread, and the run with
			// i = 0 ends it.
			task.runTaskTimerAsynchronously(plugin, 0, 20);
		}
	}
	
	@EventHandler
	public void onClick(PlayerInteractEvent e)
	{
		if (clicks.containsKey(e.getPlayer().getName()))
		{
			if (!Utils.getServerVersion().isEmpty() && !Utils.getServerVersion().contains("v1_8"))
			{
				// On versions other than 1.8 the event also fires for the off hand, so skipping
				// that hand counts each click once.
				if (e.getHand() == EquipmentSlot.OFF_HAND)
				{
					return;
				}
			}
			clicks.put(e.getPlayer().getName(), clicks.get(e.getPlayer().getName()) + 1);
		}
	}
}
