// Stand-in for Paper's API (org.bukkit.entity.Projectile); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile extends Entity {

    ProjectileSource getShooter();
}
