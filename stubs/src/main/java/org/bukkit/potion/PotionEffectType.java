// Stand-in for Paper's API (org.bukkit.potion.PotionEffectType); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.potion;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** A kind of potion effect, one instance per kind, named by a minecraft key. */
public abstract class PotionEffectType implements Keyed {

    /**
     * This stub creates only the types listed here, each built from its minecraft key. Paper has
     * more types and takes these constants from the server's effect registry.
     */
    public static final PotionEffectType SPEED = register("speed");
    public static final PotionEffectType SLOWNESS = register("slowness");
    public static final PotionEffectType HASTE = register("haste");
    public static final PotionEffectType MINING_FATIGUE = register("mining_fatigue");
    public static final PotionEffectType INSTANT_DAMAGE = register("instant_damage");
    public static final PotionEffectType NAUSEA = register("nausea");
    public static final PotionEffectType REGENERATION = register("regeneration");
    public static final PotionEffectType FIRE_RESISTANCE = register("fire_resistance");
    public static final PotionEffectType WATER_BREATHING = register("water_breathing");
    public static final PotionEffectType INVISIBILITY = register("invisibility");
    public static final PotionEffectType BLINDNESS = register("blindness");
    public static final PotionEffectType HUNGER = register("hunger");
    public static final PotionEffectType WEAKNESS = register("weakness");
    public static final PotionEffectType POISON = register("poison");
    public static final PotionEffectType WITHER = register("wither");
    public static final PotionEffectType ABSORPTION = register("absorption");
    public static final PotionEffectType LEVITATION = register("levitation");
    public static final PotionEffectType UNLUCK = register("unluck");
    public static final PotionEffectType DARKNESS = register("darkness");

    protected PotionEffectType() {
    }

    private static PotionEffectType register(String name) {
        return new Standard(NamespacedKey.minecraft(name));
    }

    @Override
    public String toString() {
        return "PotionEffectType[" + getKey() + "]";
    }

    private static final class Standard extends PotionEffectType {

        private final NamespacedKey key;

        Standard(NamespacedKey key) {
            this.key = key;
        }

        @Override
        public NamespacedKey getKey() {
            return key;
        }
    }
}
