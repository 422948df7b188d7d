// Stand-in for Paper's API (org.bukkit.event.inventory.PrepareAnvilEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.inventory;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.view.AnvilView;

public class PrepareAnvilEvent extends PrepareInventoryResultEvent {

    public PrepareAnvilEvent(AnvilView inventory, ItemStack result) {
        super(inventory, result);
    }

    @Override
    public AnvilView getView() {
        return (AnvilView) super.getView();
    }
}
