// Stand-in for Paper's API (org.bukkit.event.block.Action); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.block;

public enum Action {
    LEFT_CLICK_BLOCK,
    RIGHT_CLICK_BLOCK,
    LEFT_CLICK_AIR,
    RIGHT_CLICK_AIR
}
