// Stand-in for Paper's API (org.bukkit.inventory.InventoryHolder); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.inventory;

public interface InventoryHolder {
}
