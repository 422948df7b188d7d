// Stand-in for Paper's API (org.bukkit.Keyed); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit;

public interface Keyed {

    NamespacedKey getKey();
}
