package cz.telrevel.bcore.Spigot.Modules.Fly;

import org.bukkit.event.Listener;

/**
 * Registered with /fly. It handles no event.
 */
public class FlyListener implements Listener {
}
