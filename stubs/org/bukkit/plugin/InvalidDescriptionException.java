// Stands in for the Bukkit API.
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(Throwable cause) {
        super("Invalid plugin.yml", cause);
    }
}
