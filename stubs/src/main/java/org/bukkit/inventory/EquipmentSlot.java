// Stand-in for Paper's API (org.bukkit.inventory.EquipmentSlot); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
