// Stand-in for Paper's API (org.bukkit.event.enchantment.EnchantItemEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.enchantment;

import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** An item enchanted at a table; the server adds getEnchantsToAdd() unless cancelled. */
public class EnchantItemEvent extends InventoryEvent implements Cancellable {

    private boolean cancelled;
    private final Map<Enchantment, Integer> enchants;

    public EnchantItemEvent(Player enchanter, InventoryView view, Block table, ItemStack item, int level,
            Map<Enchantment, Integer> enchants, Enchantment enchantmentHint, int levelHint, int i) {
        super(view);
        this.enchants = enchants;
    }

    /** The mutable map of enchantments and levels to be added. */
    public Map<Enchantment, Integer> getEnchantsToAdd() {
        return enchants;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
