// Stand-in for Paper's API (org.bukkit.entity.ItemDisplay); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface ItemDisplay extends Display {

    ItemStack getItemStack();

    void setItemStack(ItemStack item);

    void setItemDisplayTransform(ItemDisplayTransform transform);

    /** How the held item is posed. */
    enum ItemDisplayTransform {
        NONE, FIXED, GROUND, GUI, HEAD
    }
}
