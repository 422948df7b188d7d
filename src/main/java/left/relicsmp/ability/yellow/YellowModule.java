/*
 * Runs the yellow relic's four active abilities and two combat passives on a Bukkit server. The
 * constructor registers each ability and its cooldown with the ability manager, adds HUD readouts,
 * listens for damage and velocity events, and starts a repeating task that drives thunder cages.
 * Passive state lives in per-player maps keyed by UUID. Static charge builds on a yellow player
 * when a living attacker hits them, and is spent as a pulse on that player's next direct hit once
 * full. Storm drift opens a short window in which the next knockback is weakened. Timestamps are
 * wall-clock milliseconds, while scheduler delays are in ticks.
 */
package left.relicsmp.ability.yellow;

import java.util.ArrayList;
import java.util.Comparator;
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
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public final class YellowModule implements Listener {
    private final JavaPlugin plugin;
    private final AbilityManager abilityManager;
    private final BalanceConfig balance;
    /**
     * Active cages. tickCages removes each one after its expiresAt has passed, and cageStatus
     * reads them for the HUD.
     */
    private final List<Cage> cages = new ArrayList<>();

    /**
     * Static charges per player, capped at maxStaticCharges. An entry is removed when a full set
     * is spent, or when the HUD finds the player without the tier-1 relic.
     */
    private final Map<UUID, Integer> staticCharges = new HashMap<>();
    /**
     * Millisecond time at which each player's storm drift window ends.
     */
    private final Map<UUID, Long> driftUntil = new HashMap<>();
    /**
     * Earliest millisecond time at which storm drift may trigger again for each player.
     */
    private final Map<UUID, Long> driftCooldowns = new HashMap<>();
    /**
     * Deadline for applying drift to the velocity event that follows a hit taken during drift.
     */
    private final Map<UUID, Long> pendingDriftKnockback = new HashMap<>();

    public YellowModule(JavaPlugin plugin, AbilityManager abilityManager) {
        this.plugin = plugin;
        this.abilityManager = abilityManager;
        this.balance = new BalanceConfig(plugin);

        // Each registration pairs an id, relic, tier, trigger and a cooldown in ticks, read from
        // config with a fallback in seconds, with a handler whose boolean goes back to the
        // manager. Only chain lightning can return false.
        abilityManager.register(
                new AbilityDefinition(
                        "chain_lightning",
                        RelicType.YELLOW,
                        Tier.ONE,
                        AbilityTrigger.RIGHT_CLICK,
                        this.balance.ticks("yellow.abilities.chain-lightning.cooldown-seconds", 25.0)
                ),
                context -> chainLightning(context.player())
        );

        abilityManager.register(
                new AbilityDefinition(
                        "thunderclap",
                        RelicType.YELLOW,
                        Tier.TWO,
                        AbilityTrigger.SNEAK_RIGHT_CLICK,
                        this.balance.ticks("yellow.abilities.thunderclap.cooldown-seconds", 20.0)
                ),
                context -> thunderclap(context.player())
        );

        abilityManager.register(
                new AbilityDefinition(
                        "stormcall",
                        RelicType.YELLOW,
                        Tier.THREE,
                        AbilityTrigger.SNEAK_LEFT_CLICK,
                        this.balance.ticks("yellow.abilities.stormcall.cooldown-seconds", 45.0)
                ),
                context -> stormcall(context.player())
        );

        abilityManager.register(
                new AbilityDefinition(
                        "thunder_cage",
                        RelicType.YELLOW,
                        Tier.THREE,
                        AbilityTrigger.SWAP_HANDS,
                        this.balance.ticks("yellow.abilities.thunder-cage.cooldown-seconds", 60.0)
                ),
                context -> thunderCage(context.player())
        );

        // The stormcall readout uses stormcallChargingUntil, which is declared further down. Field
        // initializers run before the constructor body, so the map already exists here.
        abilityManager.registerHudStatus("thunder_cage", this::cageStatus);
        abilityManager.registerHudStatus(
                "stormcall",
                player -> timedStatus(
                        player,
                        stormcallChargingUntil.getOrDefault(player.getUniqueId(), 0L),
                        "hud.loading"
                )
        );
        abilityManager.addHudSupplement(this::staticChargeHud);

        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // Cages are processed one tick after start and then every 4 ticks. Because of this, the
        // per-entity damage timer in tickCages is checked several times for each second it spaces
        // hits.
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::tickCages, 1L, 4L);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPassiveHit(EntityDamageByEntityEvent event) {
        long now = System.currentTimeMillis();

        // The defender branch runs only for a player struck by something PassiveSupport resolves
        // to a living attacker.
        if (event.getEntity() instanceof Player defender
                && PassiveSupport.livingAttacker(event.getDamager()) != null) {
            UUID defenderId = defender.getUniqueId();

            if (PassiveSupport.hasRelic(defender, RelicType.YELLOW, 1)) {
                // With the default cap of 3, a player holding 2 charges goes to 3 and stays at 3
                // on later hits. The spark count is charges times 3, so the effect grows as
                // charges build.
                int charges = Math.min(
                        maxStaticCharges(),
                        staticCharges.getOrDefault(defenderId, 0) + 1
                );
                staticCharges.put(defenderId, charges);
                defender.getWorld().spawnParticle(
                        Particle.ELECTRIC_SPARK,
                        defender.getLocation().add(0, 1, 0),
                        charges * 3,
                        0.3,
                        0.45,
                        0.3,
                        0.03
                );
            }

            if (PassiveSupport.hasRelic(defender, RelicType.YELLOW, 2)) {
                if (driftCooldowns.getOrDefault(defenderId, 0L) <= now) {
                    driftUntil.put(defenderId, now + balance.millis("yellow.passives.storm-drift.duration-seconds", 3.0));
                    driftCooldowns.put(defenderId, now + balance.millis("yellow.passives.storm-drift.cooldown-seconds", 12.0));
                    defender.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 60, 0, false, true, true), true);
                }

                // The knockback from this hit arrives shortly after as a velocity event
                if (driftUntil.getOrDefault(defenderId, 0L) > now) {
                    // The velocity event gets 300 ms to arrive before the pending entry is treated
                    // as stale.
                    pendingDriftKnockback.put(defenderId, now + 300L);
                }
            }
        }

        // This branch does not depend on the defender branch, so both can run when one yellow
        // player hits another. Only a direct Player damager qualifies, and only at a full set of
        // charges.
        if (event.getDamager() instanceof Player attacker
                && PassiveSupport.hasRelic(attacker, RelicType.YELLOW, 1)
                && staticCharges.getOrDefault(attacker.getUniqueId(), 0) >= maxStaticCharges()) {
            // Charges are cleared before the pulse is scheduled, so a second hit in the same tick
            // cannot spend them again.
            staticCharges.remove(attacker.getUniqueId());
            Entity target = event.getEntity();
            // A snapshot of the hit position, used if the target is no longer valid when the
            // deferred pulse runs.
            Location hitLocation = target.getLocation().clone();

            // The pulse runs on the next tick, after this damage event has finished, so the
            // velocities it sets are applied afterwards.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                Location center = target.isValid() ? target.getLocation() : hitLocation;
                createStaticPulse(attacker, center);
            });
        }
    }

    /**
     * Knocks every living entity within the configured radius of center away from it, except the
     * attacker.
     */
    private void createStaticPulse(Player attacker, Location center) {
        center.getWorld().spawnParticle(
                Particle.ELECTRIC_SPARK,
                center.clone().add(0, 1, 0),
                24,
                0.8,
                0.6,
                0.8,
                0.05
        );
        center.getWorld().playSound(center, Sound.ENTITY_LIGHTNING_BOLT_IMPACT, 0.7f, 1.6f);

        for (LivingEntity entity : center.getWorld().getNearbyLivingEntities(center, balance.number("yellow.passives.static-charge.pulse-radius", 3.0))) {
            if (entity.equals(attacker)) {
                continue;
            }

            // The push is flattened to horizontal, so height differences do not change its
            // direction.
            Vector push = entity.getLocation().toVector().subtract(center.toVector()).setY(0);
            // Entities standing on the center are pushed along the attacker's view instead
            if (push.lengthSquared() < 0.01) {
                push = attacker.getEyeLocation().getDirection().setY(0);
            }
            // If the attacker is looking straight up or down, the fallback direction is also near
            // zero and that entity is not pushed.
            if (push.lengthSquared() > 0.01) {
                // A quarter of the current velocity is kept, and 1.1 horizontal is added. The new
                // vertical speed is a quarter of the old one plus 0.38.
                entity.setVelocity(entity.getVelocity().multiply(0.25).add(push.normalize().multiply(1.1).setY(0.38)));
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onDriftVelocity(PlayerVelocityEvent event) {
        long now = System.currentTimeMillis();
        // The entry is removed whether or not it applies, so each hit affects at most one velocity
        // event.
        Long pendingUntil = pendingDriftKnockback.remove(event.getPlayer().getUniqueId());
        if (pendingUntil == null
                || pendingUntil < now
                || driftUntil.getOrDefault(event.getPlayer().getUniqueId(), 0L) < now) {
            return;
        }

        // Horizontal knockback is cut to 90% and vertical is left unchanged.
        event.setVelocity(PassiveSupport.scaleHorizontal(event.getVelocity(), 0.90));
    }

    private boolean chainLightning(Player player) {
        LivingEntity target = AbilitySupport.findLookTarget(
                player,
                balance.number("yellow.abilities.chain-lightning.range", 16.0)
        );
        if (target == null) {
            return false;
        }

        // The caster is seeded into the set, so the chain can never jump back to the player.
        Set<UUID> hit = new HashSet<>();
        hit.add(player.getUniqueId());
        LivingEntity current = target;
        Location source = player.getEyeLocation();
        // Jumps counts every strike, including the first. With the default 3, the look target and
        // up to two more entities are hit, and the chain stops early when no unstruck entity is in
        // range.
        int jumps = Math.max(1, balance.count("yellow.abilities.chain-lightning.jumps", 3));

        for (int jump = 0; jump < jumps && current != null; jump++) {
            hit.add(current.getUniqueId());
            AbilityVfx.lightningBeam(source, current.getEyeLocation());
            // The first strike deals the first-hit damage (default 6), and each later jump deals
            // the jump damage (default 4).
            current.damage(jump == 0 ? balance.number("yellow.abilities.chain-lightning.first-hit-damage", 6.0) : balance.number("yellow.abilities.chain-lightning.jump-damage", 4.0), player);
            // The first target gets Slowness III, later ones Slowness I, each for 50 ticks.
            current.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 50, jump == 0 ? 2 : 0, false, true, true), true);
            // The next beam starts from this target's eyes, so the visuals trace the chain from
            // link to link.
            source = current.getEyeLocation();
            LivingEntity previous = current;

            // Jump to the closest entity not yet struck
            current = previous.getWorld().getNearbyLivingEntities(previous.getLocation(), balance.number("yellow.abilities.chain-lightning.jump-range", 6.0))
                    .stream()
                    .filter(entity -> !hit.contains(entity.getUniqueId()))
                    .min(Comparator.comparingDouble(entity -> entity.getLocation().distanceSquared(previous.getLocation())))
                    .orElse(null);
        }

        return true;
    }

    /**
     * Pushes every nearby entity, not only living ones. The search is a box of radius by 4 by
     * radius around the player. The push is horizontal with 2.35 strength, and lift is 0.72 plus a
     * fifth of the old vertical speed.
     */
    private boolean thunderclap(Player player) {
        double radius = balance.number("yellow.abilities.thunderclap.radius", 6.5);
        for (Entity entity : player.getNearbyEntities(radius, 4, radius)) {
            Vector push = entity.getLocation().toVector().subtract(player.getLocation().toVector()).setY(0);
            // Entities directly above or below the player have no horizontal offset and are
            // skipped.
            if (push.lengthSquared() > 0.001) {
                entity.setVelocity(entity.getVelocity().multiply(0.2).add(push.normalize().multiply(2.35).setY(0.72)));
            }
        }
        player.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, player.getLocation().add(0, 0.8, 0), 10, 1.1, 0.45, 1.1, 0.04);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 0.7f, 1.6f);
        return true;
    }

    /**
     * Millisecond time at which each player's stormcall charge ends. The HUD readout shows it, and
     * the delayed strike removes it.
     */
    private final Map<UUID, Long> stormcallChargingUntil = new HashMap<>();

    private boolean stormcall(Player player) {
        // As an example, 1.5 s gives 30 ticks. The put at the end turns that into 30 × 50 = 1500 ms for the
        // HUD.
        long chargeTicks = balance.ticks("yellow.abilities.stormcall.charge-duration-seconds", 1.5);
        Location point = AbilitySupport.findTargetLocation(
                player,
                balance.number("yellow.abilities.stormcall.target-range", 24.0)
        );
        AbilityVfx.expandingSigil(plugin, point, AbilityVfx.YELLOW_ACCENT, AbilityVfx.YELLOW, 4.0, 8);
        AbilityVfx.vortex(plugin, point, AbilityVfx.YELLOW_ACCENT, AbilityVfx.YELLOW, 2.1, 30);
        // After the charge delay, strikeLightningEffect plays lightning as a visual only. Damage
        // and knockback are applied by the loop below.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            stormcallChargingUntil.remove(player.getUniqueId());
            point.getWorld().strikeLightningEffect(point);
            AbilityVfx.impact(point, AbilityVfx.YELLOW_ACCENT, AbilityVfx.YELLOW, 4.0);
            // Radius and damage are read when the strike lands, not when it is cast.
            double radius = balance.number("yellow.abilities.stormcall.radius", 4.0);
            for (LivingEntity entity : point.getWorld().getNearbyLivingEntities(point, radius)) {
                if (entity.equals(player)) {
                    continue;
                }
                entity.damage(balance.number("yellow.abilities.stormcall.damage", 14.0), player);
                Vector push = entity.getLocation().toVector().subtract(point.toVector());
                if (push.lengthSquared() > 0.01) {
                    // The push direction keeps its vertical part before the Y value is overwritten
                    // with 0.55. Because of that, an entity well above or below the point gets
                    // less than 1.1 horizontal speed. This replaces the entity's velocity instead
                    // of adding to it.
                    entity.setVelocity(push.normalize().multiply(1.1).setY(0.55));
                }
            }
        }, chargeTicks);
        // One tick is 50 ms
        stormcallChargingUntil.put(player.getUniqueId(), System.currentTimeMillis() + chargeTicks * CooldownManager.MILLIS_PER_TICK);
        return true;
    }

    /**
     * The center is fixed at the caster's position when cast. A player can have several cages at
     * once, each with its own timers and side memory.
     */
    private boolean thunderCage(Player player) {
        cages.add(new Cage(player.getUniqueId(), player.getLocation().clone(), System.currentTimeMillis()
                + balance.millis("yellow.abilities.thunder-cage.duration-seconds", 8.0), new HashMap<>(), new HashMap<>()));
        return true;
    }

    private void tickCages() {
        long now = System.currentTimeMillis();
        // Expired cages are dropped before the loop, so none is rendered after its end time.
        cages.removeIf(cage -> cage.expiresAt < now);

        for (Cage cage : cages) {
            // The cage is drawn even while its owner is offline, but it pushes and damages nothing
            // then, because the owner is needed as the damage source.
            AbilityVfx.renderThunderCage(cage.center, now);

            Player owner = plugin.getServer().getPlayer(cage.ownerId);
            if (owner == null) {
                continue;
            }

            double cageRadius = balance.number("yellow.abilities.thunder-cage.radius", 5.0);
            for (LivingEntity entity : cage.center.getWorld().getNearbyLivingEntities(cage.center, cageRadius)) {
                if (entity.equals(owner)) {
                    continue;
                }
                // Only horizontal distance decides the band, so an entity's height does not change
                // which side it counts as being on.
                double horizontal = Math.hypot(
                        entity.getLocation().getX() - cage.center.getX(),
                        entity.getLocation().getZ() - cage.center.getZ()
                );
                // Well inside or well outside: only remember the side, the wall band is handled below
                if (horizontal < cageRadius * 0.63) {
                    cage.startedInside.put(entity.getUniqueId(), true);
                    continue;
                }
                if (horizontal > cageRadius * 0.97) {
                    cage.startedInside.put(entity.getUniqueId(), false);
                    continue;
                }

                // In the wall band: push back to the side the entity came from
                boolean keepInside = cage.startedInside.computeIfAbsent(
                        entity.getUniqueId(),
                        ignored -> horizontal < cageRadius * 0.80
                );
                Vector barrierPush = keepInside
                        ? cage.center.toVector().subtract(entity.getLocation().toVector())
                        : entity.getLocation().toVector().subtract(cage.center.toVector());
                // Y is set before normalizing, so a larger horizontal offset leaves less of the
                // 1.15 speed for lift.
                barrierPush.setY(0.25);
                if (barrierPush.lengthSquared() > 0.01) {
                    entity.setVelocity(barrierPush.normalize().multiply(1.15));
                }

                // Damage is dealt only while an entity is in the band, at most once per second for
                // each entity per cage. Entities that stay in the inner or outer zone are never
                // hurt.
                long nextHit = cage.nextDamage.getOrDefault(entity.getUniqueId(), 0L);
                if (nextHit <= now) {
                    entity.damage(balance.number("yellow.abilities.thunder-cage.damage-per-second", 3.0), owner);
                    cage.nextDamage.put(entity.getUniqueId(), now + 1000L);
                }
            }
        }
    }

    /**
     * Besides building the charge text, this clears static charge and pending drift state whenever
     * the player lacks the tier-1 relic, and returns null in that case.
     */
    private String staticChargeHud(Player player) {
        if (!PassiveSupport.hasRelic(player, RelicType.YELLOW, 1)) {
            staticCharges.remove(player.getUniqueId());
            pendingDriftKnockback.remove(player.getUniqueId());
            return null;
        }

        int charges = staticCharges.getOrDefault(player.getUniqueId(), 0);
        return ChatColor.YELLOW
                + abilityManager.statusIcon(player, "charge", "hud.charge")
                + " "
                + charges
                + "/"
                + maxStaticCharges();
    }

    /**
     * Shows the latest end time among the player's cages, rounded up to whole seconds. For
     * example, 1200 ms left gives (1200 + 999) / 1000 = 2.
     */
    private String cageStatus(Player player) {
        long now = System.currentTimeMillis();
        long expiresAt = cages.stream()
                .filter(cage -> cage.ownerId.equals(player.getUniqueId()))
                .mapToLong(cage -> cage.expiresAt)
                .max().orElse(0L);
        if (expiresAt <= now) {
            return null;
        }

        return ChatColor.YELLOW
                + TranslationService.text(player, "hud.active")
                + " "
                + AbilityManager.formatSeconds(Math.max(1, (expiresAt - now + 999) / 1000));
    }

    /**
     * Returns null once expired. Otherwise the remaining time is rounded up, so 1500 ms shows as 2
     * and 1 ms as 1.
     */
    private static String timedStatus(Player player, long expiresAt, String labelKey) {
        long remaining = expiresAt - System.currentTimeMillis();
        if (remaining <= 0L) return null;
        return ChatColor.YELLOW + TranslationService.text(player, labelKey) + " " + AbilityManager.formatSeconds((remaining + 999L) / 1000L);
    }

    /**
     * The floor of 1 matters. A configured 0 would make the full-charge check true with no charges
     * at all, so every hit would pulse.
     */
    private int maxStaticCharges() {
        return Math.max(1, balance.count("yellow.passives.static-charge.charges", 3));
    }

    /**
     * One cast cage. The owner, center and end time are fixed, and the two maps hold per-entity
     * damage timers and which side of the wall each entity belongs on.
     */
    private static final class Cage {
        private final UUID ownerId;
        private final Location center;
        private final long expiresAt;
        private final Map<UUID, Long> nextDamage;
        private final Map<UUID, Boolean> startedInside;

        private Cage(
                UUID ownerId,
                Location center,
                long expiresAt,
                Map<UUID, Long> nextDamage,
                Map<UUID, Boolean> startedInside
        ) {
            this.ownerId = ownerId;
            this.center = center;
            this.expiresAt = expiresAt;
            this.nextDamage = nextDamage;
            this.startedInside = startedInside;
        }
    }
}
