package cz.telrevel.bcore.Spigot.Modules.Gamemode;

import org.bukkit.event.Listener;

/**
 * Registered with /gamemode. Its job is not known from the callers, so it handles no event.
 */
public class GamemodeListener implements Listener {
}
