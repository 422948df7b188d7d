/*
 * Runs the blue relic's water powers: four cast abilities plus passive buffs for players holding
 * the relic. The constructor registers the abilities and their HUD timers with the AbilityManager,
 * registers this listener, and starts a task that calls tickWaterPowers every server tick. Each
 * cast stores timed state: surges keyed by caster, prisons keyed by the trapped entity, and
 * maelstroms in a list. The tick loop then reapplies velocity, damage and particles until that
 * state expires, its owner goes offline or loses the needed relic tier. Quit, death and shutdown
 * drop the state a player owns or is caught in.
 */
package left.relicsmp.ability.blue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import left.relicsmp.ability.AbilityDefinition;
import left.relicsmp.ability.AbilityManager;
import left.relicsmp.ability.AbilitySupport;
import left.relicsmp.ability.AbilityTrigger;
import left.relicsmp.ability.AbilityVfx;
import left.relicsmp.ability.CooldownManager;
import left.relicsmp.config.BalanceConfig;
import left.relicsmp.i18n.TranslationService;
import left.relicsmp.passive.PassiveSupport;
import left.relicsmp.relic.RelicType;
import left.relicsmp.relic.Tier;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public final class BlueModule implements Listener {
    private final JavaPlugin plugin;
    private final BalanceConfig balance;
    /**
     * Adds a flat 0.60 by default to WATER_MOVEMENT_EFFICIENCY while a player is waterborne.
     */
    private final AttributeModifier waterMovementModifier;
    private final AttributeModifier waterMiningModifier;
    /**
     * Players who currently carry both waterborne modifiers. The per-tick loop checks this set so
     * it touches attributes only when a player gains or loses the relic, not on every tick.
     */
    private final Set<UUID> waterbornePlayers = new HashSet<>();
    /**
     * Wall-clock millis before which the living-current heal may not fire again. A missing entry
     * counts as 0, so the first heal in water is immediate.
     */
    private final Map<UUID, Long> nextCurrentHeal = new HashMap<>();
    private final Map<UUID, SurgeState> surges = new HashMap<>();
    /**
     * Keyed by the trapped entity, so a second prison on the same target replaces the first, even
     * when a different player casts it.
     */
    private final Map<UUID, PrisonState> prisons = new HashMap<>();
    /**
     * A list rather than a map, so one player can own several storms at once.
     */
    private final List<MaelstromState> maelstroms = new ArrayList<>();

    public BlueModule(JavaPlugin plugin, AbilityManager abilityManager) {
        this.plugin = plugin;
        this.balance = new BalanceConfig(plugin);
        this.waterMovementModifier = new AttributeModifier(
                new NamespacedKey(plugin, "waterborne_movement"),
                balance.number("blue.passives.waterborne.movement-efficiency", 0.60D),
                AttributeModifier.Operation.ADD_NUMBER
        );
        // Clamped to at least 1 so the scalar bonus is never negative. The default 5.0 becomes an
        // ADD_SCALAR of 4.0, which adds four times the base value, giving five times base when no
        // other modifier applies.
        double miningMultiplier = Math.max(1.0D, balance.number("blue.passives.waterborne.mining-speed-multiplier", 5.0D));
        this.waterMiningModifier = new AttributeModifier(
                new NamespacedKey(plugin, "waterborne_mining"),
                miningMultiplier - 1.0D,
                AttributeModifier.Operation.ADD_SCALAR
        );

        // Each handler returns false only when it finds nothing to aim at, and true otherwise.
        abilityManager.register(
                new AbilityDefinition("water_whip", RelicType.BLUE, Tier.ONE, AbilityTrigger.RIGHT_CLICK,
                        balance.ticks("blue.abilities.water-whip.cooldown-seconds", 10.0D)),
                context -> waterWhip(context.player())
        );
        abilityManager.register(
                new AbilityDefinition("riptide_surge", RelicType.BLUE, Tier.TWO, AbilityTrigger.SNEAK_RIGHT_CLICK,
                        balance.ticks("blue.abilities.riptide-surge.cooldown-seconds", 22.0D)),
                context -> riptideSurge(context.player())
        );
        abilityManager.register(
                new AbilityDefinition("tidal_prison", RelicType.BLUE, Tier.THREE, AbilityTrigger.SNEAK_LEFT_CLICK,
                        balance.ticks("blue.abilities.tidal-prison.cooldown-seconds", 40.0D)),
                context -> tidalPrison(context.player())
        );
        abilityManager.register(
                new AbilityDefinition("maelstrom", RelicType.BLUE, Tier.THREE, AbilityTrigger.SWAP_HANDS,
                        balance.ticks("blue.abilities.maelstrom.cooldown-seconds", 75.0D)),
                context -> maelstrom(context.player())
        );

        // Each HUD supplier passes an expiry time to timedStatus. When nothing is active it passes
        // 0, which produces a null status. Prisons and storms report the latest expiry the player
        // owns.
        abilityManager.registerHudStatus("riptide_surge", player -> timedStatus(player,
                surges.containsKey(player.getUniqueId()) ? surges.get(player.getUniqueId()).expiresAt : 0L));
        abilityManager.registerHudStatus("tidal_prison", player -> timedStatus(player, prisons.values().stream()
                .filter(prison -> prison.ownerId.equals(player.getUniqueId()))
                .mapToLong(prison -> prison.expiresAt)
                .max()
                .orElse(0L)));
        abilityManager.registerHudStatus("maelstrom", player -> timedStatus(player, maelstroms.stream()
                .filter(storm -> storm.ownerId.equals(player.getUniqueId()))
                .mapToLong(storm -> storm.expiresAt)
                .max()
                .orElse(0L)));

        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // Delay and period are both one tick, so every tick method runs on the server thread with
        // no synchronization on the shared maps.
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::tickWaterPowers, 1L, 1L);
    }

    private boolean waterWhip(Player player) {
        double range = balance.number("blue.abilities.water-whip.range", 18.0D);
        LivingEntity target = AbilitySupport.findLookTarget(player, range);
        if (target == null) {
            return false;
        }
        AbilityVfx.beam(player.getEyeLocation(), target.getEyeLocation(), AbilityVfx.WATER, AbilityVfx.WATER_ACCENT, 0.24D);
        target.getWorld().spawnParticle(Particle.SPLASH, target.getLocation().add(0.0D, 1.0D, 0.0D), 16, 0.35D, 0.55D, 0.35D, 0.08D);
        target.damage(balance.number("blue.abilities.water-whip.damage", 5.0D), player);
        // Points from the target back to the caster. It is skipped under 0.1 blocks, where
        // normalizing would give an unstable direction. Example: a target 10 blocks east at the
        // same height gets (-10,0,0), normalized and scaled to (-1,0,0), then lifted to
        // (-1,0.25,0).
        Vector pull = player.getLocation().toVector().subtract(target.getLocation().toVector());
        if (pull.lengthSquared() > 0.01D) {
            pull.normalize().multiply(balance.number("blue.abilities.water-whip.pull-strength", 1.0D));
            pull.setY(Math.max(0.25D, pull.getY()));
            target.setVelocity(pull);
        }
        player.getWorld().playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 0.9F, 1.4F);
        return true;
    }

    private boolean riptideSurge(Player player) {
        // The direction is fixed at cast time. tickSurges keeps reapplying it, so turning during
        // the dash does not steer it.
        Vector direction = player.getEyeLocation().getDirection().normalize();
        long expiresAt = System.currentTimeMillis() + balance.millis("blue.abilities.riptide-surge.duration-seconds", 1.0D);
        // The fresh empty hit set lets each entity be struck once per surge. Recasting replaces
        // the previous surge along with its hit list.
        surges.put(player.getUniqueId(), new SurgeState(direction, expiresAt, new HashSet<>()));
        player.setVelocity(direction.clone().multiply(balance.number("blue.abilities.riptide-surge.speed", 1.05D)));
        // Fall distance is cleared here and on every surge tick, so the dash itself never causes
        // fall damage on landing.
        player.setFallDistance(0.0F);
        AbilityVfx.wings(plugin, player, AbilityVfx.WATER, AbilityVfx.WATER_ACCENT);
        player.getWorld().playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1.0F, 1.15F);
        return true;
    }

    private boolean tidalPrison(Player player) {
        double range = balance.number("blue.abilities.tidal-prison.range", 18.0D);
        LivingEntity target = AbilitySupport.findLookTarget(player, range);
        if (target == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        // The center is cloned, so later movement of the target does not drag the anchor along.
        // nextDamageAt starts at now, so the first damage lands on the next tick.
        prisons.put(target.getUniqueId(), new PrisonState(
                player.getUniqueId(),
                target.getUniqueId(),
                target.getLocation().clone(),
                now + balance.millis("blue.abilities.tidal-prison.duration-seconds", 4.0D),
                now
        ));
        AbilityVfx.expandingSigil(plugin, target.getLocation(), AbilityVfx.WATER, AbilityVfx.WATER_ACCENT, 1.6D, 5);
        target.getWorld().playSound(target.getLocation(), Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1.0F, 0.85F);
        return true;
    }

    private boolean maelstrom(Player player) {
        double range = balance.number("blue.abilities.maelstrom.target-range", 24.0D);
        Location center = AbilitySupport.findTargetLocation(player, range);
        long now = System.currentTimeMillis();
        // The duration is taken in ticks so the vortex effect and the storm share one length. The
        // expiry converts those ticks back to millis through CooldownManager.MILLIS_PER_TICK.
        int durationTicks = (int) balance.ticks("blue.abilities.maelstrom.duration-seconds", 6.0D);
        maelstroms.add(new MaelstromState(
                player.getUniqueId(),
                center,
                now + durationTicks * CooldownManager.MILLIS_PER_TICK,
                now
        ));
        AbilityVfx.vortex(plugin, center, AbilityVfx.WATER, AbilityVfx.WATER_ACCENT,
                balance.number("blue.abilities.maelstrom.radius", 7.0D), durationTicks);
        AbilityVfx.expandingSigil(plugin, center, AbilityVfx.WATER_ACCENT, AbilityVfx.WATER,
                balance.number("blue.abilities.maelstrom.radius", 7.0D), 7);
        center.getWorld().playSound(center, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_AMBIENT, 1.2F, 0.75F);
        return true;
    }

    private void tickWaterPowers() {
        // All four passes share one timestamp, so expiry checks within a tick agree with each
        // other.
        long now = System.currentTimeMillis();
        tickWaterborne(now);
        tickSurges(now);
        tickPrisons(now);
        tickMaelstroms(now);
    }

    private void tickWaterborne(long now) {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            // Holding the tier-1 relic is checked every tick. Losing it removes the modifiers and
            // forgets the heal timer.
            if (!PassiveSupport.hasRelic(player, RelicType.BLUE, 1)) {
                removeWaterborne(player);
                nextCurrentHeal.remove(player.getUniqueId());
                continue;
            }
            addWaterborne(player);
            if (!player.isInWater()) {
                continue;
            }
            // Lasts 30 ticks and is refreshed on every tick spent in water, so breathing stays
            // continuous underwater and lapses about 1.5 s after leaving.
            player.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, 30, 0, false, false, false), true);
            if (PassiveSupport.hasRelic(player, RelicType.BLUE, 2) && nextCurrentHeal.getOrDefault(player.getUniqueId(), 0L) <= now && !player.isDead()) {
                double maxHealth = player.getAttribute(Attribute.MAX_HEALTH) == null
                        ? 20.0D
                        : player.getAttribute(Attribute.MAX_HEALTH).getValue();
                if (player.getHealth() < maxHealth) {
                    player.setHealth(Math.min(maxHealth, player.getHealth() + balance.number("blue.passives.living-current.heal-amount", 1.0D)));
                    player.getWorld().spawnParticle(Particle.NAUTILUS, player.getLocation().add(0.0D, 1.0D, 0.0D), 5, 0.35D, 0.5D, 0.35D, 0.04D);
                }
                // The timer resets even when no healing happened at full health, so heals come at
                // most once per interval. Example: at 19.5 of 20 health, a heal of 1 is capped to
                // 20, and the next heal comes 4 s later by default.
                nextCurrentHeal.put(player.getUniqueId(), now + balance.millis("blue.passives.living-current.heal-interval-seconds", 4.0D));
            }
        }
    }

    private void tickSurges(long now) {
        // A copy of the keys is walked, because entries are removed inside the loop.
        for (UUID playerId : Set.copyOf(surges.keySet())) {
            Player player = plugin.getServer().getPlayer(playerId);
            SurgeState state = surges.get(playerId);
            // Uses strict less-than, so the surge still runs on the tick whose time equals
            // expiresAt. Losing tier 2 mid-dash ends it.
            if (player == null || state == null || state.expiresAt < now || player.isDead() || !PassiveSupport.hasRelic(player, RelicType.BLUE, 2)) {
                surges.remove(playerId);
                continue;
            }
            player.setVelocity(state.direction.clone().multiply(balance.number("blue.abilities.riptide-surge.speed", 1.05D)));
            player.setFallDistance(0.0F);
            Location center = player.getLocation().add(0.0D, 0.85D, 0.0D);
            AbilityVfx.ring(center, 0.65D, 0.0D, 7, now * 0.013D, AbilityVfx.WATER_ACCENT, 0.70F);
            center.getWorld().spawnParticle(Particle.SPLASH, center, 4, 0.18D, 0.25D, 0.18D, 0.05D);
            double radius = balance.number("blue.abilities.riptide-surge.hit-radius", 1.35D);
            for (LivingEntity target : player.getWorld().getNearbyLivingEntities(player.getLocation(), radius)) {
                // Set.add returns false for an entity already struck, which keeps each target to
                // one hit per surge.
                if (target.equals(player) || !state.hitTargets.add(target.getUniqueId())) {
                    continue;
                }
                target.damage(balance.number("blue.abilities.riptide-surge.damage", 6.0D), player);
                // The knockback follows the locked dash direction scaled by 1.1, with a fixed
                // upward 0.45 regardless of the target's position.
                Vector push = state.direction.clone().multiply(1.1D).setY(0.45D);
                target.setVelocity(push);
                target.getWorld().spawnParticle(Particle.SPLASH, target.getLocation().add(0.0D, 0.8D, 0.0D), 14, 0.45D, 0.45D, 0.45D, 0.08D);
            }
            Location ahead = player.getLocation().add(state.direction.clone().multiply(0.8D));
            // The solid-block check comes after the hits, so entities touched on the final tick
            // still take damage before the surge stops.
            if (ahead.getBlock().getType().isSolid()) {
                surges.remove(playerId);
            }
        }
    }

    private void tickPrisons(long now) {
        for (UUID targetId : Set.copyOf(prisons.keySet())) {
            PrisonState prison = prisons.get(targetId);
            // Targets may be mobs in any world, so the entity is looked up by UUID across all
            // loaded worlds.
            LivingEntity target = findLivingEntity(targetId);
            Player owner = prison == null ? null : plugin.getServer().getPlayer(prison.ownerId);
            if (prison == null || target == null || target.isDead() || prison.expiresAt < now
                    || owner == null || !PassiveSupport.hasRelic(owner, RelicType.BLUE, 3)) {
                prisons.remove(targetId);
                continue;
            }
            Vector towardCenter = prison.center.toVector().subtract(target.getLocation().toVector());
            // Each tick the target is pulled 24% of the way back toward the anchor. The vertical
            // part gets a 0.035 lift and is clamped to [-0.08, 0.16]. Example: 2 blocks east at
            // anchor height gives (-0.48, 0.035, 0).
            Vector correction = towardCenter.multiply(0.24D);
            correction.setY(Math.max(-0.08D, Math.min(0.16D, correction.getY() + 0.035D)));
            target.setVelocity(correction);
            // Slowness at amplifier 6 lasts only 6 ticks, so it wears off shortly after the prison
            // ends.
            target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 6, 6, false, false, false), true);
            renderWaterSphere(target.getLocation().add(0.0D, 0.95D, 0.0D), now);
            if (prison.nextDamageAt <= now) {
                target.damage(balance.number("blue.abilities.tidal-prison.damage-per-second", 2.0D), owner);
                // Damage is paced by wall clock: with the default of 2, that is 2 damage once per
                // second. The owner is credited as the attacker.
                prison.nextDamageAt = now + 1000L;
            }
        }
    }

    private void tickMaelstroms(long now) {
        // Expired storms and those whose owner is offline are dropped before anything is applied.
        maelstroms.removeIf(storm -> storm.expiresAt < now || plugin.getServer().getPlayer(storm.ownerId) == null);
        // A copy is walked, since a hit that kills a storm owner removes their storms from the list.
        for (MaelstromState storm : new ArrayList<>(maelstroms)) {
            Player owner = plugin.getServer().getPlayer(storm.ownerId);
            // The contains check skips a storm removed earlier in this same pass, for example by
            // clearPlayer.
            if (owner == null || !maelstroms.contains(storm) || !PassiveSupport.hasRelic(owner, RelicType.BLUE, 3)) {
                continue;
            }
            double radius = balance.number("blue.abilities.maelstrom.radius", 7.0D);
            double pullStrength = balance.number("blue.abilities.maelstrom.pull-strength", 0.22D);
            for (LivingEntity target : storm.center.getWorld().getNearbyLivingEntities(storm.center, radius)) {
                if (target.equals(owner)) {
                    continue;
                }
                Vector pull = storm.center.toVector().subtract(target.getLocation().toVector());
                // No pull is applied within 0.2 blocks of the center, which avoids jitter there.
                // Current velocity is damped to 72% before the pull is added, so targets spiral
                // inward instead of snapping.
                if (pull.lengthSquared() > 0.04D) {
                    pull.normalize().multiply(pullStrength);
                    // The vertical pull is a quarter of the normalized Y but never below 0.04, so
                    // targets are always lifted slightly.
                    pull.setY(Math.max(0.04D, pull.getY() * 0.25D));
                    target.setVelocity(target.getVelocity().multiply(0.72D).add(pull));
                }
                // Every target in range takes damage on the same tick. The timer advances only
                // after the loop, which is why that step sits below it.
                if (storm.nextDamageAt <= now) {
                    target.damage(balance.number("blue.abilities.maelstrom.damage-per-second", 2.0D), owner);
                }
            }
            if (storm.nextDamageAt <= now) {
                storm.nextDamageAt = now + 1000L;
            }
            // Bubbles spawn on every fourth tick of the owner's age, which thins the particle
            // load.
            if (owner.getTicksLived() % 4 == 0) {
                storm.center.getWorld().spawnParticle(
                        Particle.BUBBLE_COLUMN_UP,
                        storm.center.clone().add(0.0D, 0.6D, 0.0D),
                        6,
                        radius * 0.35D,
                        0.7D,
                        radius * 0.35D,
                        0.04D
                );
            }
        }
    }

    private void addWaterborne(Player player) {
        // Set.add returns false when the player is already waterborne, so the modifiers are
        // applied only on the first qualifying tick.
        if (!waterbornePlayers.add(player.getUniqueId())) {
            return;
        }
        addModifier(player.getAttribute(Attribute.WATER_MOVEMENT_EFFICIENCY), waterMovementModifier);
        addModifier(player.getAttribute(Attribute.SUBMERGED_MINING_SPEED), waterMiningModifier);
    }

    private void removeWaterborne(Player player) {
        // Does nothing for a player who never received the modifiers, so it is cheap to call on
        // every tick.
        if (!waterbornePlayers.remove(player.getUniqueId())) {
            return;
        }
        removeModifier(player.getAttribute(Attribute.WATER_MOVEMENT_EFFICIENCY), waterMovementModifier);
        removeModifier(player.getAttribute(Attribute.SUBMERGED_MINING_SPEED), waterMiningModifier);
    }

    private static void addModifier(AttributeInstance attribute, AttributeModifier modifier) {
        if (attribute == null) {
            return;
        }
        // Removing before adding replaces any identical modifier already on the attribute instead
        // of adding it twice. A transient modifier is not saved with the player.
        attribute.removeModifier(modifier);
        attribute.addTransientModifier(modifier);
    }

    private static void removeModifier(AttributeInstance attribute, AttributeModifier modifier) {
        if (attribute != null) {
            attribute.removeModifier(modifier);
        }
    }

    /**
     * Returns the first living match across worlds. It returns null when no world holds the UUID
     * or the entity is not living.
     */
    private LivingEntity findLivingEntity(UUID entityId) {
        for (World world : plugin.getServer().getWorlds()) {
            Entity entity = world.getEntity(entityId);
            if (entity instanceof LivingEntity living) {
                return living;
            }
        }
        return null;
    }

    /**
     * Draws three stacked rings at heights -0.65, 0 and 0.65. The middle ring turns the opposite
     * way at a different speed, and the phase is taken from wall-clock time.
     */
    private static void renderWaterSphere(Location center, long now) {
        double phase = now * 0.006D;
        AbilityVfx.ring(center, 1.2D, -0.65D, 10, phase, AbilityVfx.WATER, 0.70F);
        AbilityVfx.ring(center, 1.35D, 0.0D, 12, -phase * 1.2D, AbilityVfx.WATER_ACCENT, 0.75F);
        AbilityVfx.ring(center, 1.0D, 0.65D, 9, phase * 0.8D, AbilityVfx.WATER, 0.65F);
        center.getWorld().spawnParticle(Particle.BUBBLE, center, 3, 0.45D, 0.65D, 0.45D, 0.02D);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        clearPlayer(event.getPlayer());
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        // Dying clears the same state as quitting, so a respawned player starts with no active
        // surge, prison or storm.
        clearPlayer(event.getEntity());
    }

    /**
     * Strips modifiers only from players still online, then drops all ability state.
     */
    public void shutdown() {
        for (UUID playerId : Set.copyOf(waterbornePlayers)) {
            Player player = plugin.getServer().getPlayer(playerId);
            if (player != null) {
                removeWaterborne(player);
            }
        }
        surges.clear();
        prisons.clear();
        maelstroms.clear();
    }

    private void clearPlayer(Player player) {
        UUID playerId = player.getUniqueId();
        removeWaterborne(player);
        nextCurrentHeal.remove(playerId);
        surges.remove(playerId);
        // A player appears in prisons both as a trapped target (the map key) and as an owner, so
        // both are removed.
        prisons.remove(playerId);
        prisons.values().removeIf(prison -> prison.ownerId.equals(playerId));
        maelstroms.removeIf(storm -> storm.ownerId.equals(playerId));
    }

    /**
     * Returns null when the timer has run out, which the HUD suppliers use for "nothing active".
     */
    private static String timedStatus(Player player, long expiresAt) {
        long remaining = expiresAt - System.currentTimeMillis();
        if (remaining <= 0L) {
            return null;
        }
        return ChatColor.AQUA + TranslationService.text(player, "hud.active") + " "
                + AbilityManager.formatSeconds((remaining + 999L) / 1000L);
    }

    /**
     * hitTargets is a mutable set that tickSurges fills while the dash runs.
     */
    private record SurgeState(Vector direction, long expiresAt, Set<UUID> hitTargets) {
    }

    /**
     * Everything is final except nextDamageAt, which tickPrisons advances by one second after each
     * hit.
     */
    private static final class PrisonState {
        private final UUID ownerId;
        private final UUID targetId;
        private final Location center;
        private final long expiresAt;
        private long nextDamageAt;

        private PrisonState(UUID ownerId, UUID targetId, Location center, long expiresAt, long nextDamageAt) {
            this.ownerId = ownerId;
            this.targetId = targetId;
            this.center = center;
            this.expiresAt = expiresAt;
            this.nextDamageAt = nextDamageAt;
        }
    }

    /**
     * Like PrisonState but anchored at a location, with nextDamageAt advanced once per second for
     * the whole storm.
     */
    private static final class MaelstromState {
        private final UUID ownerId;
        private final Location center;
        private final long expiresAt;
        private long nextDamageAt;

        private MaelstromState(UUID ownerId, Location center, long expiresAt, long nextDamageAt) {
            this.ownerId = ownerId;
            this.center = center;
            this.expiresAt = expiresAt;
            this.nextDamageAt = nextDamageAt;
        }
    }
}
