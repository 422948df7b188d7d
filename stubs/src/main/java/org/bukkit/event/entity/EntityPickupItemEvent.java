// Stand-in for Paper's API (org.bukkit.event.entity.EntityPickupItemEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

/** A living entity picks up a dropped item; cancelling it leaves the item on the ground. */
public class EntityPickupItemEvent extends EntityEvent implements Cancellable {

    private boolean cancelled;
    private final Item item;

    public EntityPickupItemEvent(LivingEntity entity, Item item, int remaining) {
        super(entity);
        this.item = item;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public Item getItem() {
        return item;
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
