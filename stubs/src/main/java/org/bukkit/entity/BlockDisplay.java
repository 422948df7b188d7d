// Stand-in for Paper's API (org.bukkit.entity.BlockDisplay); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public interface BlockDisplay extends Display {

    void setBlock(BlockData block);
}
