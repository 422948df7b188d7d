/*
 * Shows a chest menu of online players' heads and hands the player the viewer clicks to a
 * callback. Opening a menu records the inventory, a slot-to-UUID map and the callback under the
 * viewer's UUID. The click handler only acts when that recorded inventory is the top one in view.
 * A successful pick removes the record before closing the menu and running the callback. Leaving
 * the server also discards the viewer's record.
 */
package left.relicsmp.ability;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlayerSelectionMenu implements Listener {
    private final Map<UUID, OpenMenu> openMenus = new HashMap<>();

    public PlayerSelectionMenu(JavaPlugin plugin) {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * This overload uses a filter that accepts every player.
     */
    public boolean open(Player viewer, String title, boolean includeSelf, Consumer<Player> onSelect) {
        return open(viewer, title, includeSelf, ignored -> true, onSelect);
    }

    /**
     * Returns false without opening anything when no online player passes the self check and the
     * filter.
     */
    public boolean open(Player viewer, String title, boolean includeSelf, Predicate<Player> filter, Consumer<Player> onSelect) {
        List<? extends Player> targets = Bukkit.getOnlinePlayers().stream()
                .filter(target -> includeSelf || !target.equals(viewer))
                .filter(filter)
                .toList();
        if (targets.isEmpty()) return false;

        // Rounds the target count up to whole rows of 9, clamped to 9 through 54 slots. For
        // example, 10 targets give (10 + 8) / 9 * 9 = 18 slots, and 60 targets give 54, so only
        // the first 54 players are shown.
        int size = Math.min(54, Math.max(9, ((targets.size() + 8) / 9) * 9));
        Inventory inventory = Bukkit.createInventory(null, size, Component.text(title));
        Map<Integer, UUID> slots = new HashMap<>();
        for (int index = 0; index < targets.size() && index < size; index++) {
            Player target = targets.get(index);
            ItemStack item = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) item.getItemMeta();
            meta.setOwningPlayer(target);
            meta.displayName(Component.text(target.getName(), NamedTextColor.WHITE));
            item.setItemMeta(meta);
            inventory.setItem(index, item);
            slots.put(index, target.getUniqueId());
        }

        // This replaces any earlier record for the viewer, so only the most recently opened menu
        // responds.
        openMenus.put(viewer.getUniqueId(), new OpenMenu(inventory, slots, onSelect));
        viewer.openInventory(inventory);
        return true;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        OpenMenu menu = openMenus.get(player.getUniqueId());
        // The top-inventory comparison keeps a record left over from a menu closed without a pick
        // from affecting other inventories the player opens later.
        if (menu == null || !event.getView().getTopInventory().equals(menu.inventory)) return;
        // The click is cancelled before checking which inventory was clicked, so clicks in the
        // player's own inventory, such as shift-clicks, cannot move items into the menu either.
        event.setCancelled(true);
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(menu.inventory)) return;
        UUID targetId = menu.targetsBySlot.get(event.getSlot());
        Player target = targetId == null ? null : Bukkit.getPlayer(targetId);
        // An empty slot or a player who has since gone offline leaves the menu open and its record
        // in place.
        if (target == null) return;
        // The record is removed before the callback runs, so a callback that opens another menu
        // keeps its new record.
        openMenus.remove(player.getUniqueId());
        player.closeInventory();
        menu.onSelect.accept(target);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        openMenus.remove(event.getPlayer().getUniqueId());
    }

    private record OpenMenu(Inventory inventory, Map<Integer, UUID> targetsBySlot, Consumer<Player> onSelect) {}
}
