// Stand-in for the LuckPerms plug-in on BungeeCord: serves LuckPermsProvider and answers players' permission checks
// from their resolved nodes (exact key, ignoring case; "*" grants the rest).
package net.luckperms.standin;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PermissionCheckEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class LuckPermsPlugin extends Plugin implements Listener {
    private LuckPermsStandIn luckPerms;
    // Resolved nodes of online players, loaded at their first check and dropped when they leave.
    private final Map<UUID, Map<String, Boolean>> nodes = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        try {
            luckPerms = new LuckPermsStandIn();
            luckPerms.register();
        } catch (Exception e) {
            throw new IllegalStateException("LuckPerms stand-in cannot start", e);
        }
        getProxy().getPluginManager().registerListener(this, this);
    }

    @Override
    public void onDisable() {
        try {
            luckPerms.unregister();
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onLogin(PostLoginEvent e) {
        nodes.remove(e.getPlayer().getUniqueId());
        luckPerms.savePlayer(e.getPlayer().getUniqueId(), e.getPlayer().getName());
    }

    @EventHandler
    public void onQuit(PlayerDisconnectEvent e) {
        nodes.remove(e.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onCheck(PermissionCheckEvent e) {
        if (!(e.getSender() instanceof ProxiedPlayer)) return;
        Map<String, Boolean> resolved = nodes.computeIfAbsent(((ProxiedPlayer) e.getSender()).getUniqueId(), uuid -> {
            Map<String, Boolean> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            luckPerms.resolve(uuid).forEach(map::putIfAbsent);
            return map;
        });
        // A partial wildcard such as a.* matches only the literal key a.* here, while LuckPerms
        // also applies it to every permission beneath a.
        Boolean value = resolved.get(e.getPermission());
        e.setHasPermission(value != null ? value : resolved.getOrDefault("*", false));
    }
}
