/*
 * Finds the relic in a player's off hand that the player may use: it must read as relic data, be
 * of a playable type, and be either unowned or owned by that player.
 */
package left.relicsmp.relic;

import java.util.Optional;

import left.relicsmp.item.RelicItemData;

import org.bukkit.entity.Player;

public final class OffhandRelicService {
    public Optional<RelicItemData> getEquippedRelic(Player player) {
        return RelicItemData.read(player.getInventory().getItemInOffHand())
                .filter(data -> data.relicType().isPlayable())
                .filter(data -> data.ownerId() == null || data.ownerId().equals(player.getUniqueId()));
    }

    public boolean hasUsableRelic(Player player) {
        return getEquippedRelic(player).isPresent();
    }
}
