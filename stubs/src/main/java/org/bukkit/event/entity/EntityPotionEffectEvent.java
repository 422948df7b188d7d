// Stand-in for Paper's API (org.bukkit.event.entity.EntityPotionEffectEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.potion.PotionEffect;

/** A potion effect is added, changed or removed; cancelling it leaves the old state. */
public class EntityPotionEffectEvent extends EntityEvent implements Cancellable {

    private boolean cancelled;
    private final PotionEffect newEffect;

    public EntityPotionEffectEvent(LivingEntity livingEntity, PotionEffect oldEffect, PotionEffect newEffect,
            Cause cause, Action action, boolean override) {
        super(livingEntity);
        this.newEffect = newEffect;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    /** The effect being applied, or null when one is removed. */
    public PotionEffect getNewEffect() {
        return newEffect;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    public enum Action {
        ADDED,
        CHANGED
    }

    public enum Cause {
        PLUGIN
    }
}
