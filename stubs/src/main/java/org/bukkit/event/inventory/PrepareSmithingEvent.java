// Stand-in for Paper's API (org.bukkit.event.inventory.PrepareSmithingEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class PrepareSmithingEvent extends PrepareInventoryResultEvent {

    public PrepareSmithingEvent(InventoryView inventory, ItemStack result) {
        super(inventory, result);
    }
}
