package left.relicsmp.item;

import java.util.Iterator;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Enforces the core laws for relic items: they can't be dropped, can't be put into a container,
 * and stay in the inventory on death.
 */
public final class RelicInventoryGuardListener implements Listener {

    /**
     * The guard keeps no state, so the plug-in is not needed beyond registration.
     */
    public RelicInventoryGuardListener(JavaPlugin plugin) {
    }

    @EventHandler(ignoreCancelled = true)
    public void onDrop(PlayerDropItemEvent event) {
        if (RelicItemService.isRelic(event.getItemDrop().getItemStack())) {
            event.setCancelled(true);
        }
    }

    /**
     * A relic enters the container by a cursor place or a number-key or off-hand swap on a
     * container slot, or by a shift-click from the player's own inventory.
     */
    @EventHandler(ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        Inventory clicked = event.getClickedInventory();
        if (!isContainer(top) || clicked == null) {
            return;
        }
        PlayerInventory own = event.getWhoClicked().getInventory();
        ItemStack moved;
        if (clicked.equals(top)) {
            moved = switch (event.getClick()) {
                case NUMBER_KEY -> own.getItem(event.getHotbarButton());
                case SWAP_OFFHAND -> own.getItemInOffHand();
                default -> event.getCursor();
            };
        } else {
            moved = event.isShiftClick() ? event.getCurrentItem() : null;
        }
        if (RelicItemService.isRelic(moved)) {
            event.setCancelled(true);
        }
    }

    /**
     * Raw slots below the top inventory's size belong to the top inventory.
     */
    @EventHandler(ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (isContainer(top) && RelicItemService.isRelic(event.getOldCursor())
                && event.getRawSlots().stream().anyMatch(slot -> slot < top.getSize())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Iterator<ItemStack> drops = event.getDrops().iterator();
        while (drops.hasNext()) {
            ItemStack item = drops.next();
            if (RelicItemService.isRelic(item)) {
                drops.remove();
                event.getItemsToKeep().add(item);
            }
        }
    }

    /**
     * With no container open, the top inventory is the player's own crafting grid.
     */
    private static boolean isContainer(Inventory top) {
        return top.getType() != InventoryType.CRAFTING;
    }
}
