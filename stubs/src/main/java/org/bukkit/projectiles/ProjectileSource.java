// Stand-in for Paper's API (org.bukkit.projectiles.ProjectileSource); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
