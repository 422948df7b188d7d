// Stand-in for Paper's API (org.bukkit.damage.DamageSource); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.damage;

/** Where damage comes from; Paper's damage and death events carry one. RelicSMP reads none of it. */
public interface DamageSource {
}
