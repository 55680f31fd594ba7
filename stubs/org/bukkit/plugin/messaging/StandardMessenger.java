// Stands in for the Bukkit API.
package org.bukkit.plugin.messaging;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.Plugin;

public class StandardMessenger implements Messenger {
    private final Map<Plugin, Set<String>> outgoingByPlugin = new ConcurrentHashMap<>();

    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoingByPlugin.computeIfAbsent(plugin, p -> ConcurrentHashMap.newKeySet()).add(channel);
    }

    @Override
    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoingByPlugin.getOrDefault(plugin, Set.of()).contains(channel);
    }
}
