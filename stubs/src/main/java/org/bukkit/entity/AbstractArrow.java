// Stand-in for Paper's API (org.bukkit.entity.AbstractArrow); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.entity;

public interface AbstractArrow extends Projectile {
}
