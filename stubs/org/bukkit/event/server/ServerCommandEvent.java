// Stands in for the Bukkit API.
package org.bukkit.event.server;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class ServerCommandEvent extends Event implements Cancellable {
    private final String command;
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }

    /**
     * Sender is ignored here; Bukkit stores it for getSender.
     */
    public ServerCommandEvent(CommandSender sender, String command) {
        this.command = command;
    }

    public String getCommand() { return command; }
}
