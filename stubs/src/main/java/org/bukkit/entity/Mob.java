// Stand-in for Paper's API (org.bukkit.entity.Mob); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.entity;

public interface Mob extends LivingEntity {

    LivingEntity getTarget();

    void setTarget(LivingEntity target);
}
