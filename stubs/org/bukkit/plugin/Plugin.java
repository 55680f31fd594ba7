// Stands in for the Bukkit API.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
    PluginDescriptionFile getDescription();

    Server getServer();

    boolean isEnabled();

    void onDisable();

    void onEnable();

    String getName();
}
