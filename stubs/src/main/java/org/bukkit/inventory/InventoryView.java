// Stand-in for Paper's API (org.bukkit.inventory.InventoryView); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;

/**
 * What a player has open: a top inventory above the player's own (bottom) inventory. Raw slots
 * number the top inventory's slots first, then the bottom's. The stand-in server implements it.
 */
public interface InventoryView {

    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    Component title();

    /** The item on the cursor, or null/air when empty. */
    ItemStack getCursor();

    /** The item in a raw slot. */
    ItemStack getItem(int rawSlot);

    /** The inventory a raw slot belongs to. */
    Inventory getInventory(int rawSlot);

    /** A raw slot as a slot index of the inventory it belongs to. */
    int convertSlot(int rawSlot);
}
