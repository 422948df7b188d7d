// Stand-in for Paper's API (org.bukkit.enchantments.Enchantment); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** An enchantment, one instance per kind, named by a minecraft key. */
public abstract class Enchantment implements Keyed {

    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();

    public static final Enchantment SHARPNESS = register("sharpness", 5);
    public static final Enchantment DENSITY = register("density", 5);
    public static final Enchantment BREACH = register("breach", 4);
    public static final Enchantment WIND_BURST = register("wind_burst", 3);

    protected Enchantment() {
    }

    private static Enchantment register(String name, int maxLevel) {
        Enchantment enchantment = new Standard(NamespacedKey.minecraft(name), maxLevel);
        BY_KEY.put(enchantment.getKey(), enchantment);
        return enchantment;
    }

    public abstract int getMaxLevel();

    /** By constant name or key, any case: "SHARPNESS", "sharpness", "minecraft:wind_burst"; null when unknown. */
    public static Enchantment getByName(String name) {
        if (name == null) {
            return null;
        }
        NamespacedKey key = NamespacedKey.fromString(name.toLowerCase(Locale.ROOT));
        return key == null ? null : BY_KEY.get(key);
    }

    @Override
    public String toString() {
        return "Enchantment[" + getKey() + "]";
    }

    private static final class Standard extends Enchantment {

        private final NamespacedKey key;
        private final int maxLevel;

        Standard(NamespacedKey key, int maxLevel) {
            this.key = key;
            this.maxLevel = maxLevel;
        }

        @Override
        public NamespacedKey getKey() {
            return key;
        }

        @Override
        public int getMaxLevel() {
            return maxLevel;
        }
    }
}
