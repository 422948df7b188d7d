/*
 * Enforces combat limits read from the plugin config. It caps the levels of the density, breach
 * and wind burst enchantments, gives mace hits a per-player cooldown, removes netherite armor from
 * crafting and smithing results unless allowed, and limits how many golden apples a player may
 * carry. Enchantment caps are applied when enchanting, in the anvil preview, on each mace attack
 * and in inventory sweeps; the apple limit is applied on pickup and in the same sweeps. Sweeps run
 * once a second from the timer started in the constructor, and one tick after a join, click or
 * drag. Limits are reread on every use, and a negative enchantment or apple limit turns that rule
 * off.
 */
package left.relicsmp.combat;

import io.papermc.paper.event.player.PrePlayerAttackEntityEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import left.relicsmp.ability.CooldownManager;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

public final class CombatRulesListener implements Listener {

    private final JavaPlugin plugin;
    /**
     * Absolute expiry time in wall-clock milliseconds for each player's mace cooldown; a missing
     * entry reads as 0, meaning the mace is ready.
     */
    private final Map<UUID, Long> maceCooldowns = new HashMap<>();
    /**
     * Players who already have an inventory check queued for the next tick, so a burst of clicks
     * in one tick queues a single check.
     */
    private final Set<UUID> scheduledChecks = new HashSet<>();

