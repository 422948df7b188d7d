/*
 * Bundles the player, equipped relic type, tier and trigger given to each handler.
 */
package left.relicsmp.ability;

import left.relicsmp.relic.RelicType;
import left.relicsmp.relic.Tier;

import org.bukkit.entity.Player;

public record AbilityContext(Player player, RelicType relicType, Tier tier, AbilityTrigger trigger) {
}
