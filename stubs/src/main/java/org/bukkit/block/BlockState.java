// Stand-in for Paper's API (org.bukkit.block.BlockState); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.block;

public interface BlockState {
}
