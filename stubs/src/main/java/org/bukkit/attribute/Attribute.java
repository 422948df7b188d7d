// Stand-in for Paper's API (org.bukkit.attribute.Attribute); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.attribute;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** An attribute of a living entity, one instance per kind, named by a minecraft key. */
public interface Attribute extends Keyed {

    Attribute MAX_HEALTH = attribute("max_health");
    Attribute BLOCK_BREAK_SPEED = attribute("block_break_speed");
    Attribute ENTITY_INTERACTION_RANGE = attribute("entity_interaction_range");
    Attribute SUBMERGED_MINING_SPEED = attribute("submerged_mining_speed");
    Attribute WATER_MOVEMENT_EFFICIENCY = attribute("water_movement_efficiency");

    private static Attribute attribute(String name) {
        NamespacedKey key = NamespacedKey.minecraft(name);
        return new Attribute() {
            @Override
            public NamespacedKey getKey() {
                return key;
            }

            @Override
            public String toString() {
                return key.toString();
            }
        };
    }
}
