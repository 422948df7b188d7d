/*
 * The relic type and tier assigned to a player; the compact constructor rejects a null for either.
 */
package left.relicsmp.player;

import java.util.Objects;

import left.relicsmp.relic.RelicType;
import left.relicsmp.relic.Tier;

public record PlayerRelicData(RelicType relicType, Tier tier) {
    public PlayerRelicData {
        Objects.requireNonNull(relicType, "relicType");
        Objects.requireNonNull(tier, "tier");
    }
}
