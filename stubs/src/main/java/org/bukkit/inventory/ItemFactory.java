// Stand-in for Paper's API (org.bukkit.inventory.ItemFactory); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public interface ItemFactory {

    /** A new empty meta for the material, or null for air. */
    ItemMeta getItemMeta(Material material);

    /** Compares two metas by value; null counts as an empty meta. */
    boolean equals(ItemMeta meta1, ItemMeta meta2);
}
