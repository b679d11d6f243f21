// Stand-in of the Paper API, as the README says.
package org.bukkit.scheduler;

/**
 * Has no cancel or task id, unlike Bukkit's BukkitTask interface.
 */
public class BukkitTask {
    final Runnable task;
    final long period;
    long due;

    BukkitTask(Runnable task, long due, long period) {
        this.task = task;
        this.due = due;
        this.period = period;
    }
}
