// Stand-in for Paper's API (org.bukkit.event.Listener); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event;

/** Marker for classes holding {@link EventHandler} methods. */
public interface Listener {
}
