// Stand-in for Paper's API (org.bukkit.event.inventory.InventoryDragEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.inventory;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** The cursor stack spread over several raw slots of an open view. */
public class InventoryDragEvent extends InventoryInteractEvent {

    private final ItemStack oldCursor;
    private ItemStack newCursor;
    private final Map<Integer, ItemStack> addedItems;

    public InventoryDragEvent(InventoryView what, ItemStack newCursor, ItemStack oldCursor, boolean right,
            Map<Integer, ItemStack> slots) {
        super(what);
        this.newCursor = newCursor;
        this.oldCursor = oldCursor;
        this.addedItems = slots;
    }

    public Set<Integer> getRawSlots() {
        return Collections.unmodifiableSet(addedItems.keySet());
    }

    /** The cursor after the drag. */
    public ItemStack getCursor() {
        return newCursor;
    }

    /** A copy of the cursor before the drag. */
    public ItemStack getOldCursor() {
        return oldCursor.clone();
    }
}
