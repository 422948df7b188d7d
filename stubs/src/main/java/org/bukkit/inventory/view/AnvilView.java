// Stand-in for Paper's API (org.bukkit.inventory.view.AnvilView); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.inventory.view;

import org.bukkit.inventory.InventoryView;

/** An open anvil. */
public interface AnvilView extends InventoryView {
}
