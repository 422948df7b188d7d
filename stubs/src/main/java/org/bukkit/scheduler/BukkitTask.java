// Stand-in for Paper's API (org.bukkit.scheduler.BukkitTask); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.scheduler;

public interface BukkitTask {

    int getTaskId();

    void cancel();
}
