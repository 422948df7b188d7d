// Stand-in for Paper's API (org.bukkit.event.entity.EntityCombustEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/** An entity is set on fire; duration in seconds. */
public class EntityCombustEvent extends EntityEvent implements Cancellable {

    private boolean cancelled;

    public EntityCombustEvent(Entity combustee, float duration) {
        super(combustee);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
