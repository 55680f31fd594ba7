// Stand-in for Vault's Chat: player suffixes kept in memory, offered through Bukkit's services manager.
package net.milkbowl.vault.chat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;

public class Chat {
    private final Map<UUID, String> suffixes = new ConcurrentHashMap<>();

    /**
     * Not in Vault's Chat: this stub makes an instance and registers it at normal priority.
     */
    public static Chat register(Plugin provider) {
        Chat chat = new Chat();
        Bukkit.getServicesManager().register(Chat.class, chat, provider, ServicePriority.Normal);
        return chat;
    }

    /** An empty suffix removes it. */
    public void setPlayerSuffix(Player player, String suffix) {
        if (suffix == null || suffix.isEmpty())
            suffixes.remove(player.getUniqueId());
        else
            suffixes.put(player.getUniqueId(), suffix);
    }

    public String getPlayerSuffix(Player player) { return suffixes.getOrDefault(player.getUniqueId(), ""); }
}
