// Stand-in for Paper's API (org.bukkit.event.inventory.InventoryClickEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.inventory;

import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * A click in an open view. The slot given to the constructor is the raw slot: the top
 * inventory's slots first, then the player's own inventory.
 */
public class InventoryClickEvent extends InventoryInteractEvent {

    private final SlotType slotType;
    private final int rawSlot;
    private final ClickType click;
    private final int hotbarKey;

    public InventoryClickEvent(InventoryView view, SlotType type, int slot, ClickType click,
            InventoryAction action, int key) {
        super(view);
        this.slotType = type;
        this.rawSlot = slot;
        this.click = click;
        this.hotbarKey = key;
    }

    /** The slot index within the clicked inventory. */
    public int getSlot() {
        return getView().convertSlot(rawSlot);
    }

    /** The inventory the raw slot belongs to, or null for a click outside the window. */
    public Inventory getClickedInventory() {
        return slotType == SlotType.OUTSIDE ? null : getView().getInventory(rawSlot);
    }

    /** The item in the clicked slot, or null for a click outside the window. */
    public ItemStack getCurrentItem() {
        return slotType == SlotType.OUTSIDE ? null : getView().getItem(rawSlot);
    }

    /** The item on the cursor. */
    public ItemStack getCursor() {
        return getView().getCursor();
    }

    public ClickType getClick() {
        return click;
    }

    /** The hotbar slot 0-8 of a number-key click, else -1. */
    public int getHotbarButton() {
        return hotbarKey;
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }
}
