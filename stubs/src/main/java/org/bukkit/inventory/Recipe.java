// Stand-in for Paper's API (org.bukkit.inventory.Recipe); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.inventory;

public interface Recipe {

    ItemStack getResult();
}
