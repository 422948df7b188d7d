// Stand-in for Paper's API (org.bukkit.event.inventory.ClickType); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT,
    SHIFT_LEFT,
    RIGHT,
    SHIFT_RIGHT,
    NUMBER_KEY,
    SWAP_OFFHAND;

    public boolean isShiftClick() {
        return this == SHIFT_LEFT || this == SHIFT_RIGHT;
    }
}
