// Stand-in of the Paper API, as the README says.
// The stand-in server's scheduler: tasks run on ticks, asynchronous ones on a worker thread.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.bukkit.plugin.Plugin;

public class TickScheduler implements BukkitScheduler {
    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    /**
     * One thread, so asynchronous tasks run one at a time, while Bukkit's asynchronous scheduler
     * uses a pool.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private long tick;

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskTimer(plugin, task, 0, 0); }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A period of 0 runs the task once here, while Bukkit repeats it every tick. A delay of 0
        // at tick 5 gives due 6.
        BukkitTask scheduled = new BukkitTask(task, tick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        worker.execute(task);
        return new BukkitTask(task, 0, 0);
    }

    /** Runs one tick: each task that is due, in the order they were scheduled; a timer again at its period. */
    public void tick() {
        tick++;
        for (BukkitTask t : tasks) {
            if (t.due > tick) continue;
            if (t.period > 0) t.due += t.period; else tasks.remove(t);
            try {
                t.task.run();
            } catch (RuntimeException e) {
                System.out.println("[Server] A scheduled task failed:");
                e.printStackTrace(System.out);
            }
        }
    }

    /** Drops the tick tasks and waits for the asynchronous ones to finish. */
    public void shutdown() throws InterruptedException {
        tasks.clear();
        worker.shutdown();
        worker.awaitTermination(10, TimeUnit.SECONDS);
    }
}
