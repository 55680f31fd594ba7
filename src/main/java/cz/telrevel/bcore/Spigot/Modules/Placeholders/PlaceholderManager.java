package cz.telrevel.bcore.Spigot.Modules.Placeholders;

import cz.telrevel.bcore.Spigot.Core;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Registers the "basic" PlaceholderAPI expansion when PlaceholderAPI is present, and fills
 * placeholders in the plugin's messages.
 */
public class PlaceholderManager {

    /**
     * Playtime.Seconds: formatted playtime placeholders include seconds.
     */
    public boolean playtimeSeconds;
    private CorePlaceholderHandler handler = null;

    public PlaceholderManager(Core plugin) {
        this.playtimeSeconds = plugin.getCfg().getBoolean("Playtime.Seconds");
        if (hooked()) {
            handler = new CorePlaceholderHandler(plugin);
            handler.register();
        }
    }

    public void unhook() {
        if (handler != null) handler.unregister();
        handler = null;
    }

    /**
     * Returns the text with placeholders filled for the player, who may be null; without
     * PlaceholderAPI the text is returned as it is.
     */
    public static String parseString(Player player, String text) {
        if (!hooked()) return text;
        return PlaceholderAPI.setPlaceholders(player, text);
    }

    private static boolean hooked() {
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
    }
}
