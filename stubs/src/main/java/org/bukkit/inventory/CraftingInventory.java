// Stand-in for Paper's API (org.bukkit.inventory.CraftingInventory); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.inventory;

public interface CraftingInventory extends Inventory {

    ItemStack getResult();

    void setResult(ItemStack result);
}
