/*
 * Runs the black relic kit: four abilities registered with the ability manager, plus two damage
 * passives and a movement lock driven by Bukkit event listeners. Each cast reads its tuning from
 * BalanceConfig, then runs per-tick BukkitRunnables that move bedrock BlockDisplay entities and
 * draw particles before dealing damage through damageFromAbility. Per-player state sits in
 * UUID-keyed maps holding wall-clock millisecond expiry times. HUD lambdas read these maps,
 * listeners check them, and a repeating cleanup task, onQuit and shutdown prune them. The fracture
 * map ties the melee passive to Core Collapse, which spends stored hit counts as bonus damage.
 */
package left.relicsmp.ability.blackrelic;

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
import left.relicsmp.ability.WeaponSupport;
import left.relicsmp.config.BalanceConfig;
import left.relicsmp.i18n.TranslationService;
import left.relicsmp.passive.PassiveSupport;
import left.relicsmp.relic.RelicType;
import left.relicsmp.relic.Tier;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Its maps and sets are plain HashMaps and HashSets with no locking; they are changed only from
 * event handlers and synchronous scheduler tasks.
 */
public final class BlackModule implements Listener {
    private static final Material BEDROCK = Material.BEDROCK;
    /**
     * Dark grey dust for the body of cracks and streaks; BEDROCK_CRACK_DUST is the pale highlight
     * that most effects alternate with it.
     */
    private static final Particle.DustOptions BEDROCK_DUST =
            new Particle.DustOptions(Color.fromRGB(62, 68, 75), 0.8F);
    private static final Particle.DustOptions BEDROCK_CRACK_DUST =
            new Particle.DustOptions(Color.fromRGB(205, 211, 217), 0.95F);

    private final JavaPlugin plugin;
    private final AbilityManager abilityManager;
    private final BalanceConfig balance;

    /**
     * Epoch-millisecond time before which Bedrock Layer cannot trigger again; a missing entry
     * means the passive is ready.
     */
    private final Map<UUID, Long> bedrockLayerCooldowns = new HashMap<>();
    /**
     * Structural Fracture progress for each attacker and target pair; Core Collapse also reads and
     * removes these entries.
     */
    private final Map<FractureKey, FractureState> fractures = new HashMap<>();
    /**
     * The three maps below hold wall-clock expiry times. The first two only feed the HUD, while
     * absoluteFoundationUntil also decides whether the movement and damage locks apply.
     */
    private final Map<UUID, Long> crushingWeightChargingUntil = new HashMap<>();
    private final Map<UUID, Long> coreCollapseChargingUntil = new HashMap<>();
    private final Map<UUID, Long> absoluteFoundationUntil = new HashMap<>();
    /**
     * Walk and fly speeds from before the foundation lock, kept so releaseFoundation can put them
     * back after they were set to zero.
     */
    private final Map<UUID, Float> foundationWalkSpeeds = new HashMap<>();
    private final Map<UUID, Float> foundationFlySpeeds = new HashMap<>();
    /**
     * Pairs whose damage is being dealt by damageFromAbility right now, so the fracture listener
     * can tell ability damage apart from melee hits.
     */
    private final Set<FractureKey> abilityDamage = new HashSet<>();
    /**
     * Every bedrock display spawned by this module and not yet removed, so shutdown can delete any
     * that a running animation left behind.
     */
    private final Set<BlockDisplay> activeDisplays = new HashSet<>();

