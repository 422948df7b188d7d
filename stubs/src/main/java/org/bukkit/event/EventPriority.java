// Stand-in for Paper's API (org.bukkit.event.EventPriority); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event;

/** Handler order: handlers run from LOWEST to MONITOR. */
public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
