// Stand-in for FastCraft's FastCraftPreferences: whether each player uses the FastCraft menu (on by default).
package net.benwoodworth.fastcraft.bukkit.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FastCraftPreferences {
    private final Map<UUID, Boolean> enabled = new ConcurrentHashMap<>();

    public boolean getEnabledOrDefault(UUID player) { return enabled.getOrDefault(player, true); }

    /** The player's toggle; null goes back to the default. */
    public void setEnabled(UUID player, Boolean value) {
        if (value == null)
            enabled.remove(player);
        else
            enabled.put(player, value);
    }
}
