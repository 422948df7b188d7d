// Stand-in for Paper's API (org.bukkit.entity.Vehicle); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.entity;

public interface Vehicle extends Entity {
}
