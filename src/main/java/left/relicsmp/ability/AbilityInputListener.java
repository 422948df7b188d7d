/*
 * Turns vanilla clicks and the swap-hands key into ability triggers and passes each one to
 * AbilityManager.trigger, but only for players who have vanilla inputs enabled. Clicks are read at
 * HIGHEST priority. Swap-hands is read at LOWEST priority, and cancelled swap events are skipped.
 * Both handlers leave items recognised by UtilityItemService alone, and both cancel the event only
 * when the manager reports the input as handled.
 */
package left.relicsmp.ability;

import left.relicsmp.item.UtilityItemService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;

public final class AbilityInputListener implements Listener {

    private final AbilityManager abilityManager;
    private final AbilityInputModeService inputModeService;

    public AbilityInputListener(AbilityManager abilityManager, AbilityInputModeService inputModeService) {
        this.abilityManager = abilityManager;
        this.inputModeService = inputModeService;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInteract(PlayerInteractEvent event) {
        if (!inputModeService.usesVanillaInputs(event.getPlayer())) {
            return;
        }
        // Right-clicking a block never becomes an ability, so normal block interaction proceeds.
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        if (event.getAction() != Action.RIGHT_CLICK_AIR
                && event.getAction() != Action.LEFT_CLICK_AIR
                && event.getAction() != Action.LEFT_CLICK_BLOCK) {
            return;
        }
        // An interaction reported for the off hand is ignored unless the main hand is empty.
        if (event.getHand() == EquipmentSlot.OFF_HAND
                && !event.getPlayer().getInventory().getItemInMainHand().getType().isAir()) {
            return;
        }

        if (UtilityItemService.getType(event.getItem()).isPresent()) {
            return;
        }

        // A plain left click maps to no trigger; only a sneaking left click binds to
        // SNEAK_LEFT_CLICK.
        AbilityTrigger trigger = switch (event.getAction()) {
            case RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK ->
                    event.getPlayer().isSneaking() ? AbilityTrigger.SNEAK_RIGHT_CLICK : AbilityTrigger.RIGHT_CLICK;
            case LEFT_CLICK_AIR, LEFT_CLICK_BLOCK ->
                    event.getPlayer().isSneaking() ? AbilityTrigger.SNEAK_LEFT_CLICK : null;
            default -> null;
        };
        if (trigger == null) {
            return;
        }

        // Only consume the input when a relic ability actually fires.
        if (abilityManager.trigger(event.getPlayer(), trigger)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        if (!inputModeService.usesVanillaInputs(event.getPlayer())) {
            return;
        }
        if (UtilityItemService.getType(event.getMainHandItem()).isPresent()
                || UtilityItemService.getType(event.getOffHandItem()).isPresent()) {
            return;
        }

        // Cancelling the swap keeps both hands' items in place whenever the manager reports the
        // key as handled.
        if (abilityManager.trigger(event.getPlayer(), AbilityTrigger.SWAP_HANDS)) {
            event.setCancelled(true);
        }
    }
}
