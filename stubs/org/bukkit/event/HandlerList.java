// Stands in for the Bukkit API: the registered event handlers, in registration order.
package org.bukkit.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;

public class HandlerList {
    static final HandlerList ALL = new HandlerList();
    private final List<Registered> handlers = new CopyOnWriteArrayList<>();

    public static void register(Registered listener) {
        ALL.handlers.add(listener);
    }

    /** The handlers for an event of this type, from LOWEST to MONITOR priority, each priority in registration order. */
    public static List<Registered> getRegisteredListeners(Class<? extends Event> type) {
        return ALL.handlers.stream().filter(r -> r.event().isAssignableFrom(type))
                .sorted((a, b) -> a.priority().compareTo(b.priority())).toList();
    }

    public static void unregisterAll(Listener listener) {
        ALL.handlers.removeIf(r -> r.listener() == listener);
    }

    public static void unregisterAll(Plugin plugin) {
        ALL.handlers.removeIf(r -> r.plugin() == plugin);
    }

    /** One handler: the executor runs it for events of the given type. */
    public record Registered(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
    }
}
