// Stand-in for Paper's API (org.bukkit.block.BlockFace); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.block;

public enum BlockFace {
    NORTH, EAST, SOUTH, WEST, UP, DOWN, SELF
}
