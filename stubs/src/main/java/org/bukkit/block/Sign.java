// Stand-in for Paper's API (org.bukkit.block.Sign); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.block;

import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

public interface Sign extends TileState {

    SignSide getSide(Side side);
}
