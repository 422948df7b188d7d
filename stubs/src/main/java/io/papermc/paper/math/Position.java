// Stand-in for Paper's API (io.papermc.paper.math.Position); holds only what RelicSMP and the stand-in call. Not Paper's code.
package io.papermc.paper.math;

import org.bukkit.Location;

public interface Position {

    int blockX();

    int blockY();

    int blockZ();

    static BlockPosition block(Location location) {
        int x = location.getBlockX();
        int y = location.getBlockY();
        int z = location.getBlockZ();
        return new BlockPosition() {
            @Override
            public int blockX() {
                return x;
            }

            @Override
            public int blockY() {
                return y;
            }

            @Override
            public int blockZ() {
                return z;
            }
        };
    }
}
