// Stand-in for Paper's API (org.bukkit.block.sign.SignSide); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.block.sign;

import java.util.List;
import net.kyori.adventure.text.Component;

public interface SignSide {

    List<Component> lines();

    void line(int index, Component line);
}