    public CombatRulesListener(JavaPlugin plugin) {
        this.plugin = plugin;
        // Runs on the main thread every 20 ticks after a 20-tick delay, so it shares both
        // collections with the event handlers without locking.
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            // Drops expired cooldowns so the map does not keep an entry for every player who ever
            // swung a mace.
            maceCooldowns.values().removeIf(expiration -> expiration <= System.currentTimeMillis());
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                enforceInventoryRules(player);
            }
        }, 20L, 20L);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onMaceAttack(PrePlayerAttackEntityEvent event) {
        // Only swings that will really attack start or check the cooldown.
        if (!event.willAttack()) {
            return;
        }
        Player player = event.getPlayer();
        ItemStack weapon = player.getInventory().getItemInMainHand();
        if (weapon.getType() != Material.MACE) {
            return;
        }
        // Clamped before the cooldown check, so even a blocked hit leaves the held mace within the
        // configured caps.
        clampCombatEnchantments(weapon);

        long now = System.currentTimeMillis();
        if (maceCooldowns.getOrDefault(player.getUniqueId(), 0L) > now) {
            event.setCancelled(true);
            return;
        }

        // Seconds from config converted to ticks: the default 5.0 gives 100 ticks, 0.33 gives
        // round(6.6) = 7, and a negative value becomes 0.
        long ticks = Math.max(0L, Math.round(plugin.getConfig()
                .getDouble("combat.mace-cooldown-seconds", 5.0) * 20.0));
        // A zero cooldown turns the rule off, so nothing is stored and no client cooldown is
        // shown.
        if (ticks <= 0L) {
            return;
        }

        maceCooldowns.put(player.getUniqueId(), now + ticks * CooldownManager.MILLIS_PER_TICK);
        // Also sets the mace's item cooldown for the client display; the min with
        // Integer.MAX_VALUE keeps toIntExact from throwing on huge configured values.
        player.setCooldown(Material.MACE, Math.toIntExact(Math.min(Integer.MAX_VALUE, ticks)));
    }

    @EventHandler(ignoreCancelled = true)
    public void onEnchant(EnchantItemEvent event) {
        // Edits the pending enchantment map before it is applied, so a table enchant never lands
        // above a cap; a cap of 0 drops that enchantment from the roll.
        clampEnchantment(event.getEnchantsToAdd(), Enchantment.DENSITY, maxDensityLevel());
        clampEnchantment(event.getEnchantsToAdd(), Enchantment.BREACH, maxBreachLevel());
        clampEnchantment(event.getEnchantsToAdd(), Enchantment.WIND_BURST, maxWindBurstLevel());
    }

    @EventHandler
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        ItemStack result = event.getResult();
        if (result == null) {
            return;
        }
        // Works on a copy so the preview is replaced only when a cap actually changed it.
        ItemStack clamped = result.clone();
        if (clampCombatEnchantments(clamped)) {
            event.setResult(clamped);
        }
    }

    @EventHandler
    public void onPrepareSmithing(PrepareSmithingEvent event) {
        // Netherite armor stays blocked unless this flag is set; it defaults to false.
        if (plugin.getConfig().getBoolean("combat.netherite-armor-craftable", false)) {
            return;
        }
        if (isNetheriteArmor(event.getResult())) {
            event.setResult(null);
        }
    }

    @EventHandler
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        if (plugin.getConfig().getBoolean("combat.netherite-armor-craftable", false)) {
            return;
        }
        if (isNetheriteArmor(event.getInventory().getResult())) {
            event.getInventory().setResult(null);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onApplePickup(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        Item groundItem = event.getItem();
        ItemStack item = groundItem.getItemStack();
        int max = maxGoldenApples();
        if (max < 0 || !isLimitedApple(item.getType())) {
            return;
        }

        // Room left under the cap: with a limit of 16 and 10 apples already held, allowed is 6.
        int allowed = Math.max(0, max - countGoldenApples(player.getInventory()));
        if (item.getAmount() <= allowed) {
            return;
        }

        // Pick up only as many apples as the limit allows; the rest stays on the ground.
        event.setCancelled(true);
        // With no room left, nothing is taken and the ground stack stays whole.
        if (allowed <= 0) {
            return;
        }

        // Example: a ground stack of 10 with allowed 6 offers 6; addItem returns what did not fit,
        // so if only 4 fit, consumed is 4 and the ground stack drops to 6.
        ItemStack received = item.clone();
        received.setAmount(Math.min(allowed, item.getAmount()));
        int requested = received.getAmount();
        int leftover = player.getInventory().addItem(received).values().stream()
                .mapToInt(ItemStack::getAmount)
                .sum();
        int consumed = requested - leftover;
        // Nothing fit in the inventory, so the ground item is left as it was.
        if (consumed <= 0) {
            return;
        }

        int remaining = item.getAmount() - consumed;
        if (remaining <= 0) {
            groundItem.remove();
        } else {
            item.setAmount(remaining);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        scheduleCheck(event.getPlayer());
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player player) {
            scheduleCheck(player);
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getWhoClicked() instanceof Player player) {
            scheduleCheck(player);
        }
    }

    /**
     * Defers the check one tick so it sees the inventory after the click or drag is applied; the
     * set makes repeat calls in that tick do nothing.
     */
    private void scheduleCheck(Player player) {
        UUID playerId = player.getUniqueId();
        if (!scheduledChecks.add(playerId)) {
            return;
        }
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            // Cleared before enforcing, so any later event can queue a fresh check.
            scheduledChecks.remove(playerId);
            // The player may have left during the one-tick wait.
            if (player.isOnline()) {
                enforceInventoryRules(player);
            }
        });
    }

    /**
     * Two passes: the first clamps enchantments on every slot, then the second walks slots in
     * index order, keeping apples up to the cap and dropping the rest at the player's position.
     */
    private void enforceInventoryRules(Player player) {
        PlayerInventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null) {
                clampCombatEnchantments(item);
            }
        }

        int max = maxGoldenApples();
        if (max < 0) {
            return;
        }

        int kept = 0;
        List<ItemStack> overflow = new ArrayList<>();
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item == null || !isLimitedApple(item.getType())) {
                continue;
            }
            // Example: with a limit of 16 and two stacks of 10, the first keeps 10 and the second
            // keeps 6 and drops 4; any later apple slot is emptied and dropped whole.
            int allowed = Math.max(0, max - kept);
            int retained = Math.min(allowed, item.getAmount());
            int excess = item.getAmount() - retained;
            if (retained <= 0) {
                inventory.setItem(i, null);
            } else if (retained < item.getAmount()) {
                item.setAmount(retained);
            }
            kept += retained;
            if (excess > 0) {
                // The copy keeps the stack's item data with the excess count; drops are collected
                // and spawned after the loop ends.
                ItemStack dropped = item.clone();
                dropped.setAmount(excess);
                overflow.add(dropped);
            }
        }

        for (ItemStack item : overflow) {
            player.getWorld().dropItemNaturally(player.getLocation(), item);
        }
    }

    /**
     * Uses |= rather than || so all three clamps run, and reports whether any of them changed the
     * item.
     */
    private boolean clampCombatEnchantments(ItemStack item) {
        boolean changed = clampEnchantment(item, Enchantment.DENSITY, maxDensityLevel());
        changed |= clampEnchantment(item, Enchantment.BREACH, maxBreachLevel());
        changed |= clampEnchantment(item, Enchantment.WIND_BURST, maxWindBurstLevel());
        return changed;
    }

    /**
     * Lowers an over-cap level to exactly the cap by removing and re-adding it, unsafely so a cap
     * above the vanilla maximum still applies. A cap of 0 leaves the enchantment removed, and a
     * negative cap or a level at or below the cap leaves the item untouched; breach 4 with a cap
     * of 2 becomes breach 2.
     */
    private static boolean clampEnchantment(ItemStack item, Enchantment enchantment, int maxLevel) {
        int current = item.getEnchantmentLevel(enchantment);
        if (maxLevel >= 0 && current > maxLevel) {
            item.removeEnchantment(enchantment);
            if (maxLevel > 0) {
                item.addUnsafeEnchantment(enchantment, maxLevel);
            }
            return true;
        }
        return false;
    }

    /**
     * Map form for pending enchantments: a negative cap skips, zero deletes the key, and a
     * positive cap lowers a level already present without adding a missing one.
     */
    private static void clampEnchantment(Map<Enchantment, Integer> enchantments,
                                         Enchantment enchantment,
                                         int maxLevel) {
        if (maxLevel < 0) {
            return;
        }
        if (maxLevel == 0) {
            enchantments.remove(enchantment);
        } else {
            enchantments.computeIfPresent(enchantment, (ignored, level) -> Math.min(level, maxLevel));
        }
    }

    /**
     * Defaults: density capped at 3, breach and wind burst at 0, which removes them, and golden
     * apples at 16.
     */
    private int maxDensityLevel() {
        return plugin.getConfig().getInt("combat.max-density-level", 3);
    }

    private int maxBreachLevel() {
        return plugin.getConfig().getInt("combat.max-breach-level", 0);
    }

    private int maxWindBurstLevel() {
        return plugin.getConfig().getInt("combat.max-wind-burst-level", 0);
    }

    private int maxGoldenApples() {
        return plugin.getConfig().getInt("combat.max-golden-apples", 16);
    }

    /**
     * Sums counts over every slot the inventory reports, using the same apple rule as the limit.
     */
    private int countGoldenApples(PlayerInventory inventory) {
        int count = 0;
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null && isLimitedApple(item.getType())) {
                count += item.getAmount();
            }
        }
        return count;
    }

    /**
     * Enchanted golden apples count only when combat.count-enchanted-golden-apples is true; it
     * defaults to false.
     */
    private boolean isLimitedApple(Material material) {
        return material == Material.GOLDEN_APPLE
                || (material == Material.ENCHANTED_GOLDEN_APPLE
                && plugin.getConfig().getBoolean("combat.count-enchanted-golden-apples", false));
    }

    /**
     * A null result counts as not netherite armor, so an empty preview is left alone.
     */
    private static boolean isNetheriteArmor(ItemStack item) {
        if (item == null) {
            return false;
        }
        return switch (item.getType()) {
            case NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS, NETHERITE_BOOTS -> true;
            default -> false;
        };
    }
}
