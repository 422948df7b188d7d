// Stand-in server (not Minecraft): one attribute of one living entity, with its base value and modifiers.
package standin;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.kyori.adventure.key.Key;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;

public final class StandinAttribute implements AttributeInstance {

    /** Vanilla default, minimum and maximum of each attribute the stand-in knows. */
    private static final Map<Attribute, double[]> VANILLA = Map.of(
            Attribute.MAX_HEALTH, new double[] {20, 1, 1024},
            Attribute.BLOCK_BREAK_SPEED, new double[] {1, 0, 1024},
            Attribute.ENTITY_INTERACTION_RANGE, new double[] {3, 0, 64},
            Attribute.SUBMERGED_MINING_SPEED, new double[] {0.2, 0, 20},
            Attribute.WATER_MOVEMENT_EFFICIENCY, new double[] {0, 0, 1});

    private final Attribute attribute;
    private double baseValue;
    private final Map<String, AttributeModifier> modifiers = new LinkedHashMap<>();

    /** The attribute at the entity type's default value. */
    public StandinAttribute(Attribute attribute, double defaultValue) {
        this.attribute = attribute;
        this.baseValue = defaultValue;
    }

    /** The attribute at its vanilla default. */
    public StandinAttribute(Attribute attribute) {
        this(attribute, VANILLA.get(attribute)[0]);
    }

    @Override
    public Attribute getAttribute() {
        return attribute;
    }

    @Override
    public double getBaseValue() {
        return baseValue;
    }

    @Override
    public Collection<AttributeModifier> getModifiers() {
        return List.copyOf(modifiers.values());
    }

    @Override
    public void addModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.getKey().asString(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    /** Nothing is saved in the stand-in, so a transient modifier is kept like any other. */
    @Override
    public void addTransientModifier(AttributeModifier modifier) {
        addModifier(modifier);
    }

    @Override
    public void removeModifier(AttributeModifier modifier) {
        removeModifier(modifier.getKey());
    }

    @Override
    public void removeModifier(Key key) {
        modifiers.remove(key.asString());
    }

    /** Base plus ADD_NUMBER, then ADD_SCALAR of that sum, then each MULTIPLY_SCALAR_1; clamped to the range. */
    @Override
    public double getValue() {
        double sum = baseValue;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.getOperation() == AttributeModifier.Operation.ADD_NUMBER) {
                sum += modifier.getAmount();
            }
        }
        double value = sum;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.getOperation() == AttributeModifier.Operation.ADD_SCALAR) {
                value += sum * modifier.getAmount();
            }
        }
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) {
                value *= 1 + modifier.getAmount();
            }
        }
        double[] range = VANILLA.get(attribute);
        return range == null ? value : Math.max(range[1], Math.min(range[2], value));
    }
}
