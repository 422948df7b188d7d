// Stand-in for Paper's API (org.bukkit.potion.PotionEffectType); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** A kind of potion effect, one instance per kind, named by a minecraft key. */
public abstract class PotionEffectType implements Keyed {

    private static final Map<NamespacedKey, PotionEffectType> BY_KEY = new LinkedHashMap<>();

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
        PotionEffectType type = new Standard(NamespacedKey.minecraft(name));
        BY_KEY.put(type.getKey(), type);
        return type;
    }

    /** The constant's name, e.g. "FIRE_RESISTANCE". */
    public String getName() {
        return getKey().getKey().toUpperCase(Locale.ROOT);
    }

    /** The type with this key, or null. */
    public static PotionEffectType getByKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }

    /** By constant name or key, any case: "SPEED", "speed", "minecraft:speed"; null when unknown. */
    public static PotionEffectType getByName(String name) {
        if (name == null) {
            return null;
        }
        NamespacedKey key = NamespacedKey.fromString(name.toLowerCase(Locale.ROOT));
        return key == null ? null : BY_KEY.get(key);
    }

    public static PotionEffectType[] values() {
        return BY_KEY.values().toArray(new PotionEffectType[0]);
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
