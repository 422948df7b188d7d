// Stand-in for Paper's API (org.bukkit.event.inventory.InventoryType); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST,
    PLAYER,
    /** The player's own 2x2 crafting grid: the top of a view when no container is open. */
    CRAFTING,
    WORKBENCH,
    ANVIL,
    SMITHING,
    ENCHANTING;

    public enum SlotType {
        CONTAINER,
        QUICKBAR,
        ARMOR,
        RESULT,
        OUTSIDE
    }
}
