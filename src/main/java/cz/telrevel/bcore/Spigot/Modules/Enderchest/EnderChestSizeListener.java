package cz.telrevel.bcore.Spigot.Modules.Enderchest;

import org.bukkit.event.Listener;

/**
 * Registered when Fixes.EnderChestExpand is on. What it fixes is not known from the callers, so it
 * handles no event.
 */
public class EnderChestSizeListener implements Listener {
}
