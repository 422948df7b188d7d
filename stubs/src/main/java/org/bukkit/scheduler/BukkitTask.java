// Stand-in for Paper's API (org.bukkit.scheduler.BukkitTask); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {

    int getTaskId();

    Plugin getOwner();

    boolean isCancelled();

    void cancel();
}
