// Stand-in for Paper's API (org.bukkit.event.entity.EntityToggleGlideEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

/** An entity starts (isGliding() true) or stops gliding. */
public class EntityToggleGlideEvent extends EntityEvent implements Cancellable {

    private boolean cancelled;
    private final boolean isGliding;

    public EntityToggleGlideEvent(LivingEntity who, boolean isGliding) {
        super(who);
        this.isGliding = isGliding;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public boolean isGliding() {
        return isGliding;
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
