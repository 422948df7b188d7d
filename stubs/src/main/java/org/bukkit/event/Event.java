// Stand-in for Paper's API (org.bukkit.event.Event); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event;

/** Base of every event; the stand-in's plug-in manager hands it to matching handlers. */
public abstract class Event {

    /** The event's simple class name, as Paper gives it. */
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
