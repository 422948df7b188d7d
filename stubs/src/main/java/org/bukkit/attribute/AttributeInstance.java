// Stand-in for Paper's API (org.bukkit.attribute.AttributeInstance); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.attribute;

import java.util.Collection;
import net.kyori.adventure.key.Key;

/** One attribute of one entity: a base value and the modifiers applied on top of it. */
public interface AttributeInstance {

    Attribute getAttribute();

    double getBaseValue();

    void setBaseValue(double value);

    Collection<AttributeModifier> getModifiers();

    /** The modifier with this key, or null. */
    AttributeModifier getModifier(Key key);

    void addModifier(AttributeModifier modifier);

    /** Adds a modifier that is not saved with the entity. */
    void addTransientModifier(AttributeModifier modifier);

    void removeModifier(AttributeModifier modifier);

    /** Removes the modifier with this key (a NamespacedKey in practice). */
    void removeModifier(Key key);

    /** The base value with every modifier applied. */
    double getValue();

    double getDefaultValue();
}
