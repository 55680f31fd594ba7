package cz.telrevel.bcore.Spigot.Modules.Chat.Emoji;

import cz.telrevel.bcore.Spigot.Core;
import cz.telrevel.bcore.Spigot.Other.Utils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

/**
 * Handles /emoji: opens the emoji menu, one row per nine emojis, at most six rows. EmojiMenu
 * fills it and locks it by its Emoji.Menu title.
 */
public class EmojiCommand implements CommandExecutor {

    private final Core plugin;

    public EmojiCommand(Core plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        // Only players can open a menu; other senders get no reply.
        if (!(sender instanceof Player)) return true;
        Player player = (Player) sender;
        int rows = (plugin.getCfg().getKeys("Chat.Settings.Emojis.List").size() + 8) / 9;
        Inventory gui = Bukkit.createInventory(null, Math.min(Math.max(rows, 1), 6) * 9, Utils.cc(plugin.getLang().getString("Emoji.Menu")));
        EmojiMenu.init(player, gui);
        player.openInventory(gui);
        return true;
    }
}
