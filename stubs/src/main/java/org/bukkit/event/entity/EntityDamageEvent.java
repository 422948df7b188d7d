// Stand-in for Paper's API (org.bukkit.event.entity.EntityDamageEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.entity;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/**
 * Damage about to be dealt. The stand-in has no armour model, so the final damage is the damage;
 * the server applies getFinalDamage() unless cancelled.
 */
public class EntityDamageEvent extends EntityEvent implements Cancellable {

    private boolean cancelled;
    private final DamageCause cause;
    private double damage;

    public EntityDamageEvent(Entity damagee, DamageCause cause, DamageSource damageSource, double damage) {
        super(damagee);
        this.cause = cause;
        this.damage = damage;
    }

    public DamageCause getCause() {
        return cause;
    }

    public double getDamage() {
        return damage;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }

    public double getFinalDamage() {
        return damage;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    public enum DamageCause {
        CUSTOM,
        ENTITY_ATTACK,
        ENTITY_SWEEP_ATTACK,
        PROJECTILE,
        FALL,
        FIRE,
        FIRE_TICK,
        LAVA,
        HOT_FLOOR,
        MAGIC,
        SONIC_BOOM,
        ENTITY_EXPLOSION,
        BLOCK_EXPLOSION,
        LIGHTNING,
        DROWNING,
        POISON,
        VOID
    }
}
