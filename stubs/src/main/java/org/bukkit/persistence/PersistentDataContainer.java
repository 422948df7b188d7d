// Stand-in for Paper's API (org.bukkit.persistence.PersistentDataContainer); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

/** Values by key, each stored with a {@link PersistentDataType}. */
public interface PersistentDataContainer {

    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    /** True when a value is stored under the key and is of the type. */
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    /** The value, or null when none; throws IllegalArgumentException when it is of another type. */
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);

    void remove(NamespacedKey key);

    boolean isEmpty();
}
