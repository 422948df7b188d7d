/*
 * Tracks per-player, per-ability cooldowns as wall-clock expiry times in milliseconds, with tick
 * durations converted at 50 ms per tick. Expired entries are removed lazily when isReady sees
 * them, and a player's inner map is dropped once it empties.
 */
package left.relicsmp.ability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public final class CooldownManager {
    public static final long MILLIS_PER_TICK = 50L;
    private final Map<UUID, Map<String, Long>> expirations = new HashMap<>();

    /**
     * A missing or past expiry means the ability is ready. Such an entry is pruned here, whereas
     * remainingTicks only reads.
     */
    public boolean isReady(Player player, String abilityId) {
        Map<String, Long> playerCooldowns = expirations.get(player.getUniqueId());
        if (playerCooldowns == null) {
            return true;
        }

        Long expiry = playerCooldowns.get(abilityId);
        if (expiry == null || expiry <= System.currentTimeMillis()) {
            playerCooldowns.remove(abilityId);
            if (playerCooldowns.isEmpty()) {
                expirations.remove(player.getUniqueId());
            }
            return true;
        }
        return false;
    }

    public long remainingTicks(Player player, String abilityId) {
        Map<String, Long> playerCooldowns = expirations.get(player.getUniqueId());
        if (playerCooldowns == null) {
            return 0L;
        }

        Long expiry = playerCooldowns.get(abilityId);
        if (expiry == null) {
            return 0L;
        }

        long remaining = expiry - System.currentTimeMillis();
        if (remaining <= 0L) {
            return 0L;
        }
        // The result rounds up so a partly elapsed tick still counts: 120 ms left gives (120 + 49)
        // / 50 = 3 ticks, and 1 ms left gives 1 tick.
        return (remaining + MILLIS_PER_TICK - 1L) / MILLIS_PER_TICK;
    }

    /**
     * A zero or negative duration records nothing. Otherwise any existing cooldown for the same
     * ability is overwritten, not extended.
     */
    public void start(Player player, String abilityId, long cooldownTicks) {
        if (cooldownTicks <= 0L) {
            return;
        }

        expirations.computeIfAbsent(player.getUniqueId(), ignored -> new HashMap<>())
                .put(abilityId, System.currentTimeMillis() + cooldownTicks * MILLIS_PER_TICK);
    }

    public void clear(Player player) {
        expirations.remove(player.getUniqueId());
    }
}
