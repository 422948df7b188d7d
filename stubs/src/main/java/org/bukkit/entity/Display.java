// Stand-in for Paper's API (org.bukkit.entity.Display); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface Display extends Entity {

    void setTransformation(Transformation transformation);

    void setInterpolationDuration(int duration);

    void setTeleportDuration(int duration);

    void setBillboard(Billboard billboard);

    void setBrightness(Brightness brightness);

    /** How a display turns to face the viewer. */
    enum Billboard {
        FIXED, VERTICAL, HORIZONTAL, CENTER
    }

    /** A fixed block and sky light level for a display. */
    class Brightness {

        public Brightness(int blockLight, int skyLight) {
            if (blockLight < 0 || blockLight > 15 || skyLight < 0 || skyLight > 15) {
                throw new IllegalArgumentException("Light levels are 0 to 15");
            }
        }
    }
}
