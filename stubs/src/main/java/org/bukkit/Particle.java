// Stand-in for Paper's API (org.bukkit.Particle); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Particle {
    BLOCK(BlockData.class), BUBBLE, BUBBLE_COLUMN_UP, CLOUD, CRIT, DAMAGE_INDICATOR, DUST(DustOptions.class),
    ELECTRIC_SPARK, ENCHANTED_HIT, END_ROD, EXPLOSION, FLAME, FLASH(Color.class), HEART, NAUTILUS, PORTAL,
    REVERSE_PORTAL, SPLASH, SWEEP_ATTACK, TOTEM_OF_UNDYING, WHITE_ASH;

    private final Class<?> dataType;

    Particle() {
        this(Void.class);
    }

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    public Class<?> getDataType() {
        return dataType;
    }

    /** The colour and size of a DUST particle. */
    public static class DustOptions {

        public DustOptions(Color color, float size) {
        }
    }
}
