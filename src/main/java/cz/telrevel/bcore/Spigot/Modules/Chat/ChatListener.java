/*
 * Rewrites and routes each asynchronous chat message using settings read once in the constructor,
 * so configuration changes only apply to a newly built listener. The handler works in order: a
 * kick for one exact marker string, flood trimming, a Discord webhook copy, colour handling and
 * emoji substitution. It then filters each recipient and highlights mentions, and finally writes
 * the message and format back to the event.
 */
package cz.telrevel.bcore.Spigot.Modules.Chat;

import com.google.common.collect.Lists;

import cz.telrevel.bcore.Spigot.Core;
import cz.telrevel.bcore.Spigot.Main.PlayerData.BPlayer;
import cz.telrevel.bcore.Spigot.Modules.Chat.Emoji.EmojiCommand;
import cz.telrevel.bcore.Spigot.Modules.Chat.Emoji.EmojiMenu;
import cz.telrevel.bcore.Spigot.Modules.Placeholders.PlaceholderManager;
import cz.telrevel.bcore.Spigot.Other.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class ChatListener implements Listener
{
	private final Core plugin;
	
	private final Boolean enabled;
	private final Boolean emoji;
	private final Boolean ignore;
	private final Boolean discord;
	private final Boolean toggle;
	private final Boolean world;
	private final Boolean pinger;
	private final Boolean flood;
	private final Integer floodLimit;
	private final Boolean chatFormat;
	private final Boolean colors;
	
	private final String format;
	private final String discordPlayerFormat;
	private final String discordFormat;
	private final String pingerFormat;
	private final Sound pingerSound;
	private final Float pingerSoundVolume;
	private final Float pingerSoundPitch;
	
	private final List<String> emojis = new ArrayList<>();
	private final List<String> blacklist = new ArrayList<>();
	
	public ChatListener(Core plugin)
	{
		this.plugin = plugin;
		
		enabled = plugin.getCfg().getBoolean("Chat.Settings.Enabled");
		emoji = plugin.getCfg().getBoolean("Chat.Settings.Emojis.Enabled");
		ignore = plugin.getCfg().getBoolean("Chat.Settings.Ignore");
		toggle = plugin.getCfg().getBoolean("Chat.Settings.Toggle");
		world = plugin.getCfg().getBoolean("Chat.Settings.PerWorld");
		flood = plugin.getCfg().getBoolean("Chat.Settings.AntiFlood.Enabled");
		floodLimit = plugin.getCfg().getInt("Chat.Settings.AntiFlood.Limit");
		pinger = plugin.getCfg().getBoolean("Chat.Settings.Pinger.Enabled");
		discord = plugin.getCfg().getBoolean("Discord.Enabled") && plugin.getCfg().getBoolean("Discord.Show.Chat");
		chatFormat = plugin.getCfg().getBoolean("Chat.Settings.Format.Enabled");
		colors = plugin.getCfg().getBoolean("Chat.Settings.Colors.Enabled");
		
		format = plugin.getCfg().getString("Chat.Settings.Format.Prefix") + "{0}" + plugin.getCfg().getString("Chat.Settings.Format.Suffix") + plugin.getCfg().getString("Chat.Settings.Format.Separator");
		discordPlayerFormat = plugin.getCfg().getString("Discord.ChatFormat.Player");
		discordFormat = plugin.getCfg().getString("Discord.ChatFormat.Full");
		pingerFormat = plugin.getCfg().getString("Chat.Settings.Pinger.Format");
		// The sound setting must take the form NAME:volume:pitch, and a value with fewer parts or
		// an unknown sound name throws here.
		String[] pingerSoundArgs = plugin.getCfg().getString("Chat.Settings.Pinger.Sound").split(":");
		pingerSound = Sound.valueOf(pingerSoundArgs[0]);
		pingerSoundVolume = Float.parseFloat(pingerSoundArgs[1]);
		pingerSoundPitch = Float.parseFloat(pingerSoundArgs[2]);
		
		emojis.addAll(plugin.getCfg().getKeys("Chat.Settings.Emojis.List"));
		for (String color : plugin.getCfg().getString("Chat.Settings.Colors.Blacklist").split(","))
		{
			// A setting of "k,l" becomes "&k" and "&l", and onChat translates these codes before
			// removing them.
			blacklist.add("&" + color);
		}
		
		if (plugin.getCfg().getBoolean("Chat.Settings.Emojis.Menu"))
		{
			new EmojiMenu(plugin);
			plugin.addCommand("emoji", new EmojiCommand(plugin));
			plugin.addListener(new EmojiMenu(plugin));
		}
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onChat(final AsyncPlayerChatEvent event)
	{
		if (event.isCancelled())
		{
			return;
		}
		
		if (!enabled)
		{
			return;
		}
		
		final Player player = event.getPlayer();
		String p = player.getName();
		String message = event.getMessage();
		// The loop iterates this copy because it removes players from the event's own recipient
		// set.
		ArrayList<Player> recipients = Lists.newArrayList(event.getRecipients());
		
		if (message.contains("LiquidBounce Client | liquidbounce(.net) |"))
		{
			event.setCancelled(true);
			// The event arrives off the main thread, so runTask schedules the kick onto it.
			new BukkitRunnable()
			{
				@Override
				public void run()
				{
					player.kickPlayer("Internal Client Fault");
				}
			}.runTask(plugin);
			return;
		}
		
		if (flood)
		{
			StringBuilder sb = new StringBuilder();
			int count = 0;
			boolean flood = false;
			char last = ' ';
			// Runs of one character are counted case-insensitively across the whole message, not
			// per word. Unless the sender can bypass, each character from the floodLimit-th of a
			// run onward is dropped. With a limit of 3, "heyyyy" keeps y counts 1 and 2 and drops
			// counts 3 and 4, which gives "heyy".
			for (String word : message.split(" "))
			{
				boolean skip = false;
				sb.append(" ");
				for (Player pp : Bukkit.getOnlinePlayers())
				{
					// A word that is an online player's name, optionally with leading colour codes
					// or punctuation and trailing punctuation, is copied unchanged and leaves the
					// run counter as it was.
					Pattern pattern = Pattern.compile("(?<= |^)([&\u00a7][\\da-fA-F])*([\"'(\\[,.:])*(" + pp.getName() + ")([\"')\\],.!?:])*(?= |$)");
					Matcher matcher = pattern.matcher(word);
					if (matcher.find())
					{
						sb.append(word);
						skip = true;
					}
				}
				if (!skip)
				{
					for (char ch : word.toCharArray())
					{
						if (Character.toLowerCase(ch) == last)
						{
							count++;
						}
						else
						{
							last = Character.toLowerCase(ch);
							count = 1;
						}
						
						if (count >= floodLimit && !player.hasPermission("bcore.events.chat.flood.bypass"))
						{
							flood = true;
						}
						else
						{
							sb.append(ch);
						}
					}
				}
			}
			
			if (flood)
			{
				player.sendMessage(Utils.cc(plugin.getLang().getString("Messages.Flood")));
			}
			
			message = sb.substring(1);
		}
		
		if (discord)
		{
			String finalMessage = message;
			new BukkitRunnable()
			{
				@Override
				public void run()
				{
					// Backslashes and quotes are escaped before the text goes into the hand-built
					// JSON string.
					Core.getApi().getDiscordManager().getWebhook().send(
							"{ \"content\": \"" +
									Utils.parseArgs(discordFormat,
											Utils.stripColors(Utils.parseArgs(PlaceholderManager.parseString(player, discordPlayerFormat), p)),
											Utils.hideTags(Utils.hideUrls(Utils.stripColors(finalMessage.replace("\\", "\\\\").replace("\"", "\\\""))))
									) +
									"\" }"
					);
				}
			}.runTaskAsynchronously(plugin);
		}
		
		// These words are split before the colour and emoji changes, and the emoji and ping-sound
		// checks use them.
		String[] messageArgs = message.split(" ");
		
		ChatColor before = Utils.getColor(player);
		if (colors)
		{
			StringBuilder newMessage = new StringBuilder();
			// If the text has a dot followed by three letters or digits, as in "site.com", every
			// colour code is stripped instead of applied.
			if (!Utils.stripColors(message).matches(".*\\.[\\da-zA-Z]{3}.*"))
			{
				if (player.hasPermission("bcore.events.chat.colored"))
				{
					if (!message.contains("\u00a7") && !message.contains("&"))
					{
						newMessage.append(Utils.getColor(player)).append(Utils.cc(message));
					}
					else
					{
						newMessage.append(Utils.cc(message));
					}
				}
				else
				{
					// Without the colour permission, the message keeps only the player's colour,
					// and stripColorsSimple removes its own codes.
					Utils.cc(newMessage.append(Utils.getColor(player)).append(Utils.stripColorsSimple(message)).toString());
				}
				
				if (!player.hasPermission("bcore.events.chat.colored.bypass"))
				{
					for (String color : blacklist)
					{
						newMessage = new StringBuilder(newMessage.toString().replace(Utils.cc(color), ""));
					}
				}
				
				message = Utils.cc(Utils.controlColorSpaces(newMessage.toString()));
			}
			else
			{
				message = Utils.stripColors(message);
			}
		}
		
		if (this.emoji)
		{
			for (String emoji : emojis)
			{
				String emo = emoji.replace("\\:", ":");
				String e = plugin.getCfg().getString("Chat.Settings.Emojis.List." + emoji);
				// A one-word message that matches the emoji text, ignoring case and colours, is
				// replaced whole by the player's colour and the emoji. In longer messages the text
				// is replaced only where a space touches it, so ":)" changes in "hi :) there" but
				// not in "a:)b".
				if (messageArgs.length == 1)
				{
					if (Utils.stripColors(messageArgs[0]).equalsIgnoreCase(emo))
					{
						message = Utils.getColor(player) + e;
						continue;
					}
				}
				else
				{
					message = message.replace(emo + " ", e + " ");
					message = message.replace(" " + emo, " " + e);
					message = message.replace(" " + emo + " ", " " + e + " ");
				}
			}
		}
		
		ArrayList<Player> pinged = Lists.newArrayList();
		for (Player rec : recipients)
		{
			BPlayer bRec = Core.getApi().getPlayerManager().getPlayer(rec);
			if (bRec == null)
			{
				continue;
			}
			
			//Ignore
			if (ignore)
			{
				// A recipient whose list holds the sender's name, ignoring case, stops receiving
				// the message unless either side has the bypass permission. The sender is never
				// removed by this check.
				if ((bRec.getIgnoring() != null && !bRec.getIgnoring().isEmpty()) && !rec.hasPermission("bcore.events.chat.ignore.bypass") && !player.hasPermission("bcore.events.chat.ignore.bypass"))
				{
					if (bRec.getIgnoring().stream().anyMatch(p::equalsIgnoreCase) && !rec.getName().equalsIgnoreCase(player.getName()))
					{
						event.getRecipients().remove(rec);
					}
				}
			}
			
			//Toggle
			if (toggle)
			{
				// Recipients whose hasToggledChat returns false are removed, except the sender and
				// anyone covered by the bypass permission.
				if (!bRec.hasToggledChat() && !rec.hasPermission("bcore.events.chat.toggle.bypass") && !player.hasPermission("bcore.events.chat.toggle.bypass"))
				{
					if (!rec.getName().equalsIgnoreCase(player.getName()))
					{
						event.getRecipients().remove(rec);
					}
				}
			}
			
			//Perworld
			if (world)
			{
				if (player.getWorld() != rec.getWorld())
				{
					event.getRecipients().remove(rec);
				}
			}
			
			//Pinger
			if (pinger && player != rec && !Utils.isVanished(rec) && event.getRecipients().contains(rec))
			{
				boolean f = false;
				Pattern pattern = Pattern.compile("(?<= |^)([&\u00a7][\\da-fA-F])*([\"'(\\[,.:])*(" + rec.getName() + ")([\"')\\],.!?:])*(?= |$)");
				Matcher matcher = pattern.matcher(message);
				while (matcher.find())
				{
					// Each mention becomes its leading punctuation, the pinger format, the name,
					// the sender's colour and then its trailing punctuation. Colour codes written
					// before the name are dropped.
					message = matcher.replaceAll(before + "$2" + Utils.cc(pingerFormat) + "$3" + before + "$4");
					f = true;
				}
				
				for (String arg : messageArgs)
				{
					// The sound plays at most once per recipient, and only when a mention was
					// highlighted, an original word contains the name and the recipient's pingChat
					// setting is on.
					if (arg.contains(rec.getName()) && !pinged.contains(rec) && f)
					{
						if (bRec.getAnnouncer("pingChat"))
						{
							rec.playSound(rec.getLocation(), pingerSound, pingerSoundVolume, pingerSoundPitch);
							pinged.add(rec);
						}
					}
				}
			}
		}
		
		// A message that is blank, or holds only colour codes, is cancelled instead of sent.
		if (message.trim().isEmpty() || Utils.stripColors(message.trim()).isEmpty() || Utils.stripColors(message.trim()).length() == 0)
		{
			event.setCancelled(true);
		}
		else
		{
			event.setMessage(Utils.cc(message.trim()));
			if (chatFormat)
			{
				// This keeps whatever comes before "<%1$s>" in the current format. Bukkit's
				// default "<%1$s> %2$s" leaves an empty prefix, and a format without that token is
				// kept whole.
				String old = event.getFormat().split("<%1\\$s>")[0];
				try
				{
					// The {0} becomes %1$s, Bukkit's name slot, and %2$s for the message is
					// appended; if this throws, a fixed fallback format is used instead.
					event.setFormat(old + Utils.parseArgs(PlaceholderManager.parseString(player, format), "%1$s") + "%2$s");
				}
				catch (Exception e)
				{
					event.setFormat(old + "%1$s \u00a78\u00a7l\u00bb \u00a7f%2$s");
				}
			}
		}
	}
}
