package cz.telrevel.bcore.Spigot.Modules.Fly;

import org.bukkit.event.Listener;

/**
 * Registered with /fly. Its job is not known from the callers, so it handles no event.
 */
public class FlyListener implements Listener {
}
