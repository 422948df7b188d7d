/*
 * Runs the four pink-relic abilities and two passive effects for players holding the pink relic.
 * The constructor registers the abilities, HUD status lines, event listeners and a task that runs
 * every tick. Comet rushes and solar ascensions live in per-player maps keyed by UUID. The
 * per-tick task moves and expires those entries using wall-clock milliseconds, and it also ends an
 * entry when the player is offline, dead or no longer holds the needed relic tier. The damage
 * handlers apply the ascension multipliers, the radiant-core hit bonus and energy absorption.
 * Ability damage goes through damageAbility so that the outgoing handler skips it. Quit, death and
 * shutdown clear the state, and ending an ascension restores the flight flags saved when it began.
 */
package left.relicsmp.ability.pink;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import left.relicsmp.ability.AbilityDefinition;
import left.relicsmp.ability.AbilityManager;
import left.relicsmp.ability.AbilitySupport;
import left.relicsmp.ability.AbilityTrigger;
import left.relicsmp.ability.AbilityVfx;
import left.relicsmp.config.BalanceConfig;
import left.relicsmp.i18n.TranslationService;
import left.relicsmp.passive.PassiveSupport;
import left.relicsmp.relic.RelicType;
import left.relicsmp.relic.Tier;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public final class PinkModule implements Listener {
    private final JavaPlugin plugin;
    private final AbilityManager abilityManager;
    private final BalanceConfig balance;

    /**
     * Consecutive weapon hits per player toward the radiant-core bonus; a missing entry means
     * zero, and the entry is removed when the bonus fires.
     */
    private final Map<UUID, Integer> radiantCharges = new HashMap<>();
    private final Map<UUID, CometState> cometRushes = new HashMap<>();
    /**
     * Whether a player has an entry here also decides whether the ascension damage multipliers
     * apply in both damage handlers.
     */
    private final Map<UUID, SolarState> ascensions = new HashMap<>();
    /**
     * Holds an epoch-millisecond time per player; until that time, energy absorption still reduces
     * damage but grants no shield.
     */
    private final Map<UUID, Long> absorptionCooldowns = new HashMap<>();
    /**
     * Holds victims only while damageAbility's synchronous damage call is running, and is empty at
     * all other times.
     */
    private final Set<UUID> abilityDamageVictims = new HashSet<>();

    public PinkModule(JavaPlugin plugin, AbilityManager abilityManager) {
        this.plugin = plugin;
        this.abilityManager = abilityManager;
        this.balance = new BalanceConfig(plugin);

        // Each cooldown is given in seconds and converted to ticks by balance.ticks; every handler
        // lambda returns its ability's result, which is always true in this module.
        abilityManager.register(new AbilityDefinition("photon_lance", RelicType.PINK, Tier.ONE, AbilityTrigger.RIGHT_CLICK,
            balance.ticks("pink.abilities.photon-lance.cooldown-seconds", 12.0)),
            c -> photonLance(c.player()));
        abilityManager.register(new AbilityDefinition("comet_rush", RelicType.PINK, Tier.TWO, AbilityTrigger.SNEAK_RIGHT_CLICK,
            balance.ticks("pink.abilities.comet-rush.cooldown-seconds", 25.0)),
            c -> cometRush(c.player()));
        abilityManager.register(new AbilityDefinition("nova_burst", RelicType.PINK, Tier.THREE, AbilityTrigger.SNEAK_LEFT_CLICK,
            balance.ticks("pink.abilities.nova-burst.cooldown-seconds", 55.0)),
            c -> novaBurst(c.player()));
        abilityManager.register(new AbilityDefinition("solar_ascension", RelicType.PINK, Tier.THREE, AbilityTrigger.SWAP_HANDS,
            balance.ticks("pink.abilities.solar-ascension.cooldown-seconds", 90.0)),
            c -> solarAscension(c.player()));

        // When no rush is active, timedStatus receives 0, so the remaining time is negative and
        // the status is null.
        abilityManager.registerHudStatus("comet_rush", p -> timedStatus(p, cometRushes.containsKey(p.getUniqueId()) ? cometRushes.get(p.getUniqueId()).expiresAt : 0L));
        abilityManager.registerHudStatus("solar_ascension", p -> timedStatus(p, ascensions.containsKey(p.getUniqueId()) ? ascensions.get(p.getUniqueId()).expiresAt : 0L));
        abilityManager.addHudSupplement(this::radiantChargeStatus);

        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // Starts after one tick and repeats every tick; expiry compares System.currentTimeMillis
        // values, so durations are measured in real time, not in ticks.
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::tickSolarPowers, 1L, 1L);
    }

    private boolean photonLance(Player player) {
        double range = balance.number("pink.abilities.photon-lance.range", 24.0);
        LivingEntity target = AbilitySupport.findLookTarget(player, range);
        // The beam starts 0.55 blocks in front of the eyes, so it does not appear inside the
        // caster's head.
        Location start = player.getEyeLocation().add(player.getEyeLocation().getDirection().normalize().multiply(0.55));
        Location end = target == null ? AbilitySupport.findTargetLocation(player, range) : target.getEyeLocation();
        AbilityVfx.beam(start, end, AbilityVfx.SOLAR, AbilityVfx.SOLAR_ACCENT, 0.22);
        end.getWorld().spawnParticle(Particle.FLASH, end, 1, 0, 0, 0, 0, AbilityVfx.SOLAR_ACCENT);
        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 0.9f, 1.65f);
        // A miss still shows the beam and returns true, just like a hit.
        if (target == null) {
            return true;
        }

        damageAbility(player, target, balance.number("pink.abilities.photon-lance.damage", 7.0));
        double splashRadius = balance.number("pink.abilities.photon-lance.splash-radius", 2.5);
        double splashDamage = balance.number("pink.abilities.photon-lance.splash-damage", 3.0);
        AbilityVfx.impact(target.getLocation(), AbilityVfx.SOLAR, AbilityVfx.SOLAR_ACCENT, splashRadius);
        // The splash is centred on the target's feet and skips the caster and the primary target,
        // so the target is not damaged twice.
        for (LivingEntity other : target.getWorld().getNearbyLivingEntities(target.getLocation(), splashRadius)) {
            if (other.equals(player) || other.equals(target)) continue;
            damageAbility(player, other, splashDamage);
        }
        return true;
    }

    private boolean cometRush(Player player) {
        Vector direction = player.getEyeLocation().getDirection().normalize();
        double speed = balance.number("pink.abilities.comet-rush.speed", 1.15);
        // A duration of 0.8 seconds becomes 800 ms, which is roughly 16 runs of the per-tick task.
        long duration = balance.millis("pink.abilities.comet-rush.duration-seconds", 0.8);
        // The direction is fixed at cast time, and the fresh hit set lets each entity be struck
        // only once per rush.
        cometRushes.put(player.getUniqueId(), new CometState(direction, System.currentTimeMillis() + duration, new HashSet<>()));
        player.setVelocity(direction.clone().multiply(speed));
        player.setFallDistance(0f);
        AbilityVfx.wings(plugin, player, AbilityVfx.SOLAR, AbilityVfx.SOLAR_ACCENT);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0f, 1.35f);
        return true;
    }

    private boolean novaBurst(Player player) {
        double radius = balance.number("pink.abilities.nova-burst.radius", 7.0);
        double damage = balance.number("pink.abilities.nova-burst.damage", 10.0);
        double knockback = balance.number("pink.abilities.nova-burst.knockback", 1.35);
        // The cast position is cloned so the visuals and the knockback all use the point where the
        // burst started.
        Location origin = player.getLocation().clone();
        AbilityVfx.expandingSigil(plugin, origin, AbilityVfx.SOLAR, AbilityVfx.SOLAR_ACCENT, radius, 7);
        AbilityVfx.impact(origin, AbilityVfx.SOLAR_ACCENT, AbilityVfx.SOLAR, radius);
        origin.getWorld().spawnParticle(Particle.FLASH, origin.clone().add(0, 1, 0), 2, 0.25, 0.45, 0.25, 0, AbilityVfx.SOLAR_ACCENT);
        origin.getWorld().spawnParticle(Particle.END_ROD, origin.clone().add(0, 1, 0), 28, 1.2, 0.8, 1.2, 0.08);
        origin.getWorld().playSound(origin, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 1.55f);
        for (LivingEntity entity : origin.getWorld().getNearbyLivingEntities(origin, radius)) {
            if (entity.equals(player)) continue;
            damageAbility(player, entity, damage);
            Vector push = entity.getLocation().toVector().subtract(origin.toVector());
            // An entity standing almost exactly at the origin would give a near-zero vector that
            // cannot be normalized usefully, so it is pushed straight up instead.
            if (push.lengthSquared() < 0.01) {
                push = new Vector(0, 1, 0);
            }
            // The Y value is overwritten after scaling. For example, an entity 3 blocks east gives
            // (3,0,0), which becomes (1,0,0), then (1.35,0,0), and finally (1.35,0.55,0).
            entity.setVelocity(push.normalize().multiply(knockback).setY(0.55));
        }
        return true;
    }

    private boolean solarAscension(Player player) {
        // Ending any running ascension first restores the real flight flags; otherwise the next
        // line would save the flags the earlier ascension had forced on.
        endAscension(player.getUniqueId());
        long duration = balance.millis("pink.abilities.solar-ascension.duration-seconds", 10.0);
        ascensions.put(player.getUniqueId(), new SolarState(System.currentTimeMillis() + duration, player.getAllowFlight(), player.isFlying()));
        player.setAllowFlight(true);
        player.setFlying(true);
        // The visual effects use the same duration key in ticks, so they last about as long as the
        // ascension itself.
        AbilityVfx.helix(plugin, player, AbilityVfx.SOLAR, AbilityVfx.SOLAR_ACCENT,
            (int) balance.ticks("pink.abilities.solar-ascension.duration-seconds", 10.0), 0.75, 2.1);
        AbilityVfx.personalShield(plugin, player, AbilityVfx.SOLAR, AbilityVfx.SOLAR_ACCENT,
            (int) balance.ticks("pink.abilities.solar-ascension.duration-seconds", 10.0), 1.35);
        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1.0f, 1.35f);
        return true;
    }

    private void tickSolarPowers() {
        long now = System.currentTimeMillis();
        tickCometRushes(now);
        // The loop runs over a copy of the keys because endAscension removes entries from the map
        // during the loop.
        for (UUID uuid : Set.copyOf(ascensions.keySet())) {
            Player player = plugin.getServer().getPlayer(uuid);
            SolarState state = ascensions.get(uuid);
            // Expires the ascension when the player is offline, past the end time, dead, or no
            // longer holds a tier-3 pink relic.
            if (player == null || state == null || state.expiresAt < now || player.isDead() || !PassiveSupport.hasRelic(player, RelicType.PINK, 3)) {
                endAscension(uuid);
                continue;
            }
            // Flight permission is set again on every tick while the ascension lasts, and the fall
            // distance is reset so no fall damage builds up.
            player.setAllowFlight(true);
            player.setFallDistance(0f);
            // Particles are drawn only on every third tick of the player's life, which reduces the
            // particle count.
            if (player.getTicksLived() % 3 == 0) {
                Location center = player.getLocation().add(0, 1, 0);
                AbilityVfx.ring(center, 0.75, 0, 8, now * 0.008, AbilityVfx.SOLAR_ACCENT, 0.65f);
                center.getWorld().spawnParticle(Particle.END_ROD, center, 1, 0.18, 0.32, 0.18, 0.01);
            }
        }
    }

    private void tickCometRushes(long now) {
        for (UUID uuid : Set.copyOf(cometRushes.keySet())) {
            Player player = plugin.getServer().getPlayer(uuid);
            CometState state = cometRushes.get(uuid);
            if (player == null || state == null || state.expiresAt < now || player.isDead() || !PassiveSupport.hasRelic(player, RelicType.PINK, 2)) {
                cometRushes.remove(uuid);
                continue;
            }

            // The speed is read from the config again on every tick, and the velocity is reapplied
            // along the saved direction, so the rush holds its course.
            double speed = balance.number("pink.abilities.comet-rush.speed", 1.15);
            player.setVelocity(state.direction.clone().multiply(speed));
            player.setFallDistance(0f);
            Location trail = player.getLocation().add(0, 0.9, 0);
            AbilityVfx.ring(trail, 0.55, 0, 6, now * 0.015, AbilityVfx.SOLAR, 0.65f);
            trail.getWorld().spawnParticle(Particle.END_ROD, trail, 2, 0.12, 0.18, 0.12, 0.01);

            double hitRadius = balance.number("pink.abilities.comet-rush.hit-radius", 1.3);
            for (LivingEntity entity : player.getWorld().getNearbyLivingEntities(player.getLocation(), hitRadius)) {
                // Set.add returns false for an entity that was already hit, so each entity takes
                // damage only once per rush.
                if (entity.equals(player) || !state.hitTargets.add(entity.getUniqueId())) continue;
                damageAbility(player, entity, balance.number("pink.abilities.comet-rush.damage", 6.0));
                entity.setVelocity(state.direction.clone().multiply(1.1).setY(0.4));
                AbilityVfx.impact(entity.getLocation(), AbilityVfx.SOLAR, AbilityVfx.SOLAR_ACCENT, 1.25);
            }

            // The rush checks 0.85 blocks ahead at foot level; a solid block there ends the rush
            // early with an impact effect.
            Location forward = player.getLocation().add(state.direction.clone().multiply(0.85));
            if (forward.getBlock().getType().isSolid()) {
                cometRushes.remove(uuid);
                AbilityVfx.impact(player.getLocation(), AbilityVfx.SOLAR, AbilityVfx.SOLAR_ACCENT, 1.5);
            }
        }
    }

    /**
     * Because ignoreCancelled is set, cancelled hits neither gain the multiplier nor count toward
     * radiant charges.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onOutgoingDamage(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player player) || !(event.getEntity() instanceof LivingEntity target)) return;
        // target.damage with the player as the source raises this same event synchronously, so
        // without this check ability hits would add charges and be multiplied again.
        if (abilityDamageVictims.contains(target.getUniqueId())) return;
        // All of the following, including the ascension multiplier, requires at least a tier-1
        // pink relic and a melee or sweep cause.
        if (!isWeaponHit(event) || !PassiveSupport.hasRelic(player, RelicType.PINK, 1)) return;

        if (ascensions.containsKey(player.getUniqueId())) {
            // The multiplier is applied before the radiant bonus is added. For example, 6 damage
            // times 1.35 gives 8.1, and a fifth hit then adds 4 for 12.1.
            event.setDamage(event.getDamage() * balance.number("pink.abilities.solar-ascension.outgoing-damage-multiplier", 1.35));
        }

        // A configured value of 0 or below is clamped to 1, so every hit triggers the bonus. With
        // 5, hits one to four store 1 to 4, and the fifth hit computes 5, resets the count and
        // adds the bonus.
        int required = Math.max(1, balance.count("pink.passives.radiant-core.required-hits", 5));
        int current = radiantCharges.getOrDefault(player.getUniqueId(), 0) + 1;
        if (current < required) {
            radiantCharges.put(player.getUniqueId(), current);
            return;
        }

        radiantCharges.remove(player.getUniqueId());
        event.setDamage(event.getDamage() + balance.number("pink.passives.radiant-core.bonus-damage", 4.0));
        AbilityVfx.impact(target.getLocation(), AbilityVfx.SOLAR_ACCENT, AbilityVfx.SOLAR, 1.35);
        target.getWorld().spawnParticle(Particle.FLASH, target.getEyeLocation(), 1, 0, 0, 0, 0, AbilityVfx.SOLAR_ACCENT);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onIncomingDamage(EntityDamageEvent event) {
        // Both reductions require at least a tier-2 pink relic and stack in order: 8 fire damage
        // during ascension becomes 6 and then 4.5.
        if (!(event.getEntity() instanceof Player player) || !PassiveSupport.hasRelic(player, RelicType.PINK, 2)) return;

        if (ascensions.containsKey(player.getUniqueId())) {
            event.setDamage(event.getDamage() * balance.number("pink.abilities.solar-ascension.incoming-damage-multiplier", 0.75));
        }
        if (!isAbsorbableEnergy(event.getCause())) return;

        double before = event.getDamage();
        double multiplier = balance.number("pink.passives.energy-absorption.damage-multiplier", 0.75);
        event.setDamage(before * multiplier);

        long now = System.currentTimeMillis();
        UUID uuid = player.getUniqueId();
        // The damage reduction above still applies during the cooldown; only the shield gain is
        // blocked.
        if (absorptionCooldowns.getOrDefault(uuid, 0L) > now) return;

        // The value before this step already includes the ascension reduction. With 6 reduced to
        // 4.5, the reduction is 1.5, which converts to 1.125 absorption.
        double reduced = Math.max(0.0, before - event.getDamage());
        double conversion = balance.number("pink.passives.energy-absorption.shield-conversion", 0.75);
        double max = balance.number("pink.passives.energy-absorption.max-absorption", 4.0);
        // The cap limits what is gained here; absorption already above it is kept
        double current = player.getAbsorptionAmount();
        // If current absorption is 3.5 and 1.125 is gained, the result is capped at 4. If current
        // absorption is 5, it stays at 5.
        player.setAbsorptionAmount(Math.max(current, Math.min(max, current + reduced * conversion)));
        // The cooldown starts only when the shield step runs, not on every absorbed hit.
        absorptionCooldowns.put(uuid, now + balance.millis("pink.passives.energy-absorption.cooldown-seconds", 8.0));
        AbilityVfx.impact(player.getLocation(), AbilityVfx.SOLAR, AbilityVfx.SOLAR_ACCENT, 1.2);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        clearPlayer(event.getPlayer());
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        clearPlayer(event.getEntity());
    }

    public void shutdown() {
        // Restores flight for every player still ascending; comet rushes hold no saved player
        // state, so they are simply cleared.
        for (UUID uuid : Set.copyOf(ascensions.keySet())) {
            endAscension(uuid);
        }
        cometRushes.clear();
    }

    /**
     * Removing every per-player entry means a player who dies or rejoins starts with zero charges
     * and no cooldown.
     */
    private void clearPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        endAscension(uuid);
        cometRushes.remove(uuid);
        radiantCharges.remove(uuid);
        absorptionCooldowns.remove(uuid);
    }

    private void endAscension(UUID uuid) {
        // The entry is removed before the player checks, so the ascension ends even for offline
        // players, whose flags are then left as they are.
        SolarState state = ascensions.remove(uuid);
        if (state == null) return;
        Player player = plugin.getServer().getPlayer(uuid);
        // In creative or spectator mode, the flight flags are left as the game mode set them
        // rather than restored.
        if (player == null
                || player.getGameMode() == GameMode.CREATIVE
                || player.getGameMode() == GameMode.SPECTATOR) {
            return;
        }
        player.setAllowFlight(state.originalAllowFlight);
        // The player is set flying again only if flight was allowed before the ascension.
        player.setFlying(state.originalAllowFlight && state.originalFlying);
    }

    // Marks the victim while dealing ability damage so the radiant-core passive ignores it
    private void damageAbility(Player player, LivingEntity target, double damage) {
        // The finally block removes the mark even if the damage call throws, so the victim is
        // never left exempt from the passive.
        abilityDamageVictims.add(target.getUniqueId());
        try {
            target.damage(damage, player);
        } finally {
            abilityDamageVictims.remove(target.getUniqueId());
        }
    }

    private String radiantChargeStatus(Player player) {
        // Returns null when the player lacks a tier-1 pink relic, and otherwise shows the current
        // charges out of the required count, using the same clamp as the handler.
        if (!PassiveSupport.hasRelic(player, RelicType.PINK, 1)) return null;
        int req = Math.max(1, balance.count("pink.passives.radiant-core.required-hits", 5));
        int cur = radiantCharges.getOrDefault(player.getUniqueId(), 0);
        return ChatColor.LIGHT_PURPLE + abilityManager.statusIcon(player, "charge", "hud.charges") + " " + cur + "/" + req;
    }

    private static String timedStatus(Player player, long expiresAt) {
        long remaining = expiresAt - System.currentTimeMillis();
        if (remaining <= 0L) return null;
        // This is a ceiling division, so 1500 ms shows 2, 1000 ms shows 1 and 1 ms shows 1.
        long displaySeconds = (remaining + 999L) / 1000L;
        return ChatColor.LIGHT_PURPLE + TranslationService.text(player, "hud.active") + " " + AbilityManager.formatSeconds(displaySeconds);
    }

    private static boolean isWeaponHit(EntityDamageByEntityEvent event) {
        // Sweep attacks count too, so one sweeping swing that hits three entities raises three
        // events and adds three charges.
        return event.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK
            || event.getCause() == EntityDamageEvent.DamageCause.ENTITY_SWEEP_ATTACK;
    }

    /**
     * Only these causes are reduced and can grant a shield; melee hits and falls, for example, are
     * not affected.
     */
    private static boolean isAbsorbableEnergy(EntityDamageEvent.DamageCause cause) {
        return cause == EntityDamageEvent.DamageCause.PROJECTILE
            || cause == EntityDamageEvent.DamageCause.ENTITY_EXPLOSION
            || cause == EntityDamageEvent.DamageCause.BLOCK_EXPLOSION
            || cause == EntityDamageEvent.DamageCause.FIRE
            || cause == EntityDamageEvent.DamageCause.FIRE_TICK
            || cause == EntityDamageEvent.DamageCause.LAVA
            || cause == EntityDamageEvent.DamageCause.MAGIC
            || cause == EntityDamageEvent.DamageCause.SONIC_BOOM;
    }

    /**
     * The hit set is mutable and is filled in by tickCometRushes while the rush lasts.
     */
    private record CometState(Vector direction, long expiresAt, Set<UUID> hitTargets) {}
    private record SolarState(long expiresAt, boolean originalAllowFlight, boolean originalFlying) {}
}
