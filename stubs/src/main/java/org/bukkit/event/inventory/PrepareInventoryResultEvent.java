// Stand-in for Paper's API (org.bukkit.event.inventory.PrepareInventoryResultEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A result slot about to show an item; the server shows getResult(). */
public class PrepareInventoryResultEvent extends InventoryEvent {

    private ItemStack result;

    public PrepareInventoryResultEvent(InventoryView inventory, ItemStack result) {
        super(inventory);
        this.result = result;
    }

    public ItemStack getResult() {
        return result;
    }

    public void setResult(ItemStack result) {
        this.result = result;
    }
}
