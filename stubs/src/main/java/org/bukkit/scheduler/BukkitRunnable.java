// Stand-in for Paper's API (org.bukkit.scheduler.BukkitRunnable); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    private BukkitTask task;

    public synchronized void cancel() {
        if (task == null) {
            throw new IllegalStateException("Not scheduled yet");
        }
        task.cancel();
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        // Unlike Paper, which checks before scheduling, this stub schedules first, so a second
        // call throws but leaves its timer running.
        return schedule(Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period));
    }

    private BukkitTask schedule(BukkitTask scheduled) {
        if (task != null) {
            throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        }
        task = scheduled;
        return scheduled;
    }
}