    /**
     * Registration happens once per instance. The ability lambdas only forward the caster, and the
     * HUD lambdas read the charging and active maps through timedStatus.
     */
    public BlackModule(JavaPlugin plugin, AbilityManager abilityManager) {
        this.plugin = plugin;
        this.abilityManager = abilityManager;
        this.balance = new BalanceConfig(plugin);
        // Register black abilities with their configured cooldowns and HUD statuses.
        abilityManager.register(new AbilityDefinition("fault_line", RelicType.BLACK, Tier.ONE,
                AbilityTrigger.RIGHT_CLICK, balance.ticks("black.abilities.fault-line.cooldown-seconds", 25.0)), context ->
                faultLine(context.player()));
        abilityManager.register(new AbilityDefinition("crushing_weight", RelicType.BLACK, Tier.TWO,
                AbilityTrigger.SNEAK_RIGHT_CLICK, balance.ticks("black.abilities.crushing-weight.cooldown-seconds", 40.0)),
                context -> crushingWeight(context.player()));
        abilityManager.register(new AbilityDefinition("core_collapse", RelicType.BLACK, Tier.THREE,
                AbilityTrigger.SNEAK_LEFT_CLICK, balance.ticks("black.abilities.core-collapse.cooldown-seconds", 90.0)),
                context -> coreCollapse(context.player()));
        abilityManager.register(new AbilityDefinition("absolute_foundation", RelicType.BLACK, Tier.THREE,
                AbilityTrigger.SWAP_HANDS, balance.ticks("black.abilities.absolute-foundation.cooldown-seconds", 120.0)),
                context -> absoluteFoundation(context.player()));
        // A default of 0L makes timedStatus return null for players with no entry, so the status
        // is hidden unless a charge or lock is running.
        abilityManager.registerHudStatus("crushing_weight", player ->
                timedStatus(player, crushingWeightChargingUntil.getOrDefault(player.getUniqueId(), 0L), "hud.loading"));
        abilityManager.registerHudStatus("core_collapse", player ->
                timedStatus(player, coreCollapseChargingUntil.getOrDefault(player.getUniqueId(), 0L), "hud.loading"));
        abilityManager.registerHudStatus("absolute_foundation", player ->
                timedStatus(player, absoluteFoundationUntil.getOrDefault(player.getUniqueId(), 0L), "hud.active"));
        abilityManager.addHudSupplement(this::bedrockLayerHud);
        abilityManager.addHudSupplement(this::structuralFractureHud);
        // Listener registration must come after the fields are set up, because every handler reads
        // the maps and the balance config.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // Prunes expired state every 200 ticks, with the first run 200 ticks after construction.
        // At the standard 20 ticks per second that is every ten seconds.
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::cleanupExpiredState, 200L, 200L);
    }

    /**
     * Online locked players are released first so their saved speeds are restored; offline entries
     * are simply cleared. The key set is copied because releaseFoundation removes from the same
     * map while the loop runs.
     */
    public void shutdown() {
        for (UUID playerId : Set.copyOf(foundationWalkSpeeds.keySet())) {
            Player player = plugin.getServer().getPlayer(playerId);
            if (player != null) {
                releaseFoundation(player);
            }
        }
        absoluteFoundationUntil.clear();
        foundationWalkSpeeds.clear();
        foundationFlySpeeds.clear();
        // Iterates a copy because removeDisplay removes each display from activeDisplays.
        for (BlockDisplay display : Set.copyOf(activeDisplays)) {
            removeDisplay(display);
        }
    }

    // Fault Line creates a traveling fissure that damages and lifts creatures along its path.
    private boolean faultLine(Player player) {
        // Clamped to at least 1 so the fissure always has at least one step.
        double range = Math.max(1.0, balance.number("black.abilities.fault-line.range", 9.0));
        double damage = balance.number("black.abilities.fault-line.damage", 8.0);
        double hitRadius = balance.number("black.abilities.fault-line.hit-radius", 1.25);
        // Pitch is dropped so the fissure runs along the ground. Looking straight up or down
        // leaves an almost zero vector, so +Z is used instead to avoid normalising a zero length.
        Vector direction = player.getEyeLocation().getDirection().setY(0.0);
        if (direction.lengthSquared() < 0.001) {
            direction = new Vector(0, 0, 1);
        }
        direction.normalize();
        Location origin = grounded(player.getLocation());
        // A single set shared by every step, so each entity takes damage at most once per cast
        // even when later segments overlap it.
        Set<UUID> hit = new HashSet<>();
        Vector finalDirection = direction;
        // One block per tick: a range of 9.0 gives 9 steps, and 9.5 rounds up to 10.
        int steps = Math.max(1, (int) Math.ceil(range));
        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_DEEPSLATE_BREAK, 0.9F, 0.6F);

        // step starts at 1, so the first segment is one block ahead of the caster. The task stops
        // after the last step or as soon as the caster goes offline.
        new BukkitRunnable() {
            private int step = 1;

            @Override
            public void run() {
                if (step <= steps && player.isOnline()) {
                    Location point = grounded(origin.clone().add(finalDirection.clone().multiply(step)));
                    // The segment radius grows as 0.45 + 0.08 × step: 0.53 at step 1 and 1.17 at
                    // step 9. It is capped at 1.2 from step 10 on.
                    renderFaultLineSegment(point, finalDirection, step, Math.min(1.2, 0.45 + (step * 0.08)));
                    if (step % 3 == 0) {
                        point.getWorld().playSound(point, Sound.BLOCK_DEEPSLATE_BREAK, 0.55F, 0.52F + (step * 0.015F));
                    }
                    // The search box is centred 0.8 above the grounded point. It reaches hitRadius
                    // sideways and 1.5 up and down, so targets on small ledges are still caught.
                    for (LivingEntity target : point.getWorld().getNearbyLivingEntities(point.clone().add(0, 0.8, 0), hitRadius, 1.5, hitRadius)) {
                        // Set.add returns false for an entity already hit, so repeat hits are
                        // skipped.
                        if (target.equals(player) || !hit.add(target.getUniqueId())) {
                            continue;
                        }
                        damageFromAbility(player, target, damage);
                        // Keeps 35% of the target's current momentum and sets its upward speed to
                        // at least 0.42, so even a target standing still is thrown up.
                        Vector lift = target.getVelocity().multiply(0.35);
                        lift.setY(Math.max(0.42, lift.getY()));
                        target.setVelocity(lift);
                    }
                    step++;
                } else {
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
        return true;
    }

    // Crushing Weight charges visibly before falling blocks impact and slow nearby entities.
    private boolean crushingWeight(Player player) {
        double targetRange = balance.number("black.abilities.crushing-weight.target-range", 12.0);
        // Looks for a target within range, then snaps it to the nearest floor so the sigil and the
        // impact sit on the ground.
        Location target = grounded(AbilitySupport.findTargetLocation(player, targetRange));
        // Kept at 1 or more because the animation divides age by warningTicks.
        int warningTicks = Math.max(1, balance.durationTicks("black.abilities.crushing-weight.warning-seconds", 1.0));
        double radius = balance.number("black.abilities.crushing-weight.radius", 2.75);
        double damage = balance.number("black.abilities.crushing-weight.damage", 9.0);
        int slownessTicks = balance.durationTicks("black.abilities.crushing-weight.slowness-seconds", 2.0);
        // Ticks are converted with MILLIS_PER_TICK, so the HUD countdown ends when the impact
        // lands.
        crushingWeightChargingUntil.put(player.getUniqueId(), System.currentTimeMillis() + warningTicks * CooldownManager.MILLIS_PER_TICK);
        AbilityVfx.expandingSigil(plugin, target, AbilityVfx.BLACK, AbilityVfx.BLACK_ACCENT,
                radius, Math.max(4, warningTicks / 3));
        List<BlockDisplay> displays = new ArrayList<>();
        List<Location> starts = new ArrayList<>();
        // The main block spawns 6 blocks above the target. Index 0 in both displays and starts
        // belongs to it, and the fragments follow in the same order.
        displays.add(spawnBedrockDisplay(target.clone().add(0, 6.0, 0), new Vector3f(1.45F, 1.45F, 1.45F)));
        starts.add(displays.get(0).getLocation());
        // A few smaller fragments fall around the main block.
        for (int index = 0; index < 4; index++) {
            // Fragments sit 0.95 from the centre at 45°, 135°, 225° and 315°. Odd-indexed ones
            // start 0.35 higher, so the four do not fall level.
            double angle = (Math.PI * 2.0 * index / 4.0) + (Math.PI / 4.0);
            Location fragmentStart = target.clone().add(Math.cos(angle) * 0.95, 6.35 + (index % 2) * 0.35,
                    Math.sin(angle) * 0.95);
            fragmentStart.setYaw((float) Math.toDegrees(angle));
            BlockDisplay fragment = spawnBedrockDisplay(fragmentStart, new Vector3f(0.48F, 0.72F, 0.48F));
            displays.add(fragment);
            starts.add(fragment.getLocation());
        }
        player.getWorld().playSound(target, Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, 0.8F, 0.55F);
        new BukkitRunnable() {
            private int age;

            @Override
            public void run() {
                // Aborts without an impact if the caster leaves or every display has vanished. It
                // clears the HUD entry and removes the remaining displays.
                if (!player.isOnline() || displays.stream().noneMatch(Entity::isValid)) {
                    crushingWeightChargingUntil.remove(player.getUniqueId());
                    displays.forEach(BlackModule.this::removeDisplay);
                    cancel();
                    return;
                }
                // The fall eases in as 5.85 × progress²: 1.46 blocks at half charge and 5.85 at
                // the end. The main block therefore ends 0.15 above the target.
                double progress = Math.min(1.0, (double) age / warningTicks);
                double fall = 5.85 * progress * progress;
                for (int index = 0; index < displays.size(); index++) {
                    BlockDisplay display = displays.get(index);
                    if (display.isValid()) {
                        // Fragments drop an extra 0.35 × progress, so they finish lower than the
                        // main block.
                        Location next = starts.get(index).clone().add(0, -fall - (index == 0 ? 0.0 : progress * 0.35), 0);
                        // Even indices spin +5° per tick and odd ones −5°, measured from each
                        // start yaw.
                        next.setYaw(starts.get(index).getYaw() + age * (index % 2 == 0 ? 5.0F : -5.0F));
                        display.teleport(next);
                    }
                }
                renderCrushingWeightWarning(target, radius, progress, age);
                if (age % 3 == 0) {
                    AbilityVfx.ring(target, radius * (1.0 - progress * 0.35), 0.12, 16, age * 0.08,
                            age % 6 == 0 ? AbilityVfx.BLACK_ACCENT : AbilityVfx.BLACK, 0.75F);
                }
                // Post-increment means the impact fires on the run where age equals warningTicks,
                // so there are warningTicks + 1 runs. With 20 warning ticks, ages 0 to 19 only
                // animate and age 20 strikes.
                if (age++ < warningTicks) {
                    return;
                }
                // HUD state and displays are cleared before the damage pass, so nothing is left
                // behind if impactArea fails.
                crushingWeightChargingUntil.remove(player.getUniqueId());
                displays.forEach(BlackModule.this::removeDisplay);
                impactArea(player, target, radius, damage, slownessTicks);
                cancel();
            }
        }.runTaskTimer(plugin, 0L, 1L);
        return true;
    }

    // Core Collapse releases stored fracture stacks as extra damage during a compact shockwave.
    private boolean coreCollapse(Player player) {
        double targetRange = balance.number("black.abilities.core-collapse.target-range", 16.0);
        Location target = grounded(AbilitySupport.findTargetLocation(player, targetRange));
        // Kept at 1 or more because progress divides by chargeTicks.
        int chargeTicks = Math.max(1, balance.durationTicks("black.abilities.core-collapse.charge-seconds", 1.5));
        double radius = balance.number("black.abilities.core-collapse.radius", 6.0);
        double damage = balance.number("black.abilities.core-collapse.damage", 10.0);
        coreCollapseChargingUntil.put(player.getUniqueId(), System.currentTimeMillis() + chargeTicks * CooldownManager.MILLIS_PER_TICK);
        player.getWorld().playSound(target, Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1.0F, 0.5F);

        new BukkitRunnable() {
            private int age;

            @Override
            public void run() {
                // A caster who goes offline cancels the collapse with no damage and no fracture
                // stacks spent.
                if (!player.isOnline()) {
                    coreCollapseChargingUntil.remove(player.getUniqueId());
                    cancel();
                    return;
                }
                double progress = Math.min(1.0, (double) age / chargeTicks);
                // The visible ring shrinks to 12% of the radius, but never below 0.35. With radius
                // 6 it measures 3.36 at half charge and 0.72 at release.
                double currentRadius = Math.max(0.35, radius * (1.0 - progress * 0.88));
                renderCoreCollapseFrame(target, radius, currentRadius, progress, age);
                // Same post-increment timing as Crushing Weight: the collapse fires on the run
                // where age equals chargeTicks.
                if (age++ < chargeTicks) {
                    return;
                }
                coreCollapseChargingUntil.remove(player.getUniqueId());
                collapseArea(player, target, radius, damage);
                cancel();
            }
        }.runTaskTimer(plugin, 0L, 1L);
        return true;
    }

    // Absolute Foundation locks the owner in place and grants temporary defensive immunity.
    private boolean absoluteFoundation(Player player) {
        int durationTicks = balance.durationTicks("black.abilities.absolute-foundation.duration-seconds", 5.0);
        // The expiry is stored before anything else, so the listeners treat the player as locked
        // during the rest of this method. A duration of zero expires at once, and the first render
        // tick releases the lock.
        absoluteFoundationUntil.put(player.getUniqueId(), System.currentTimeMillis() + durationTicks * CooldownManager.MILLIS_PER_TICK);
        // Saves the current speeds and zeroes them. Once the expiry is set,
        // onFoundationVehicleEnter stops the player from riding again until release.
        lockFoundationMovement(player);
        if (player.isInsideVehicle()) {
            player.leaveVehicle();
        }
        // Clears built-up fall distance and momentum, so the lock does not start mid-fall or
        // mid-knockback.
        player.setFallDistance(0.0F);
        player.setVelocity(new Vector());
        renderAbsoluteFoundation(player, durationTicks);
        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_ANVIL_LAND, 1.0F, 0.42F);
        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, 0.8F, 0.55F);
        return true;
    }

    // Structural Fracture rewards repeated hits on the same target with flat extra damage.
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onStructuralFracture(EntityDamageByEntityEvent event) {
        // Only direct hits from a Player count. A projectile's damager is the projectile, not the
        // player, so ranged hits are ignored.
        if (!(event.getDamager() instanceof Player attacker) || !(event.getEntity() instanceof LivingEntity target)) {
            return;
        }
        if (!PassiveSupport.hasRelic(attacker, RelicType.BLACK, 2) || !WeaponSupport.isHoldingWeapon(attacker)) {
            return;
        }
        FractureKey key = new FractureKey(attacker.getUniqueId(), target.getUniqueId());
        // Skips hits that damageFromAbility is dealing for this same pair right now, so ability
        // damage neither builds nor triggers fractures.
        if (abilityDamage.contains(key)) {
            return;
        }
        long now = System.currentTimeMillis();
        // Creates the state on the first hit. While the per-target cooldown runs, hits are not
        // counted at all.
        FractureState state = fractures.computeIfAbsent(key, ignored -> new FractureState());
        if (state.cooldownUntil > now) {
            return;
        }
        long window = balance.millis("black.passives.structural-fracture.window-seconds", 6.0);
        // A gap longer than the window restarts the count. The zero default for lastHitAt makes a
        // new state start from zero as well.
        if (now - state.lastHitAt > window) {
            state.hits = 0;
        }
        state.hits++;
        state.lastHitAt = now;
        // At least 2 hits are always required, whatever the config says.
        int requiredHits = Math.max(2, balance.count("black.passives.structural-fracture.required-hits", 3));
        // Drawn before the threshold check so every counted hit shows a crack that grows with the
        // count.
        renderTargetCrack(target, state.hits, requiredHits);
        if (state.hits < requiredHits) {
            return;
        }
        // With the defaults of 3 hits and a 6 s window, hits at 0 s, 2 s and 4 s trigger on the
        // third. That hit gets +3 damage, and counting for this target resumes only after the 8 s
        // cooldown.
        state.hits = 0;
        state.cooldownUntil = now + balance.millis("black.passives.structural-fracture.target-cooldown-seconds", 8.0);
        event.setDamage(event.getDamage() +
                balance.number("black.passives.structural-fracture.bonus-damage", 3.0));
        // Only players get a shield cooldown; other living targets just take the bonus damage.
        if (target instanceof Player targetPlayer) {
            targetPlayer.setCooldown(Material.SHIELD,
                    balance.durationTicks("black.passives.structural-fracture.shield-disable-seconds", 2.0));
        }
        target.getWorld().playSound(target.getLocation(), Sound.BLOCK_DEEPSLATE_BREAK, 0.9F, 0.45F);
        AbilityVfx.impact(target.getLocation(), AbilityVfx.BLACK_ACCENT, AbilityVfx.BLACK, 1.25);
    }

    // Bedrock Layer reduces one heavy hit, then goes on cooldown.
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDefensiveDamage(EntityDamageEvent event) {
        // Not declared with ignoreCancelled, so the foundation branch below cancels every damage
        // event for a locked player. Running at HIGHEST also lets the final-damage check see the
        // fracture bonus added at HIGH.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // isFoundationActive also releases a lock that has expired, so this check can return
        // speeds to normal as a side effect.
        if (isFoundationActive(player.getUniqueId())) {
            event.setCancelled(true);
            return;
        }
        // Already-cancelled damage is ignored here so Bedrock Layer does not use up its cooldown
        // on a hit that never lands.
        if (event.isCancelled() || !PassiveSupport.hasRelic(player, RelicType.BLACK, 1)) {
            return;
        }
        long now = System.currentTimeMillis();
        double threshold = balance.number("black.passives.bedrock-layer.minimum-damage", 8.0);
        // The threshold is compared against final damage, after armour and other modifiers, but
        // the multiplier is applied to base damage. A hit ending at 10 passes the default of 8,
        // and its base damage is then multiplied by 0.6.
        if (event.getFinalDamage() < threshold) {
            return;
        }
        if (bedrockLayerCooldowns.getOrDefault(player.getUniqueId(), 0L) > now) {
            return;
        }
        double multiplier = balance.number("black.passives.bedrock-layer.damage-multiplier", 0.6);
        // A negative configured multiplier is clamped to 0 instead of healing.
        event.setDamage(event.getDamage() * Math.max(0.0, multiplier));
        bedrockLayerCooldowns.put(player.getUniqueId(),
                now + balance.millis("black.passives.bedrock-layer.cooldown-seconds", 25.0));
        renderBedrockLayerBreak(player);
    }

    /**
     * Cancels velocity changes the server applies to a locked player, such as knockback.
     */
    @EventHandler(ignoreCancelled = true)
    public void onFoundationVelocity(PlayerVelocityEvent event) {
        Player player = event.getPlayer();
        if (isFoundationActive(player.getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onFoundationMove(PlayerMoveEvent event) {
        // Teleports also arrive as PlayerMoveEvent subclasses. They are left to
        // onFoundationTeleport so only one handler decides.
        if (event instanceof PlayerTeleportEvent || !isFoundationActive(event.getPlayer().getUniqueId())) {
            return;
        }
        Location destination = event.getTo();
        Location origin = event.getFrom();
        // Only x, y and z are compared, so a locked player can still look around while any change
        // of position is cancelled.
        if (destination != null
                && (origin.getX() != destination.getX()
                || origin.getY() != destination.getY()
                || origin.getZ() != destination.getZ())) {
            event.setCancelled(true);
        }
    }

    /**
     * Cancels every teleport for a locked player, whatever caused it.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onFoundationTeleport(PlayerTeleportEvent event) {
        if (isFoundationActive(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onFoundationVehicleEnter(VehicleEnterEvent event) {
        if (event.getEntered() instanceof Player player && isFoundationActive(player.getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID playerId = event.getPlayer().getUniqueId();
        // Restores walk and fly speeds before the player's data is saved on quit, then drops their
        // charge, cooldown and fracture entries. A pair is removed whether the player was the
        // attacker or the target.
        releaseFoundation(event.getPlayer());
        crushingWeightChargingUntil.remove(playerId);
        coreCollapseChargingUntil.remove(playerId);
        bedrockLayerCooldowns.remove(playerId);
        fractures.entrySet().removeIf(entry -> entry.getKey().attackerId.equals(playerId)
                || entry.getKey().targetId.equals(playerId));
    }

    /**
     * Shared by Core Collapse: visual burst first, then damage with distance falloff plus the
     * fracture stacks consumed from each target, then outward knockback.
     */
    private void collapseArea(Player player, Location center, double radius, double baseDamage) {
        AbilityVfx.impact(center, AbilityVfx.BLACK_ACCENT, AbilityVfx.BLACK, radius);
        AbilityVfx.ring(center, radius * 0.82, 0.12, 28, Math.PI / 14.0,
                AbilityVfx.BLACK, 1.05F);
        AbilityVfx.ring(center, radius * 0.42, 1.1, 18, -Math.PI / 9.0, AbilityVfx.BLACK_ACCENT, 0.82F);
        renderGroundCracks(center, radius * 0.88, 10);
        spawnBedrockParticles(center.clone().add(0, 0.45, 0), 52, radius * 0.48, 0.36);
        center.getWorld().spawnParticle(Particle.EXPLOSION, center.clone().add(0, 0.6, 0),
                2, 0.55, 0.20, 0.55, 0.0);
        center.getWorld().spawnParticle(Particle.WHITE_ASH, center.clone().add(0, 0.45, 0),
                24, radius * 0.32, 0.70, radius * 0.32, 0.025);
        center.getWorld().playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 1.1F, 0.55F);
        center.getWorld().playSound(center, Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 0.9F, 0.45F);
        double bonusPerStack = balance.number("black.abilities.core-collapse.fracture-bonus-per-stack", 2.0);
        for (LivingEntity target : center.getWorld().getNearbyLivingEntities(center, radius)) {
            if (target.equals(player)) {
                continue;
            }
            // Stacks are read and removed before damage is dealt, so this damage cannot be counted
            // again.
            int stacks = consumeFractures(player, target);
            // Distance is capped at radius, so falloff never drops below 0.65. Falloff runs from
            // 1.0 at the centre to 0.65 at the edge. Example: base 10, radius 6, target 3 away
            // with 2 stacks at 2.0 each gives 10 × 0.825 + 4 = 12.25.
            double distance = Math.min(radius, target.getLocation().distance(center));
            double falloff = 1.0 - 0.35 * distance / Math.max(0.1, radius);
            damageFromAbility(player, target, baseDamage * falloff + stacks * bonusPerStack);
            // Horizontal push away from the centre. A target standing on the centre gets +Z
            // instead, because a zero vector cannot be normalised.
            Vector push = target.getLocation().toVector().subtract(center.toVector()).setY(0.0);
            if (push.lengthSquared() < 0.01) {
                push = new Vector(0, 0, 1);
            }
            target.setVelocity(push.normalize().multiply(0.65).setY(0.72));
        }
    }

    /**
     * Shared by Crushing Weight. It uses the same 1.0 to 0.65 falloff as collapseArea, with no
     * fracture bonus and no knockback.
     */
    private void impactArea(Player player, Location center, double radius, double baseDamage, int slownessTicks) {
        AbilityVfx.impact(center, AbilityVfx.BLACK, AbilityVfx.BLACK_ACCENT, radius);
        AbilityVfx.ring(center, radius * 1.12, 0.10, 22, Math.PI / 11.0,
                AbilityVfx.BLACK_ACCENT, 0.90F);
        renderGroundCracks(center, radius * 1.08, 8);
        spawnBedrockParticles(center.clone().add(0, 0.4, 0), 36, radius * 0.4, 0.30);
        center.getWorld().spawnParticle(Particle.WHITE_ASH, center.clone().add(0, 0.35, 0),
                14, radius * 0.25, 0.35, radius * 0.25, 0.02);
        center.getWorld().playSound(center, Sound.BLOCK_ANVIL_LAND, 1.0F, 0.45F);
        center.getWorld().playSound(center, Sound.BLOCK_DEEPSLATE_BREAK, 0.9F, 0.38F);
        for (LivingEntity target : center.getWorld().getNearbyLivingEntities(center, radius)) {
            if (target.equals(player)) {
                continue;
            }
            double distance = Math.min(radius, target.getLocation().distance(center));
            double falloff = 1.0 - 0.35 * distance / Math.max(0.1, radius);
            damageFromAbility(player, target, baseDamage * falloff);
            if (slownessTicks > 0) {
                // Amplifier 1 is Slowness II. Passing true as the force flag replaces any Slowness
                // the target already has with this one.
                target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS,
                        slownessTicks, 1, false, true, true), true);
            }
        }
    }

    /**
     * A fracture entry is kept until both its combo window and its cooldown have passed. Removing
     * an expired Bedrock Layer cooldown is harmless because a missing entry already means ready.
     */
    private void cleanupExpiredState() {
        long now = System.currentTimeMillis();
        long window = balance.millis("black.passives.structural-fracture.window-seconds", 6.0);
        fractures.entrySet().removeIf(entry -> {
            FractureState state = entry.getValue();
            return now > Math.max(state.lastHitAt + window, state.cooldownUntil);
        });
        bedrockLayerCooldowns.entrySet().removeIf(entry -> entry.getValue() <= now);
        // Iterates a copy because releaseFoundation removes entries. Online players get their
        // speeds back, while entries for offline players are just discarded.
        for (UUID playerId : Set.copyOf(absoluteFoundationUntil.keySet())) {
            if (absoluteFoundationUntil.getOrDefault(playerId, 0L) <= now) {
                Player player = plugin.getServer().getPlayer(playerId);
                if (player != null) {
                    releaseFoundation(player);
                } else {
                    absoluteFoundationUntil.remove(playerId);
                    foundationWalkSpeeds.remove(playerId);
                    foundationFlySpeeds.remove(playerId);
                }
            }
        }
    }

    /**
     * Bukkit fires a damage-by-entity event inside target.damage with source as the damager, so
     * the key is marked for exactly that call. The finally block clears the mark even if the
     * damage call throws. Negative amounts are clamped to 0.
     */
    private void damageFromAbility(Player source, LivingEntity target, double damage) {
        FractureKey key = new FractureKey(source.getUniqueId(), target.getUniqueId());
        abilityDamage.add(key);
        try {
            target.damage(Math.max(0.0, damage), source);
        } finally {
            abilityDamage.remove(key);
        }
    }

    /**
     * Returns the stored hit count only when the pair is in its combo window and not on cooldown.
     * The entry is removed in every case, including when 0 is returned.
     */
    private int consumeFractures(Player player, LivingEntity target) {
        FractureKey key = new FractureKey(player.getUniqueId(), target.getUniqueId());
        FractureState state = fractures.get(key);
        if (state == null) {
            return 0;
        }
        long now = System.currentTimeMillis();
        long window = balance.millis("black.passives.structural-fracture.window-seconds", 6.0);
        if (state.cooldownUntil > now || now - state.lastHitAt > window) {
            fractures.remove(key);
            return 0;
        }
        int hits = state.hits;
        fractures.remove(key);
        return hits;
    }

    /**
     * Players without the tier-1 relic get no HUD line, and any leftover cooldown for them is
     * dropped.
     */
    private String bedrockLayerHud(Player player) {
        if (!PassiveSupport.hasRelic(player, RelicType.BLACK, 1)) {
            bedrockLayerCooldowns.remove(player.getUniqueId());
            return null;
        }
        long remaining = bedrockLayerCooldowns.getOrDefault(player.getUniqueId(), 0L) - System.currentTimeMillis();
        // Remaining milliseconds are rounded up to whole seconds: 1 ms and 1000 ms both show 1,
        // and 1001 ms shows 2.
        String status = remaining <= 0L
                ? ChatColor.GREEN + TranslationService.text(player, "hud.ready")
                : ChatColor.RED + AbilityManager.formatSeconds((remaining + 999L) / 1000L);
        return ChatColor.GRAY + abilityManager.statusIcon(player, "bedrock_layer", "hud.layer") + " " + status;
    }

    /**
     * Returns null, clearing the player's fracture entries, once they no longer have the tier-2
     * relic.
     */
    private String structuralFractureHud(Player player) {
        if (!PassiveSupport.hasRelic(player, RelicType.BLACK, 2)) {
            fractures.entrySet().removeIf(entry -> entry.getKey().attackerId.equals(player.getUniqueId()));
            return null;
        }
        long now = System.currentTimeMillis();
        long window = balance.millis("black.passives.structural-fracture.window-seconds", 6.0);
        // Shows the highest live count across all of this attacker's targets. With 2 hits on one
        // target and 1 on another, the HUD reads 2/3.
        int current = fractures.entrySet().stream()
                .filter(entry -> entry.getKey().attackerId.equals(player.getUniqueId()))
                .filter(entry -> entry.getValue().cooldownUntil <= now)
                .filter(entry -> now - entry.getValue().lastHitAt <= window)
                .mapToInt(entry -> entry.getValue().hits)
                .max()
                .orElse(0);
        int required = Math.max(2, balance.count("black.passives.structural-fracture.required-hits", 3));
        return ChatColor.GRAY + abilityManager.statusIcon(player, "structural_fracture", "hud.fracture")
                + " " + ChatColor.WHITE + current + "/" + required;
    }

    /**
     * Returns null once the expiry has passed, which hides the status; otherwise it shows the
     * label with the seconds rounded up.
     */
    private String timedStatus(Player player, long expiresAt, String labelKey) {
        long remaining = expiresAt - System.currentTimeMillis();
        if (remaining <= 0L) {
            return null;
        }
        return ChatColor.GRAY + TranslationService.text(player, labelKey) + " "
                + AbilityManager.formatSeconds((remaining + 999L) / 1000L);
    }

    /**
     * Called by every lock listener, so expiry is also enforced here and not only by the cleanup
     * task. Any expired lock is released the first time it is checked.
     */
    private boolean isFoundationActive(UUID playerId) {
        long expiresAt = absoluteFoundationUntil.getOrDefault(playerId, 0L);
        if (expiresAt <= System.currentTimeMillis()) {
            Player player = plugin.getServer().getPlayer(playerId);
            if (player != null) {
                releaseFoundation(player);
            } else {
                absoluteFoundationUntil.remove(playerId);
                foundationWalkSpeeds.remove(playerId);
                foundationFlySpeeds.remove(playerId);
            }
            return false;
        }
        return true;
    }

    private void lockFoundationMovement(Player player) {
        UUID playerId = player.getUniqueId();
        // putIfAbsent keeps the speeds saved first. A cast made while speeds are already zero
        // therefore cannot overwrite them with 0.
        foundationWalkSpeeds.putIfAbsent(playerId, player.getWalkSpeed());
        foundationFlySpeeds.putIfAbsent(playerId, player.getFlySpeed());
        player.setSprinting(false);
        player.setWalkSpeed(0.0F);
        player.setFlySpeed(0.0F);
    }

    /**
     * Removes the expiry along with both saved speeds. Speeds are restored only if they were
     * saved, so calling this for a player who was never locked changes nothing.
     */
    private void releaseFoundation(Player player) {
        UUID playerId = player.getUniqueId();
        absoluteFoundationUntil.remove(playerId);
        Float walkSpeed = foundationWalkSpeeds.remove(playerId);
        Float flySpeed = foundationFlySpeeds.remove(playerId);
        if (walkSpeed != null) {
            player.setWalkSpeed(walkSpeed);
        }
        if (flySpeed != null) {
            player.setFlySpeed(flySpeed);
        }
    }

    private void renderFaultLineSegment(Location point, Vector direction, int step, double radius) {
        spawnBedrockParticles(point.clone().add(0, 0.18, 0), 10, radius * 0.28, 0.10);
        AbilityVfx.ring(point, radius, 0.10, 9, step * 0.47,
                step % 2 == 0 ? AbilityVfx.BLACK : AbilityVfx.BLACK_ACCENT, 0.80F);
        // A horizontal perpendicular to the travel direction. It is never zero because direction
        // was flattened and normalised.
        Vector side = new Vector(-direction.getZ(), 0, direction.getX()).normalize();
        // Branches grow as 0.42 + 0.055 × step, capped after an extra 0.60: 0.475 at step 1 and
        // the full 1.02 from step 11.
        double branchLength = 0.42 + Math.min(0.60, step * 0.055);
        Location crackCenter = point.clone().add(0, 0.12, 0);
        // One branch on each side. Each leans forward or back by 0.18 along the direction,
        // switching every step, which gives a zig-zag crack.
        for (int sign : new int[]{-1, 1}) {
            Vector branch = side.clone().multiply(sign * branchLength)
                    .add(direction.clone().multiply(step % 2 == 0 ? 0.18 : -0.18));
            drawDustLine(crackCenter, crackCenter.clone().add(branch),
                    step % 3 == 0 ? BEDROCK_CRACK_DUST : BEDROCK_DUST, 0.18);
        }
        // Only odd steps raise a shard, which halves the number of display entities spawned per
        // cast.
        if (step % 2 == 1) {
            raiseFaultShard(point, direction, step);
        }
    }

    /**
     * The shard starts 0.28 below the ground point, faces along the fissure with an 18° tilt, and
     * lives for 10 ticks.
     */
    private void raiseFaultShard(Location point, Vector direction, int step) {
        Location base = point.clone().add(0, -0.28, 0);
        base.setYaw((float) Math.toDegrees(Math.atan2(-direction.getX(), direction.getZ()))
                + (step % 2 == 0 ? 18.0F : -18.0F));
        BlockDisplay shard = spawnBedrockDisplay(base, new Vector3f(0.34F, 0.62F, 0.18F));
        new BukkitRunnable() {
            private int age;

            @Override
            public void run() {
                if (age >= 10 || !shard.isValid()) {
                    removeDisplay(shard);
                    cancel();
                    return;
                }
                // A half sine wave, so the shard rises to 0.48 at age 5 and sinks back by age 10.
                double height = Math.sin(Math.PI * age / 10.0) * 0.48;
                Location next = base.clone().add(0, height, 0);
                next.setYaw(base.getYaw() + age * (step % 2 == 0 ? 3.5F : -3.5F));
                shard.teleport(next);
                age++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Draws only on even ticks. Rings tighten and streaks move inward and downward as progress
     * goes from 0 to 1.
     */
    private static void renderCrushingWeightWarning(Location center, double radius, double progress, int age) {
        if (age % 2 != 0) {
            return;
        }
        AbilityVfx.ring(center, radius * (0.92 - progress * 0.22), 0.08, 20, age * 0.14,
                AbilityVfx.BLACK, 0.90F);
        AbilityVfx.ring(center, radius * (0.62 - progress * 0.12), 0.34, 14, -age * 0.19,
                AbilityVfx.BLACK_ACCENT, 0.70F);
        for (int index = 0; index < 6; index++) {
            double angle = (Math.PI * 2.0 * index / 6.0) + age * 0.08;
            double distance = radius * (0.35 + 0.42 * (1.0 - progress));
            Location streak = center.clone().add(Math.cos(angle) * distance,
                    0.35 + (1.0 - progress) * (1.4 + index % 2),
                    Math.sin(angle) * distance);
            dust(streak, index % 2 == 0 ? BEDROCK_CRACK_DUST : BEDROCK_DUST);
        }
    }

    /**
     * Draws only on even ticks. Eight arms run from the shrinking outer ring to a point above the
     * centre that rises as progress grows.
     */
    private static void renderCoreCollapseFrame(Location center, double radius, double currentRadius,
            double progress, int age) {
        if (age % 2 != 0) {
            return;
        }
        AbilityVfx.ring(center, currentRadius, 0.12, 24, -age * 0.15,
                age % 4 == 0 ? AbilityVfx.BLACK_ACCENT : AbilityVfx.BLACK, 0.95F);
        AbilityVfx.ring(center, Math.max(0.25, currentRadius * 0.68), 0.55 + progress * 0.75, 16,
                age * 0.21, AbilityVfx.BLACK, 0.72F);
        for (int arm = 0; arm < 8; arm++) {
            double angle = (Math.PI * 2.0 * arm / 8.0) + age * 0.035;
            double distance = Math.max(0.3, currentRadius * (0.72 + (arm % 2) * 0.18));
            Location outer = center.clone().add(Math.cos(angle) * distance,
                    0.16 + (arm % 2) * 0.18,
                    Math.sin(angle) * distance);
            Location inner = center.clone().add(Math.cos(angle) * 0.18,
                    0.30 + progress * 0.80,
                    Math.sin(angle) * 0.18);
            drawDustLine(outer, inner, arm % 2 == 0 ? BEDROCK_CRACK_DUST : BEDROCK_DUST,
                    Math.max(0.28, radius / 18.0));
        }
        spawnBedrockParticles(center.clone().add(0, 0.30, 0), 5, Math.max(0.12, currentRadius * 0.30), 0.04);
    }

    private void renderAbsoluteFoundation(Player player, int durationTicks) {
        // The anchor is fixed at cast time; the lock keeps the player there, so the pillars do not
        // follow them.
        Location anchor = player.getLocation().clone();
        List<BlockDisplay> pillars = new ArrayList<>();
        List<Location> bases = new ArrayList<>();
        for (int index = 0; index < 6; index++) {
            double angle = (Math.PI * 2.0 * index / 6.0) + Math.PI / 6.0;
            Location base = anchor.clone().add(Math.cos(angle) * 0.88, -0.42, Math.sin(angle) * 0.88);
            base.setYaw((float) Math.toDegrees(angle));
            Vector3f scale = index % 2 == 0 ? new Vector3f(0.48F, 0.82F, 0.48F) : new Vector3f(0.38F, 0.62F, 0.38F);
            BlockDisplay pillar = spawnBedrockDisplay(base, scale);
            pillars.add(pillar);
            bases.add(base);
        }
        // Runs every 2 ticks and advances age by 2, so age still counts in ticks when compared
        // with durationTicks.
        new BukkitRunnable() {
            private int age;

            @Override
            public void run() {
                // Ends when the duration runs out, the player dies or leaves, or the lock is
                // released elsewhere, as on quit or shutdown. It releases the lock for online
                // players and removes the pillars.
                if (age >= durationTicks || !player.isOnline() || player.isDead()
                        || !isFoundationActive(player.getUniqueId())) {
                    if (player.isOnline()) {
                        releaseFoundation(player);
                    }
                    pillars.forEach(BlackModule.this::removeDisplay);
                    cancel();
                    return;
                }
                // Speeds are zeroed again each frame in case anything changed them while the lock
                // was active.
                if (player.getWalkSpeed() != 0.0F || player.getFlySpeed() != 0.0F) {
                    player.setWalkSpeed(0.0F);
                    player.setFlySpeed(0.0F);
                }
                // Pillars rise over the first 8 ticks and sink over the last 8. With a 100-tick
                // duration, age 4 and age 96 both give a height of 0.26.
                double rise = Math.min(1.0, age / 8.0);
                double sink = Math.min(1.0, Math.max(0, durationTicks - age) / 8.0);
                double height = 0.52 * Math.min(rise, sink);
                for (int index = 0; index < pillars.size(); index++) {
                    BlockDisplay pillar = pillars.get(index);
                    if (pillar.isValid()) {
                        Location next = bases.get(index).clone().add(0, height, 0);
                        next.setYaw(bases.get(index).getYaw() + age * (index % 2 == 0 ? 1.5F : -1.5F));
                        pillar.teleport(next);
                    }
                }
                Location center = anchor.clone();
                AbilityVfx.ring(center, 1.02, 0.08, 18, age * 0.055, AbilityVfx.BLACK_ACCENT, 0.80F);
                AbilityVfx.ring(center, 1.38, 0.16, 18, -age * 0.04, AbilityVfx.BLACK, 0.70F);
                for (int column = 0; column < 6; column++) {
                    double angle = (Math.PI * 2.0 * column / 6.0) + age * 0.018;
                    // Integer division moves each dust column up one 0.38 step every 2 ticks,
                    // wrapping after 5 levels.
                    double y = 0.25 + ((age / 2 + column) % 5) * 0.38;
                    dust(center.clone().add(Math.cos(angle) * 0.82, y, Math.sin(angle) * 0.82),
                            column % 2 == 0 ? BEDROCK_CRACK_DUST : BEDROCK_DUST);
                }
                if (age % 10 == 0) {
                    spawnBedrockParticles(center.clone().add(0, 0.12, 0), 8, 0.72, 0.03);
                }
                age += 2;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    private void renderBedrockLayerBreak(Player player) {
        Location center = player.getLocation().add(0, 1.0, 0);
        spawnBedrockParticles(center, 26, 0.68, 0.22);
        AbilityVfx.ring(player.getLocation(), 1.05, 0.22, 16, 0.0,
                AbilityVfx.BLACK_ACCENT, 0.95F);
        AbilityVfx.ring(player.getLocation(), 0.72, 1.15, 12, Math.PI / 12.0,
                AbilityVfx.BLACK, 0.75F);
        renderGroundCracks(player.getLocation(), 1.35, 6);
        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_DEEPSLATE_BREAK, 0.8F, 0.6F);
    }

    /**
     * Particle count, ring size and point count grow with hits. Up to three slashes are drawn, and
     * the colour switches to the accent once hits reach the required count.
     */
    private void renderTargetCrack(LivingEntity target, int hits, int required) {
        Location center = target.getLocation().add(0, target.getHeight() * 0.55, 0);
        spawnBedrockParticles(center, Math.max(2, hits * 2), 0.20 + hits * 0.08, 0.04);
        AbilityVfx.ring(target.getLocation(), 0.55 + hits * 0.12, 0.25, 6 + hits * 2, hits * 0.35,
                hits >= required ? AbilityVfx.BLACK_ACCENT : AbilityVfx.BLACK, 0.70F);
        double halfHeight = Math.min(1.15, target.getHeight() * 0.42);
        for (int slash = 0; slash < Math.min(3, hits); slash++) {
            double offset = (slash - 1) * 0.18;
            Location from = center.clone().add(-0.34, -halfHeight + slash * 0.12, offset);
            Location to = center.clone().add(0.34, halfHeight - slash * 0.08, -offset);
            drawDustLine(from, to, hits >= required ? BEDROCK_CRACK_DUST : BEDROCK_DUST, 0.18);
        }
    }

    /**
     * Each spoke is four jagged segments out to radius. Odd spokes are turned an extra 0.17 rad so
     * the pattern is not perfectly even.
     */
    private static void renderGroundCracks(Location center, double radius, int spokes) {
        for (int spoke = 0; spoke < spokes; spoke++) {
            double angle = (Math.PI * 2.0 * spoke / spokes) + (spoke % 2 * 0.17);
            Location cursor = center.clone().add(0, 0.09, 0);
            for (int segment = 1; segment <= 4; segment++) {
                double distance = radius * segment / 4.0;
                double jitter = segment % 2 == 0 ? 0.12 : -0.12;
                Location next = center.clone().add(Math.cos(angle) * distance + Math.cos(angle + Math.PI / 2) * jitter,
                        0.09,
                        Math.sin(angle) * distance + Math.sin(angle + Math.PI / 2) * jitter);
                drawDustLine(cursor, next, segment == 1 ? BEDROCK_CRACK_DUST : BEDROCK_DUST, 0.20);
                cursor = next;
            }
        }
    }

    /**
     * Returns when the ends are in different worlds or the start has none. A line shorter than
     * 0.01 is drawn as one dot.
     */
    private static void drawDustLine(Location from, Location to, Particle.DustOptions dust, double spacing) {
        if (from.getWorld() == null || !from.getWorld().equals(to.getWorld())) {
            return;
        }
        Vector delta = to.toVector().subtract(from.toVector());
        double length = delta.length();
        if (length < 0.01) {
            dust(from, dust);
            return;
        }
        // Spacing is at least 0.08, which limits the particle count; a line draws about length /
        // spacing + 1 dots.
        Vector step = delta.normalize().multiply(Math.max(0.08, spacing));
        Location cursor = from.clone();
        for (double travelled = 0.0; travelled <= length; travelled += step.length()) {
            dust(cursor, dust);
            cursor.add(step);
        }
    }

    private static void dust(Location location, Particle.DustOptions dust) {
        World world = location.getWorld();
        if (world != null) {
            world.spawnParticle(Particle.DUST, location, 1, 0.0, 0.0, 0.0, 0.0, dust);
        }
    }

    /**
     * Vertical spread is 45% of the horizontal spread, but at least 0.05, so flat bursts still
     * have some height.
     */
    private static void spawnBedrockParticles(Location center, int count, double spread, double speed) {
        World world = center.getWorld();
        if (world == null) {
            return;
        }
        world.spawnParticle(Particle.BLOCK, center, count, spread, Math.max(0.05, spread * 0.45), spread,
                speed, BEDROCK.createBlockData());
    }

    /**
     * Uniform scale on all three axes.
     */
    private BlockDisplay spawnBedrockDisplay(Location location, float scale) {
        return spawnBedrockDisplay(location, new Vector3f(scale, scale, scale));
    }

    private BlockDisplay spawnBedrockDisplay(Location location, Vector3f scale) {
        // Settings are applied in the spawn callback, so the display is configured before it
        // enters the world. Non-persistence keeps it from being saved with the chunk if it is
        // never removed.
        BlockDisplay display = location.getWorld().spawn(location, BlockDisplay.class, spawned -> {
            spawned.setBlock(BEDROCK.createBlockData());
            spawned.setGravity(false);
            spawned.setInvulnerable(true);
            spawned.setPersistent(false);
            // A two-tick interpolation smooths the per-tick teleports that animate these displays.
            spawned.setTeleportDuration(2);
            // The translation of minus half the x and z scale centres the block horizontally on
            // the location, with its bottom at the location's height.
            spawned.setTransformation(new Transformation(
                    new Vector3f(-scale.x / 2.0F, 0.0F, -scale.z / 2.0F),
                    new Quaternionf(),
                    scale,
                    new Quaternionf()
            ));
        });
        activeDisplays.add(display);
        return display;
    }

    /**
     * Accepts null and displays that are already gone, so cancel paths can call it for every
     * display in a list.
     */
    private void removeDisplay(BlockDisplay display) {
        activeDisplays.remove(display);
        if (display != null && display.isValid()) {
            display.remove();
        }
    }

    /**
     * Scans from 2 blocks above to 6 below, within world height limits, for the first spot with a
     * solid floor under passable space. For a player at y 64 standing on a block at 63, it returns
     * x + 0.5, 64, z + 0.5. The new Location resets yaw and pitch. If no such spot is found, a
     * copy of the input is returned.
     */
    private static Location grounded(Location location) {
        World world = location.getWorld();
        if (world == null) {
            return location;
        }
        int x = location.getBlockX();
        int z = location.getBlockZ();
        int startY = Math.min(world.getMaxHeight() - 2, location.getBlockY() + 2);
        int endY = Math.max(world.getMinHeight() + 1, location.getBlockY() - 6);
        for (int y = startY; y >= endY; y--) {
            Block floor = world.getBlockAt(x, y - 1, z);
            Block space = world.getBlockAt(x, y, z);
            if (!floor.isPassable() && space.isPassable()) {
                return new Location(world, x + 0.5, y, z + 0.5);
            }
        }
        return location.clone();
    }

    /**
     * Record equality compares both UUIDs, so newly built keys find existing map and set entries.
     */
    private record FractureKey(UUID attackerId, UUID targetId) {
    }

    /**
     * hits is the current combo count, and lastHitAt and cooldownUntil are epoch milliseconds.
     * Their zero defaults make a new state look expired and off cooldown.
     */
    private static final class FractureState {
        private int hits;
        private long lastHitAt;
        private long cooldownUntil;
    }
}
