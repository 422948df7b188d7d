// Stand-in for Paper's API (org.bukkit.block.Block); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {

    World getWorld();

    Location getLocation();

    Material getType();

    void setType(Material type);

    BlockData getBlockData();

    boolean isPassable();
}
