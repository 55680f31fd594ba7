// Stand-in for JetsMinions' PreMinionPlaceEvent, fired (cancellable) before a player places a minion.
package me.jet315.minions.events;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PreMinionPlaceEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final Location location;
    private boolean cancelled;

    public PreMinionPlaceEvent(Player player, Location location) {
        this.player = player;
        this.location = location;
    }

    public Player getPlayer() { return player; }

    public Location getMinionLocation() { return location; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }
}
