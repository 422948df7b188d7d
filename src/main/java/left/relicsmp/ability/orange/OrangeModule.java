/*
 * Implements the orange relic's three abilities and its passives. The constructor registers
 * fireslam, rocket_burst and flameguard with the AbilityManager, along with HUD status lines and
 * event listeners, and starts a timer that runs every tick. Ability handlers only record state in
 * per-player maps keyed by UUID, with wall-clock millisecond deadlines. The tick task and the
 * damage listeners read that state later to move players, spawn trails and deal area damage.
 * Passive checks go through PassiveSupport by tier, while the active effects need an orange relic
 * in the off hand that is unbound or bound to that player.
 */
package left.relicsmp.ability.orange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import left.relicsmp.ability.AbilityDefinition;
import left.relicsmp.ability.AbilityManager;
import left.relicsmp.ability.AbilityTrigger;
import left.relicsmp.ability.AbilityVfx;
import left.relicsmp.config.BalanceConfig;
import left.relicsmp.i18n.TranslationService;
import left.relicsmp.item.RelicItemData;
import left.relicsmp.passive.PassiveSupport;
import left.relicsmp.relic.RelicType;
import left.relicsmp.relic.Tier;

import org.bukkit.ChatColor;
import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public final class OrangeModule implements Listener {
    private final JavaPlugin plugin;
    private final AbilityManager abilityManager;
    private final BalanceConfig balance;
    /**
     * Both modifiers use ADD_SCALAR with the multiplier minus one, so the default of 5.0 adds 4.0
     * times the base value, giving five times the base speed on its own. Clamping the multiplier
     * to at least 1.0 keeps the amount from going negative.
     */
    private final AttributeModifier moltenMiningModifier;
    private final AttributeModifier moltenBreakSpeedModifier;
    /**
     * Players whose next melee hit triggers the fireslam explosion. A player leaves this set only
     * when onFireslam consumes that hit.
     */
    private final Set<UUID> fireslamArmed = new HashSet<>();
    /**
     * Charge count and refill deadline per player. cooldownUntil stays 0 while charges remain and
     * is set only when the last charge is spent.
     */
    private final Map<UUID, BurstState> bursts = new HashMap<>();
    /**
     * Bursts still in flight, used for trail particles and for the ground-slam landing check.
     */
    private final Map<UUID, ActiveBurst> activeBursts = new HashMap<>();
    /**
     * Flameguard expiry times. Entries are never removed; an entry counts only while its time is
     * still in the future.
     */
    private final Map<UUID, Long> flameguardUntil = new HashMap<>();
    private final Map<UUID, Long> thermalWakeUntil = new HashMap<>();
    /**
     * Earliest time the next thermal-wake trail point may be dropped for each player.
     */
    private final Map<UUID, Long> nextHeatPoint = new HashMap<>();
    /**
     * Keyed by the entity that was hit, not by the trail owner, so one entity is hit at most once
     * per second across every trail.
     */
    private final Map<UUID, Long> thermalContactCooldowns = new HashMap<>();
    private final List<HeatPoint> heatPoints = new ArrayList<>();
    /**
     * Tracks who currently has the molten modifiers, so adding and removing them is done only once
     * per state change.
     */
    private final Set<UUID> moltenMiningPlayers = new HashSet<>();

    public OrangeModule(JavaPlugin plugin, AbilityManager abilityManager) {
        this.plugin = plugin;
        this.abilityManager = abilityManager;
        this.balance = new BalanceConfig(plugin);
        double miningMultiplier = Math.max(1.0, balance.number("orange.passives.molten-affinity.mining-speed-multiplier", 5.0));
        moltenMiningModifier = new AttributeModifier(
                new NamespacedKey(plugin, "molten_affinity_mining"),
                miningMultiplier - 1.0,
                AttributeModifier.Operation.ADD_SCALAR);
        moltenBreakSpeedModifier = new AttributeModifier(
                new NamespacedKey(plugin, "molten_affinity_break_speed"),
                miningMultiplier - 1.0,
                AttributeModifier.Operation.ADD_SCALAR);

        abilityManager.register(
                new AbilityDefinition("fireslam", RelicType.ORANGE, Tier.ONE, AbilityTrigger.RIGHT_CLICK, balance.ticks("orange.abilities.fireslam.cooldown-seconds", 60.0)),
                context -> fireslam(context.player()));
        // The cooldown is 0 because rocketBurst manages its own charge-based cooldown.
        abilityManager.register(
                new AbilityDefinition("rocket_burst", RelicType.ORANGE, Tier.TWO, AbilityTrigger.SNEAK_RIGHT_CLICK, 0L),
                context -> rocketBurst(context.player()));
        abilityManager.register(
                new AbilityDefinition("flameguard", RelicType.ORANGE, Tier.THREE, AbilityTrigger.SNEAK_LEFT_CLICK, balance.ticks("orange.abilities.flameguard.cooldown-seconds", 300.0)),
                context -> flameguard(context.player()));
        // Fireslam is passed an expiry of 0, so the HUD shows the ready label while the ability is
        // armed and nothing otherwise.
        abilityManager.registerHudStatus("fireslam",
                player -> timedOrArmedStatus(player, fireslamArmed.contains(player.getUniqueId()), 0L, "hud.hit_ready"));
        abilityManager.registerHudStatus("rocket_burst", this::rocketBurstStatus);
        // Flameguard is never armed, so its HUD line shows the seconds left and disappears once it
        // expires.
        abilityManager.registerHudStatus("flameguard",
                player -> timedOrArmedStatus(player, false, flameguardUntil.getOrDefault(player.getUniqueId(), 0L), "hud.active"));

        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // Runs on every tick after a one-tick delay. tickBursts also drives molten affinity and
        // thermal wake.
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::tickBursts, 1L, 1L);
    }

    private boolean fireslam(Player player) {
        // Only arms the ability. The explosion happens later in onFireslam, on the next entity
        // this player damages.
        fireslamArmed.add(player.getUniqueId());
        return true;
    }

    private boolean rocketBurst(Player player) {
        long now = System.currentTimeMillis();
        int maxCharges = Math.max(1, balance.count("orange.abilities.rocket-burst.charges", 3));
        BurstState state = bursts.get(player.getUniqueId());
        // && binds tighter than ||, so the charges refill when there is no state yet or when the
        // state is empty and its cooldown has passed. With 3 charges, three bursts leave 2, 1 and
        // then 0, and the third one sets the 30 s deadline.
        if (state == null || state.charges == 0 && state.cooldownUntil <= now) {
            state = new BurstState(maxCharges, 0L);
        }

        // Being out of charges during the cooldown returns false and changes nothing.
        if (state.charges == 0) {
            return false;
        }

        BurstDirection burstDirection = getBurstDirection(player);
        player.setVelocity(burstDirection.direction.multiply(balance.number("orange.abilities.rocket-burst.speed", 1.75)));
        player.setFallDistance(0.0F);
        // A downward burst gets a long window (10 s by default) in which to reach the ground. An
        // ordinary boost only keeps its trail for 2 s.
        activeBursts.put(player.getUniqueId(), new ActiveBurst(
                now + balance.millis(burstDirection.downward
                        ? "orange.abilities.rocket-burst.groundslam-timeout-seconds"
                        : "orange.abilities.rocket-burst.boost-duration-seconds", burstDirection.downward ? 10.0 : 2.0),
                burstDirection.downward));

        // The tier-2 passive lays a damaging trail for a few seconds after each burst.
        if (PassiveSupport.hasRelic(player, RelicType.ORANGE, 2)) {
            thermalWakeUntil.put(player.getUniqueId(), now + balance.millis("orange.passives.thermal-wake.duration-seconds", 3.0));
        }

        // BurstState is an immutable record, so the spent charge is stored as a new record.
        int remainingCharges = state.charges - 1;
        bursts.put(player.getUniqueId(), new BurstState(
                remainingCharges,
                remainingCharges == 0
                        ? now + balance.millis("orange.abilities.rocket-burst.cooldown-seconds", 30.0)
                        : 0L));
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0F, 0.8F);
        spawnRocketParticles(player);
        return true;
    }

    // Looking steeply downward turns the burst into a ground slam.
    private static BurstDirection getBurstDirection(Player player) {
        Vector look = player.getEyeLocation().getDirection().normalize();
        // Y at or below -0.6 means looking roughly 37 degrees or more below the horizontal.
        return new BurstDirection(look, look.getY() <= -0.6);
    }

    private boolean flameguard(Player player) {
        // onFlameguard checks this deadline and cancels all damage until it passes.
        flameguardUntil.put(player.getUniqueId(), System.currentTimeMillis() + balance.millis("orange.abilities.flameguard.duration-seconds", 5.0));
        player.getWorld().spawnParticle(Particle.FLAME, player.getLocation().add(0, 1, 0), 6, 0.35, 0.55, 0.35, 0.025);
        return true;
    }

    private void tickBursts() {
        long now = System.currentTimeMillis();
        tickMoltenAffinity();
        tickThermalWake(now);
        // Iterates over a copy of the keys because entries are removed inside the loop.
        for (UUID playerId : Set.copyOf(activeBursts.keySet())) {
            Player player = plugin.getServer().getPlayer(playerId);
            ActiveBurst burst = activeBursts.get(playerId);
            // A burst ends early if the player is offline or no longer holds an orange relic in
            // the off hand.
            if (player == null || burst == null || burst.expiresAt < now || !hasOrangeRelic(player)) {
                activeBursts.remove(playerId);
                continue;
            }
            spawnRocketParticles(player);
            // Upward and sideways bursts only need their trail, so they skip the ground-slam
            // logic.
            if (!burst.downward) {
                continue;
            }
            // Touching the ground ends a downward burst. Only a tier-three relic turns the landing
            // into a stunning explosion.
            if (player.isOnGround()) {
                activeBursts.remove(playerId);
                if (hasTierThreeOrangeRelic(player)) {
                    explode(player, player.getLocation(), balance.number("orange.abilities.rocket-burst.groundslam-radius", 5.0),
                            balance.number("orange.abilities.rocket-burst.groundslam-damage", 20.0), true);
                }
                continue;
            }
            Vector velocity = player.getVelocity();
            // Keeps 35 % of horizontal speed and forces a fall of at least 3.5 blocks per tick, so
            // (1.0, -0.5, 0.4) becomes (0.35, -3.5, 0.14). Resetting the fall distance prevents
            // fall damage from the dive.
            player.setVelocity(new Vector(velocity.getX() * 0.35, Math.min(velocity.getY(), -3.5), velocity.getZ() * 0.35));
            player.setFallDistance(0.0F);
        }
    }

    private void tickMoltenAffinity() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            boolean active = PassiveSupport.hasRelic(player, RelicType.ORANGE, 1) && player.isInLava();
            if (!active) {
                removeMoltenMining(player);
                // Further down, this loop turns on the swim pose in lava. Without this, the pose would stick
                // after leaving lava, while real water swimming is left alone.
                if (!player.isInWater() && player.isSwimming()) {
                    player.setSwimming(false);
                }
                continue;
            }

            addMoltenMining(player);
            // Clears fire and fall distance on every tick spent in lava while the passive is
            // active.
            player.setFireTicks(0);
            player.setFallDistance(0.0F);

            Input input = player.getCurrentInput();
            // Flattens the look direction to the horizontal. Looking straight up or down leaves
            // almost nothing, so +Z is used instead.
            Vector forward = player.getEyeLocation().getDirection().setY(0);
            if (forward.lengthSquared() < 0.001) {
                forward = new Vector(0, 0, 1);
            }
            forward.normalize();
            // The horizontal perpendicular to forward; for forward (0,0,1) it is (-1,0,0).
            Vector right = new Vector(-forward.getZ(), 0, forward.getX());
            Vector movement = new Vector();
            if (input.isForward()) {
                movement.add(forward);
            }
            if (input.isBackward()) {
                movement.subtract(forward);
            }
            if (input.isRight()) {
                movement.add(right);
            }
            if (input.isLeft()) {
                movement.subtract(right);
            }
            double swimSpeed = balance.number("orange.passives.molten-affinity.swim-speed", 0.24);
            if (input.isSprint()) {
                // Sprinting raises the default 0.24 to 0.288.
                swimSpeed *= 1.2;
            }
            // Opposite keys cancel each other to a zero vector, which is left unnormalized so it
            // stays zero.
            if (movement.lengthSquared() > 0.001) {
                movement.normalize().multiply(swimSpeed);
            }

            Vector velocity = player.getVelocity();
            // Keeps 45 % of the previous horizontal velocity and adds the input, which gives quick
            // acceleration and braking.
            velocity.setX(velocity.getX() * 0.45 + movement.getX());
            velocity.setZ(velocity.getZ() * 0.45 + movement.getZ());
            double verticalSpeed = balance.number("orange.passives.molten-affinity.vertical-speed", 0.16);
            if (input.isJump()) {
                velocity.setY(verticalSpeed);
            } else if (input.isSneak()) {
                velocity.setY(-verticalSpeed);
            } else {
                // With no vertical input the player drifts gently upward: a Y of 0 becomes 0.035,
                // and -0.2 gives -0.055, clamped to -0.04.
                velocity.setY(Math.max(-0.04, Math.min(0.08, velocity.getY() * 0.45 + 0.035)));
            }
            // The swim pose is shown only while the player is giving movement input.
            player.setSwimming(movement.lengthSquared() > 0.001 || input.isJump() || input.isSneak());
            player.setVelocity(velocity);
        }
    }

    private void addMoltenMining(Player player) {
        // Set.add returns false when the player already has the modifiers, which avoids reapplying
        // them on every tick.
        if (!moltenMiningPlayers.add(player.getUniqueId())) {
            return;
        }
        AttributeInstance attribute = player.getAttribute(Attribute.SUBMERGED_MINING_SPEED);
        if (attribute != null) {
            // The modifier is removed before it is added, so it is never applied twice to the same
            // attribute.
            attribute.removeModifier(moltenMiningModifier);
            attribute.addTransientModifier(moltenMiningModifier);
        }
        AttributeInstance breakSpeed = player.getAttribute(Attribute.BLOCK_BREAK_SPEED);
        if (breakSpeed != null) {
            breakSpeed.removeModifier(moltenBreakSpeedModifier);
            breakSpeed.addTransientModifier(moltenBreakSpeedModifier);
        }
    }

    private void removeMoltenMining(Player player) {
        // Does nothing for players who were never given the modifiers.
        if (!moltenMiningPlayers.remove(player.getUniqueId())) {
            return;
        }
        AttributeInstance attribute = player.getAttribute(Attribute.SUBMERGED_MINING_SPEED);
        if (attribute != null) {
            attribute.removeModifier(moltenMiningModifier);
        }
        AttributeInstance breakSpeed = player.getAttribute(Attribute.BLOCK_BREAK_SPEED);
        if (breakSpeed != null) {
            breakSpeed.removeModifier(moltenBreakSpeedModifier);
        }
    }

    private void tickThermalWake(long now) {
        // Expired wakes are dropped first, so the loop only handles active ones.
        thermalWakeUntil.entrySet().removeIf(entry -> entry.getValue() < now);
        for (Map.Entry<UUID, Long> entry : thermalWakeUntil.entrySet()) {
            Player player = plugin.getServer().getPlayer(entry.getKey());
            if (player == null || !PassiveSupport.hasRelic(player, RelicType.ORANGE, 2)) {
                continue;
            }
            // Drops a trail point every 150 ms, so a 3 s wake leaves about 20 points.
            if (nextHeatPoint.getOrDefault(entry.getKey(), 0L) <= now) {
                // The sideways axis comes from horizontal velocity, then from the look direction,
                // then from +Z, whichever is first non-negligible.
                Vector facing = player.getVelocity().clone().setY(0);
                if (facing.lengthSquared() < 0.01) {
                    facing = player.getEyeLocation().getDirection().setY(0);
                }
                if (facing.lengthSquared() < 0.01) {
                    facing = new Vector(0, 0, 1);
                }
                facing.normalize();
                Vector sideways = new Vector(-facing.getZ(), 0, facing.getX());
                // The location is cloned so the point stays where it was dropped. It expires when
                // the owner's wake ends, so the whole trail vanishes at the same moment.
                heatPoints.add(new HeatPoint(entry.getKey(), player.getLocation().clone(), sideways, entry.getValue()));
                nextHeatPoint.put(entry.getKey(), now + 150L);
            }
        }

        heatPoints.removeIf(point -> point.expiresAt < now);
        for (HeatPoint point : heatPoints) {
            Player owner = plugin.getServer().getPlayer(point.ownerId);
            // Points whose owner is offline or lacks the tier-2 passive stay in the list but do
            // nothing until they expire.
            if (owner == null || !PassiveSupport.hasRelic(owner, RelicType.ORANGE, 2)) {
                continue;
            }
            point.location.getWorld().spawnParticle(Particle.FLAME, point.location.clone().add(0, 0.15, 0), 2, 0.18, 0.05, 0.18, 0.01);
            double contactRadius = balance.number("orange.passives.thermal-wake.contact-radius", 0.75);
            for (LivingEntity entity : point.location.getWorld().getNearbyLivingEntities(point.location, contactRadius)) {
                // The owner is never hit by their own trail.
                if (entity.getUniqueId().equals(point.ownerId)
                        || thermalContactCooldowns.getOrDefault(entity.getUniqueId(), 0L) > now) {
                    continue;
                }
                // Push the entity away to whichever side of the trail it stands on.
                Vector relative = entity.getLocation().toVector().subtract(point.location.toVector());
                // The sign of the projection onto the sideways axis decides the push direction, so
                // entities are shoved outward from the trail line.
                double side = relative.dot(point.sideways) >= 0 ? 1.0 : -1.0;
                // The owner is passed as the source of the damage.
                entity.damage(balance.number("orange.passives.thermal-wake.damage", 2.0), owner);
                entity.setVelocity(entity.getVelocity().add(point.sideways.clone().multiply(0.35 * side)));
                thermalContactCooldowns.put(entity.getUniqueId(), now + 1000L);
            }
        }
    }

    /**
     * Refills and stores the state the same way rocketBurst does, so the HUD never shows an
     * expired cooldown as 0 charges.
     */
    private String rocketBurstStatus(Player player) {
        long now = System.currentTimeMillis();
        int maxCharges = Math.max(1, balance.count("orange.abilities.rocket-burst.charges", 3));
        BurstState state = bursts.get(player.getUniqueId());
        if (state == null || state.charges == 0 && state.cooldownUntil <= now) {
            state = new BurstState(maxCharges, 0L);
            bursts.put(player.getUniqueId(), state);
        }

        if (state.charges > 0) {
            return ChatColor.GOLD + Integer.toString(state.charges) + "/" + maxCharges;
        }
        // Rounds up to whole seconds with a minimum of 1, so 1500 ms left shows as 2.
        long seconds = Math.max(1L, (state.cooldownUntil - now + 999L) / 1000L);
        return ChatColor.RED + "0/" + maxCharges + " " + AbilityManager.formatSeconds(seconds);
    }

    /**
     * Returns null when there is nothing to display. Being armed with no expiry shows the label
     * alone.
     */
    private static String timedOrArmedStatus(Player player, boolean armed, long expiresAt, String labelKey) {
        String label = TranslationService.text(player, labelKey);
        if (armed && expiresAt <= 0) {
            return ChatColor.GOLD + label;
        }
        long remaining = expiresAt - System.currentTimeMillis();
        if (remaining <= 0) {
            return null;
        }
        return ChatColor.GOLD + label + " " + AbilityManager.formatSeconds((remaining + 999L) / 1000L);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onFireslam(EntityDamageByEntityEvent event) {
        // Only direct hits by a player count; projectiles and other damagers are ignored.
        if (!(event.getDamager() instanceof Player player)) {
            return;
        }
        // The relic check runs first, so attacking without the relic leaves fireslam armed. remove
        // both tests and consumes the armed state.
        if (!hasOrangeRelic(player) || !fireslamArmed.remove(player.getUniqueId())) {
            return;
        }
        // The explosion is centred on the victim, which is within the radius and takes the area
        // damage on top of the hit.
        explode(player, event.getEntity().getLocation(), balance.number("orange.abilities.fireslam.radius", 4.0),
                balance.number("orange.abilities.fireslam.damage", 6.0), false);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onFlameguard(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player) || !hasOrangeRelic(player)) {
            return;
        }
        // The tier-1 passive grants immunity to fire, fire tick, lava and hot-floor damage.
        if (PassiveSupport.hasRelic(player, RelicType.ORANGE, 1) && (
                event.getCause() == EntityDamageEvent.DamageCause.FIRE
                        || event.getCause() == EntityDamageEvent.DamageCause.FIRE_TICK
                        || event.getCause() == EntityDamageEvent.DamageCause.LAVA
                        || event.getCause() == EntityDamageEvent.DamageCause.HOT_FLOOR)) {
            event.setCancelled(true);
            player.setFireTicks(0);
            return;
        }
        // While active, flameguard cancels damage of every cause.
        Long until = flameguardUntil.get(player.getUniqueId());
        if (until != null && until >= System.currentTimeMillis()) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onCombust(EntityCombustEvent event) {
        // This needs the tier-1 passive but not a held relic, unlike the damage handler.
        if (event.getEntity() instanceof Player player && PassiveSupport.hasRelic(player, RelicType.ORANGE, 1)) {
            event.setCancelled(true);
            player.setFireTicks(0);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Only the attribute modifiers are cleared on quit; the other maps keep their entries.
        removeMoltenMining(event.getPlayer());
    }

    /**
     * Transient modifiers are removed from online players so none are left behind when the plugin
     * stops.
     */
    public void shutdown() {
        for (UUID playerId : Set.copyOf(moltenMiningPlayers)) {
            Player player = plugin.getServer().getPlayer(playerId);
            if (player != null) {
                removeMoltenMining(player);
            }
        }
    }

    private static void spawnRocketParticles(Player player) {
        AbilityVfx.renderRocketTrail(player);
    }

    /**
     * Damages every living entity within the radius except the source. The knockback replaces Y
     * with 0.55, and entities less than 0.1 blocks from the centre are not pushed. Stun applies
     * Slowness at amplifier 9 for 20 ticks.
     */
    private static void explode(Player source, Location center, double radius, double damage, boolean stun) {
        AbilityVfx.impact(center, AbilityVfx.ORANGE, AbilityVfx.ORANGE_ACCENT, radius);
        center.getWorld().spawnParticle(Particle.EXPLOSION, center.clone().add(0, 0.7, 0), 2, 0.6, 0.4, 0.6, 0);
        center.getWorld().spawnParticle(Particle.FLAME, center.clone().add(0, 0.5, 0), 18, 0.9, 0.5, 0.9, 0.07);
        center.getWorld().playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 1.0F, 1.0F);
        for (LivingEntity entity : center.getWorld().getNearbyLivingEntities(center, radius)) {
            if (entity.equals(source)) {
                continue;
            }
            entity.damage(damage, source);
            Vector push = entity.getLocation().toVector().subtract(center.toVector());
            if (push.lengthSquared() > 0.01) {
                entity.setVelocity(push.normalize().multiply(1.25).setY(0.55));
            }
            if (stun) {
                entity.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 20, 9, false, true, true), true);
            }
        }
    }

    private static boolean hasOrangeRelic(Player player) {
        // A relic with no owner counts for anyone; a bound relic counts only for its owner.
        return RelicItemData.read(player.getInventory().getItemInOffHand())
                .filter(data -> data.relicType() == RelicType.ORANGE)
                .map(data -> data.ownerId() == null || data.ownerId().equals(player.getUniqueId()))
                .orElse(false);
    }

    private static boolean hasTierThreeOrangeRelic(Player player) {
        // The same off-hand check as hasOrangeRelic, but the tier level must also be at least 3.
        return RelicItemData.read(player.getInventory().getItemInOffHand())
                .filter(data -> data.relicType() == RelicType.ORANGE && data.tier().level() >= 3)
                .map(data -> data.ownerId() == null || data.ownerId().equals(player.getUniqueId()))
                .orElse(false);
    }

    /**
     * Charges left and the time they refill. Replaced as a whole on each change.
     */
    private record BurstState(int charges, long cooldownUntil) {
    }

    /**
     * Deadline for the burst and whether it is a ground slam.
     */
    private record ActiveBurst(long expiresAt, boolean downward) {
    }

    private record BurstDirection(Vector direction, boolean downward) {
    }

    /**
     * One trail segment with its owner, fixed position, push axis and expiry.
     */
    private record HeatPoint(UUID ownerId, Location location, Vector sideways, long expiresAt) {
    }
}
