// Stand-in for Paper's API (org.bukkit.block.sign.SignSide); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.block.sign;

import net.kyori.adventure.text.Component;

public interface SignSide {

    void line(int index, Component line);
}
