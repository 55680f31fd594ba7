package cz.telrevel.bcore.Spigot.Modules.Gamemode;

import org.bukkit.event.Listener;

/**
 * Registered with /gamemode. It handles no event.
 */
public class GamemodeListener implements Listener {
}
