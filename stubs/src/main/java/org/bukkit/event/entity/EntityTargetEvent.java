// Stand-in for Paper's API (org.bukkit.event.entity.EntityTargetEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/** A mob picks a target; cancelling it keeps the old target. */
public class EntityTargetEvent extends EntityEvent implements Cancellable {

    private boolean cancelled;
    private Entity target;

    public EntityTargetEvent(Entity entity, Entity target, TargetReason reason) {
        super(entity);
        this.target = target;
    }

    public Entity getTarget() {
        return target;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    public enum TargetReason {
        CLOSEST_PLAYER,
        TARGET_ATTACKED_ENTITY,
        CUSTOM
    }
}
