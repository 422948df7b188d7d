// Stand-in for Paper's API (org.bukkit.block.TileState); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.block;

public interface TileState extends BlockState {
}
