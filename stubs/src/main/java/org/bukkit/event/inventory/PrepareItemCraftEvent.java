// Stand-in for Paper's API (org.bukkit.event.inventory.PrepareItemCraftEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

/** A crafting grid about to show its result; the result lives in the crafting inventory. */
public class PrepareItemCraftEvent extends InventoryEvent {

    private final CraftingInventory matrix;

    public PrepareItemCraftEvent(CraftingInventory what, InventoryView view, boolean isRepair) {
        super(view);
        this.matrix = what;
    }

    @Override
    public CraftingInventory getInventory() {
        return matrix;
    }
}
