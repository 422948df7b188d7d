package left.relicsmp.ability;

import java.util.Comparator;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Targeting along the caster's look ray. The ray starts at the eyes and is probed every 0.35
 * blocks; the first probe inside a non-passable block ends it.
 */
public final class AbilitySupport {
    private static final double STEP = 0.35;
    /** How close the ray must pass to an entity's bounding box. */
    private static final double HIT_RADIUS = 0.5;

    private AbilitySupport() {
    }

    /**
     * The first living entity other than the caster that the ray passes close to, or null.
     */
    public static LivingEntity findLookTarget(Player player, double range) {
        return findLook(player, range, LivingEntity.class);
    }

    /**
     * The first other player that the ray passes close to, or null.
     */
    public static Player findLookPlayer(Player player, double range) {
        return findLook(player, range, Player.class);
    }

    /**
     * The nearest other player in the same world within range, or null.
     */
    public static Player findNearestPlayer(Player player, double range) {
        Location origin = player.getLocation();
        double rangeSquared = range * range;
        return player.getWorld().getPlayers().stream()
                .filter(other -> !other.equals(player))
                .filter(other -> other.getLocation().distanceSquared(origin) <= rangeSquared)
                .min(Comparator.comparingDouble(other -> other.getLocation().distanceSquared(origin)))
                .orElse(null);
    }

    /**
     * The last clear probe before the ray meets a non-passable block, else the point at full
     * range. Never null; the location carries the caster's world.
     */
    public static Location findTargetLocation(Player player, double range) {
        Location eye = player.getEyeLocation();
        Vector direction = eye.getDirection().normalize();
        Location last = eye.clone();
        for (double distance = STEP; distance <= range; distance += STEP) {
            Location sample = eye.clone().add(direction.clone().multiply(distance));
            if (!sample.getBlock().isPassable()) {
                return last;
            }
            last = sample;
        }
        return eye.clone().add(direction.clone().multiply(range));
    }

    /**
     * True when the entity is in the center's world and within radius of it.
     */
    public static boolean isInside(Location center, Entity entity, double radius) {
        return center.getWorld() != null && center.getWorld().equals(entity.getWorld())
                && entity.getLocation().distanceSquared(center) <= radius * radius;
    }

    /**
     * At each probe the nearest matching entity within HIT_RADIUS wins, so nearer probes win
     * over farther ones.
     */
    private static <T extends LivingEntity> T findLook(Player player, double range, Class<T> type) {
        Location eye = player.getEyeLocation();
        Vector direction = eye.getDirection().normalize();
        for (double distance = STEP; distance <= range; distance += STEP) {
            Location sample = eye.clone().add(direction.clone().multiply(distance));
            if (!sample.getBlock().isPassable()) {
                return null;
            }
            T target = sample.getWorld().getNearbyLivingEntities(sample, HIT_RADIUS).stream()
                    .filter(entity -> !entity.equals(player) && type.isInstance(entity))
                    .map(type::cast)
                    .min(Comparator.comparingDouble(entity -> entity.getLocation().distanceSquared(sample)))
                    .orElse(null);
            if (target != null) {
                return target;
            }
        }
        return null;
    }
}
