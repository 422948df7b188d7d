// Stand-in for Paper's API (org.bukkit.event.Cancellable); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
