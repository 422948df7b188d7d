// Stand-in for Paper's API (org.bukkit.entity.EntityType); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ZOMBIE, SKELETON, COW, ITEM, ITEM_DISPLAY, BLOCK_DISPLAY, ARROW, ENDER_PEARL, BOAT
}
