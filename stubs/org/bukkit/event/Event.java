// Stands in for the Bukkit API.
package org.bukkit.event;

public abstract class Event {
    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }

    /** Listeners are matched by event type, so every event shares the one list. */
    public HandlerList getHandlers() {
        return HandlerList.ALL;
    }

    public final boolean isAsynchronous() {
        return async;
    }
}
