// Stand-in for Paper's API (org.bukkit.entity.Display); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface Display extends Entity {

    Transformation getTransformation();

    void setTransformation(Transformation transformation);

    void setInterpolationDuration(int duration);

    void setInterpolationDelay(int ticks);

    void setTeleportDuration(int duration);

    void setBillboard(Billboard billboard);

    void setBrightness(Brightness brightness);

    void setViewRange(float range);

    /** How a display turns to face the viewer. */
    enum Billboard {
        FIXED, VERTICAL, HORIZONTAL, CENTER
    }

    /** A fixed block and sky light level for a display. */
    class Brightness {

        private final int blockLight;
        private final int skyLight;

        public Brightness(int blockLight, int skyLight) {
            if (blockLight < 0 || blockLight > 15 || skyLight < 0 || skyLight > 15) {
                throw new IllegalArgumentException("Light levels are 0 to 15");
            }
            this.blockLight = blockLight;
            this.skyLight = skyLight;
        }

        public int getBlockLight() {
            return blockLight;
        }

        public int getSkyLight() {
            return skyLight;
        }
    }
}
