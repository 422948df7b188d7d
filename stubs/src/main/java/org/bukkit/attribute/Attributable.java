// Stand-in for Paper's API (org.bukkit.attribute.Attributable); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.attribute;

public interface Attributable {

    AttributeInstance getAttribute(Attribute attribute);
}
