/*
 * Describes one registerable ability: the relic type and trigger slot it answers to, the lowest
 * tier allowed to use it, and its cooldown in ticks.
 */
package left.relicsmp.ability;

import java.util.Objects;

import left.relicsmp.relic.RelicType;
import left.relicsmp.relic.Tier;

public record AbilityDefinition(
        String id,
        RelicType relicType,
        Tier minimumTier,
        AbilityTrigger trigger,
        long cooldownTicks
) {

    /**
     * Rejects null components, a blank id and a negative cooldown when the record is built.
     */
    public AbilityDefinition {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(relicType, "relicType");
        Objects.requireNonNull(minimumTier, "minimumTier");
        Objects.requireNonNull(trigger, "trigger");
        if (id.isBlank()) {
            throw new IllegalArgumentException("Ability id must not be blank.");
        }
        if (cooldownTicks < 0L) {
            throw new IllegalArgumentException("Cooldown must not be negative.");
        }
    }
}
