// Stand-in for Paper's API (org.bukkit.event.inventory.InventoryAction); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.inventory;

/** What a click does to the slot and cursor. */
public enum InventoryAction {
    NOTHING,
    PICKUP_ALL,
    PLACE_ALL,
    SWAP_WITH_CURSOR,
    MOVE_TO_OTHER_INVENTORY,
    HOTBAR_SWAP
}
