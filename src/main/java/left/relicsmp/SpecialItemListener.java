/*
 * Turns right-clicks with special utility items into relic changes: a relic changer starts a
 * reroll, and the two upgraders raise the off-hand relic's tier by one step. Each use checks the
 * player's stored relic data against the relic item held in the off hand. The special item is
 * consumed only after the action succeeds.
 */
package left.relicsmp;

import left.relicsmp.item.RelicItemData;
import left.relicsmp.item.RelicItemService;
import left.relicsmp.item.SpecialItemType;
import left.relicsmp.item.UtilityItemService;
import left.relicsmp.player.PlayerRelicData;
import left.relicsmp.player.PlayerRelicDataManager;
import left.relicsmp.relic.RelicSelectionService;
import left.relicsmp.relic.Tier;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class SpecialItemListener implements Listener {

    private final RelicSelectionService selectionService;
    private final PlayerRelicDataManager playerRelicDataManager;

    public SpecialItemListener(RelicSelectionService selectionService, PlayerRelicDataManager playerRelicDataManager) {
        this.selectionService = selectionService;
        this.playerRelicDataManager = playerRelicDataManager;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInteract(PlayerInteractEvent event) {
        // Only right-clicks count; left-clicks and physical interactions leave the event
        // untouched.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        // Bukkit fires one interact event per hand. An off-hand event is dropped whenever the main
        // hand holds something, so a special item in the off hand works only with an empty main
        // hand.
        if (isSecondaryDuplicate(event)) {
            return;
        }

        SpecialItemType itemType = UtilityItemService.getType(event.getItem()).orElse(null);
        if (itemType == null) {
            return;
        }
        // The vanilla interaction is cancelled for any recognized special item, even when the
        // checks below then reject the use and nothing is consumed.
        event.setCancelled(true);
        Player player = event.getPlayer();
        switch (itemType) {
            case RELIC_CHANGER -> useRelicChanger(player, event.getHand());
            // Alpha upgrades tier ONE to TWO and beta upgrades TWO to THREE, so getting from ONE
            // to THREE takes both items in that order.
            case ALPHA_UPGRADER -> useUpgrader(player, event.getHand(), Tier.ONE, Tier.TWO);
            case BETA_UPGRADER -> useUpgrader(player, event.getHand(), Tier.TWO, Tier.THREE);
        }
    }

    private void useRelicChanger(Player player, EquipmentSlot hand) {
        PlayerRelicData currentData = playerRelicDataManager.get(player).orElse(null);
        RelicItemData currentItem = RelicItemData.read(player.getInventory().getItemInOffHand()).orElse(null);
        // A relic with no recorded owner may be used by anyone, and one with an owner only by that
        // player. Both the stored relic and the held relic must be playable.
        if (currentData == null || currentItem == null
                || !currentData.relicType().isPlayable()
                || !currentItem.relicType().isPlayable()
                || currentItem.ownerId() != null && !currentItem.ownerId().equals(player.getUniqueId())) {
            return;
        }
        if (selectionService.startReroll(player)) {
            consume(player, hand);
        }
    }

    private void useUpgrader(Player player, EquipmentSlot hand, Tier requiredTier, Tier upgradedTier) {
        PlayerRelicData currentData = playerRelicDataManager.get(player).orElse(null);
        RelicItemData currentItem = RelicItemData.read(player.getInventory().getItemInOffHand()).orElse(null);
        if (currentData == null || currentItem == null
                || !currentData.relicType().isPlayable()
                || !currentItem.relicType().isPlayable()
                || currentItem.relicType() != currentData.relicType()
                || currentItem.ownerId() != null && !currentItem.ownerId().equals(player.getUniqueId())) {
            return;
        }
        // The stored tier and the item's tier must both equal the required tier, so a beta
        // upgrader used on a tier ONE relic does nothing.
        if (currentData.tier() != requiredTier || currentItem.tier() != requiredTier) {
            return;
        }

        // The item is retagged and the stored data updated before the upgrader is consumed, so the
        // off-hand relic and the saved record show the same tier.
        ItemStack relic = player.getInventory().getItemInOffHand();
        RelicItemService.updateTier(relic, upgradedTier);
        player.getInventory().setItemInOffHand(relic);
        playerRelicDataManager.set(player, currentData.relicType(), upgradedTier);
        consume(player, hand);
    }

    /**
     * Removes one item from the hand that was used: a stack of 3 drops to 2, while the last item
     * clears the slot.
     */
    private static void consume(Player player, EquipmentSlot hand) {
        ItemStack item = hand == EquipmentSlot.OFF_HAND
                ? player.getInventory().getItemInOffHand()
                : player.getInventory().getItemInMainHand();
        if (item.getAmount() <= 1) {
            if (hand == EquipmentSlot.OFF_HAND) {
                player.getInventory().setItemInOffHand(null);
            } else {
                player.getInventory().setItemInMainHand(null);
            }
            return;
        }
        item.setAmount(item.getAmount() - 1);
    }

    private static boolean isSecondaryDuplicate(PlayerInteractEvent event) {
        PlayerInventory inventory = event.getPlayer().getInventory();
        EquipmentSlot slot = event.getHand();
        if (slot == EquipmentSlot.OFF_HAND) {
            return !inventory.getItemInMainHand().getType().isAir();
        }
        return false;
    }
}
