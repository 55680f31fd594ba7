// Stands in for the Bukkit API.
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;

/**
 * Sender interface whose nested Spigot class rejects component messages by throwing.
 */
public interface CommandSender {
    String getName();

    void sendMessage(String message);

    boolean hasPermission(String name);

    Spigot spigot();

    class Spigot {
        public void sendMessage(BaseComponent component) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
