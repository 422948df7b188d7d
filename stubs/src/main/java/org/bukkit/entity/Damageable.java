// Stand-in for Paper's API (org.bukkit.entity.Damageable); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.entity;

public interface Damageable extends Entity {

    void damage(double amount, Entity source);

    double getHealth();

    void setHealth(double health);

    double getAbsorptionAmount();

    void setAbsorptionAmount(double amount);
}
