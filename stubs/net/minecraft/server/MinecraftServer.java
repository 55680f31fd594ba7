// Stands in for the Minecraft server behind CraftServer: the server's tick loop calls tick(), which keeps the ticks per
// second over the last 1, 5 and 15 minutes in recentTps, where plug-ins read them.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Deque;

public class MinecraftServer {
    /** Ticks per second over the last 1, 5 and 15 minutes; 20 until the first second is over. */
    public final double[] recentTps = {20, 20, 20};
    /** The tick rate of each second so far, newest first, 15 minutes of them at most. */
    private final Deque<Double> seconds = new ArrayDeque<>();
    private long secondStart = System.nanoTime();
    private int ticks;

    /** One tick; a second that is over adds its tick rate to the averages. */
    public void tick() {
        long now = System.nanoTime();
        if (now - secondStart >= 1_000_000_000L) {
            seconds.addFirst(ticks * 1e9 / (now - secondStart));
            if (seconds.size() > 900) seconds.removeLast();
            secondStart = now;
            ticks = 0;
            int[] minutes = {1, 5, 15};
            for (int i = 0; i < minutes.length; i++) {
                recentTps[i] = seconds.stream().limit(minutes[i] * 60L).mapToDouble(Double::doubleValue).average().orElse(20);
            }
        }
        ticks++;
    }
}
