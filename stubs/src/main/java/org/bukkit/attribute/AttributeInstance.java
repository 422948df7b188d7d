// Stand-in for Paper's API (org.bukkit.attribute.AttributeInstance); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.attribute;

import java.util.Collection;
import net.kyori.adventure.key.Key;

/** One attribute of one entity: a base value and the modifiers applied on top of it. */
public interface AttributeInstance {

    Attribute getAttribute();

    double getBaseValue();

    Collection<AttributeModifier> getModifiers();

    void addModifier(AttributeModifier modifier);

    /** Adds a modifier that is not saved with the entity. */
    void addTransientModifier(AttributeModifier modifier);

    void removeModifier(AttributeModifier modifier);

    /** Removes the modifier with this key (a NamespacedKey in practice). */
    void removeModifier(Key key);

    /** The base value with every modifier applied. */
    double getValue();
}
