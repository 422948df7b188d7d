// Stand-in for Paper's API (org.bukkit.persistence.PersistentDataHolder); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.persistence;

public interface PersistentDataHolder {

    PersistentDataContainer getPersistentDataContainer();
}
