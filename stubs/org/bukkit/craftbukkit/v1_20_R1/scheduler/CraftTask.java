// Stands in for the Spigot server: one scheduled task.
package org.bukkit.craftbukkit.v1_20_R1.scheduler;

import java.util.concurrent.Future;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Task run by CraftScheduler's executors; it skips runs once cancelled and drops a one-shot task
 * from the scheduler after its run.
 */
public class CraftTask implements BukkitTask, Runnable {
    private final int id;
    private final Plugin plugin;
    private final Runnable task;
    private final boolean sync;
    private final boolean repeating;
    private final CraftScheduler scheduler;
    volatile Future<?> future;
    private volatile boolean cancelled;

    CraftTask(CraftScheduler scheduler, int id, Plugin plugin, Runnable task, boolean sync, boolean repeating) {
        this.scheduler = scheduler;
        this.id = id;
        this.plugin = plugin;
        this.task = task;
        this.sync = sync;
        this.repeating = repeating;
    }

    /** A failing run is logged; a repeating task keeps its later runs. */
    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        try {
            task.run();
        } catch (Throwable t) {
            Bukkit.getServer().getLogger().log(Level.WARNING, "Task #" + id + " for " + plugin.getDescription().getFullName() + " generated an exception", t);
        } finally {
            if (!repeating) {
                scheduler.remove(this);
            }
        }
    }

    void stop() {
        cancelled = true;
        if (future != null) {
            future.cancel(false);
        }
    }

    @Override
    public int getTaskId() {
        return id;
    }

    @Override
    public Plugin getOwner() {
        return plugin;
    }

    public boolean isSync() {
        return sync;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        scheduler.cancelTask(id);
    }
}
