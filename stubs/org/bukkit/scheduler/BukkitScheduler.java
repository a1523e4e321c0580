// Stand-in of the Bukkit API, which no registry here serves: only the members this project calls.
package org.bukkit.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private static final long MILLIS_PER_TICK = 50;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(task -> {
        var thread = new Thread(task, "Scheduler");
        thread.setDaemon(true);
        return thread;
    });

    /** Runs the task after delay ticks, then every period ticks, off the main thread. */
    public void runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        timer.scheduleAtFixedRate(task, delay * MILLIS_PER_TICK, period * MILLIS_PER_TICK, TimeUnit.MILLISECONDS);
    }
}
