// Stands in for the Spigot server: sync tasks run on one "Server thread", async ones on a pool; a tick is 50 ms, or -Dspigot.tick ms.
package org.bukkit.craftbukkit.v1_20_R1.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class CraftScheduler implements BukkitScheduler {
    public static final long TICK_MILLIS = Long.getLong("spigot.tick", 50);
    private final AtomicInteger ids = new AtomicInteger(1);
    private final Map<Integer, CraftTask> tasks = new ConcurrentHashMap<>();
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "Server thread"));
    private final ExecutorService async = Executors.newFixedThreadPool(16, r -> daemon(r, "Craft Scheduler Thread"));

    private static Thread daemon(Runnable r, String name) {
        Thread thread = new Thread(r, name);
        thread.setDaemon(true);
        return thread;
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean sync) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        CraftTask task = new CraftTask(this, ids.getAndIncrement(), plugin, runnable, sync, period > 0);
        tasks.put(task.getTaskId(), task);
        // As on a server, the server thread starts every task, async ones too, so none starts while it is busy.
        Runnable start = sync ? task : () -> async.execute(task);
        long delayMillis = Math.max(0, delay) * TICK_MILLIS;
        task.future = period > 0 ? main.scheduleAtFixedRate(start, delayMillis, period * TICK_MILLIS, TimeUnit.MILLISECONDS)
                : main.schedule(start, delayMillis, TimeUnit.MILLISECONDS);
        return task;
    }

    void remove(CraftTask task) {
        tasks.remove(task.getTaskId(), task);
    }

    /** Runs the action on the server thread at each tick, as the server's tick loop. */
    public void everyTick(Runnable action) {
        main.scheduleAtFixedRate(action, 0, TICK_MILLIS, TimeUnit.MILLISECONDS);
    }

    /** Whether the caller runs on the server thread. */
    public boolean isPrimaryThread() {
        return Thread.currentThread().getName().equals("Server thread");
    }

    /** Runs the action on the server thread and waits for it. */
    public void callSync(Runnable action) throws Exception {
        if (isPrimaryThread()) {
            action.run();
        } else {
            main.submit(action).get();
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0, true);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0, false);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0, true);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0, false);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period), true);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period), false);
    }

    @Override
    public void cancelTask(int taskId) {
        CraftTask task = tasks.remove(taskId);
        if (task != null) {
            task.stop();
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.values().stream().filter(t -> t.getOwner() == plugin).forEach(t -> cancelTask(t.getTaskId()));
    }

    public void shutdown() {
        main.shutdownNow();
        async.shutdownNow();
    }
}
