// Stand-in for Paper's API (org.bukkit.block.BlockState); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface BlockState {

    Material getType();

    Location getLocation();
}
