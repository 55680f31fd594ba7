// Stand-in for the BungeeCord proxy: its task scheduler; each task runs on its own pooled thread, sleeping between runs.
package net.md_5.bungee.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeScheduler implements TaskScheduler {
    /**
     * One shared daemon pool here, while BungeeCord runs each task on the executor service of its
     * owning plugin.
     */
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Scheduler Thread");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

    @Override
    public void cancel(int id) {
        Task task = tasks.remove(id);
        if (task != null) task.running = false;
    }

    @Override public void cancel(ScheduledTask task) { cancel(task.getId()); }

    @Override
    public int cancel(Plugin plugin) {
        int cancelled = 0;
        for (Task task : tasks.values()) {
            if (task.owner == plugin) {
                cancel(task.id);
                cancelled++;
            }
        }
        return cancelled;
    }

    @Override public ScheduledTask runAsync(Plugin owner, Runnable task) { return schedule(owner, task, 0, TimeUnit.MILLISECONDS); }
    @Override public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) { return schedule(owner, task, delay, 0, unit); }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
        // Owner and task are not checked for null here, while BungeeCord rejects a null owner or
        // task up front with a NullPointerException.
        Task scheduled = new Task(ids.incrementAndGet(), owner, task, unit.toMillis(delay), unit.toMillis(period));
        tasks.put(scheduled.id, scheduled);
        threads.execute(scheduled);
        return scheduled;
    }

    @Override public Unsafe unsafe() { throw new UnsupportedOperationException("not in this stand-in"); }

    private class Task implements ScheduledTask, Runnable {
        private final int id;
        private final Plugin owner;
        private final Runnable task;
        private final long delay;
        private final long period;
        private volatile boolean running = true;

        Task(int id, Plugin owner, Runnable task, long delay, long period) {
            this.id = id;
            this.owner = owner;
            this.task = task;
            this.delay = delay;
            this.period = period;
        }

        @Override public int getId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public Runnable getTask() { return task; }
        @Override public void cancel() { BungeeScheduler.this.cancel(id); }

        @Override
        public void run() {
            try {
                if (delay > 0) Thread.sleep(delay);
                while (running) {
                    try {
                        task.run();
                    } catch (Throwable t) {
                        ProxyServer.getInstance().getLogger().log(Level.SEVERE, "Task " + id + " of " + owner.getDescription().getName() + " encountered an exception", t);
                    }
                    if (period <= 0) break;
                    Thread.sleep(period);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            tasks.remove(id);
        }
    }
}
