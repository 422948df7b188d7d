// Stand-in for Paper's API (org.bukkit.block.data.BlockData); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.block.data;

import org.bukkit.block.BlockState;

public interface BlockData extends Cloneable {

    BlockState createBlockState();

    BlockData clone();
}
