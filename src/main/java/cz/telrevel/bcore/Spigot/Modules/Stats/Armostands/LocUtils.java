package cz.telrevel.bcore.Spigot.Modules.Stats.Armostands;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * Converts block locations to and from the "world/x/y/z" strings stored in signs.yml, the same
 * form LaunchPads use in config.yml.
 */
public class LocUtils {

    public static String locToString(Location loc) {
        return loc.getWorld().getName() + "/" + loc.getBlockX() + "/" + loc.getBlockY() + "/" + loc.getBlockZ();
    }

    public static Location stringToLoc(String string) {
        String[] loc = string.split("/");
        return new Location(Bukkit.getWorld(loc[0]), Integer.parseInt(loc[1]), Integer.parseInt(loc[2]), Integer.parseInt(loc[3]));
    }

    /**
     * Readable form for messages, e.g. "10, 64, -5 (world)".
     */
    public static String locToStringformat(Location loc) {
        return loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ() + " (" + loc.getWorld().getName() + ")";
    }
}
