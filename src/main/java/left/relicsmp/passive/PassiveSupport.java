/*
 * Helpers for passive relic effects: checking the off-hand relic, finding who dealt damage, and
 * horizontal direction math.
 */
package left.relicsmp.passive;

import left.relicsmp.item.RelicItemData;
import left.relicsmp.relic.RelicType;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.util.Vector;

public final class PassiveSupport {
    private PassiveSupport() {
    }

    /**
     * Only the off-hand slot counts. The relic must be a playable type, match the requested type,
     * reach minimumTier, and be either unowned or owned by this player.
     */
    public static boolean hasRelic(Player player, RelicType relicType, int minimumTier) {
        if (!relicType.isPlayable()) {
            return false;
        }
        return RelicItemData.read(player.getInventory().getItemInOffHand())
                .filter(data -> data.relicType() == relicType && data.tier().level() >= minimumTier)
                .map(data -> data.ownerId() == null || data.ownerId().equals(player.getUniqueId()))
                .orElse(false);
    }

    public static LivingEntity livingAttacker(Entity damager) {
        if (damager instanceof LivingEntity livingEntity) {
            return livingEntity;
        }
        // An arrow fired by a skeleton resolves to the skeleton, and a projectile from a
        // non-living source gives null.
        if (damager instanceof Projectile projectile && projectile.getShooter() instanceof LivingEntity livingEntity) {
            return livingEntity;
        }
        return null;
    }

    public static boolean isBehind(Player defender, Entity attacker) {
        Vector facing = defender.getEyeLocation().getDirection().setY(0);
        Vector towardAttacker = attacker.getLocation().toVector().subtract(defender.getLocation().toVector()).setY(0);
        // Both vectors are flattened to the ground plane, and near-zero lengths fail. The -0.35
        // cutoff counts an attacker directly behind (dot -1) but not one straight to the side (dot
        // 0).
        return facing.lengthSquared() > 0.001 && towardAttacker.lengthSquared() > 0.001
                && facing.normalize().dot(towardAttacker.normalize()) <= -0.35;
    }

    /**
     * Returns a new vector; for example, (2, 1, 4) with multiplier 0.5 becomes (1, 1, 2).
     */
    public static Vector scaleHorizontal(Vector velocity, double multiplier) {
        return new Vector(velocity.getX() * multiplier, velocity.getY(), velocity.getZ() * multiplier);
    }
}
