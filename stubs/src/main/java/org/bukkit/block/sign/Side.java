// Stand-in for Paper's API (org.bukkit.block.sign.Side); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.block.sign;

public enum Side {
    FRONT, BACK
}
