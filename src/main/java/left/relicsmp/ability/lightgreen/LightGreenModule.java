/*
 * Implements the light green relic: it registers three active abilities (dash, overdrive, perfect
 * swing) and their HUD status lines with the ability manager, and runs passives through damage
 * event handlers and two repeating scheduler tasks. Per-player state lives in UUID-keyed maps.
 * Dashes are stored when they start and are then driven every tick by tickDashes. The timed
 * windows hold wall-clock expiry times in milliseconds, which both the HUD callbacks and the
 * damage handlers read. The constructor registers the listener and starts both timers, so each
 * instance it builds adds another set of handlers and tasks.
 */
package left.relicsmp.ability.lightgreen;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import left.relicsmp.ability.AbilityDefinition;
import left.relicsmp.ability.AbilityManager;
import left.relicsmp.ability.AbilityTrigger;
import left.relicsmp.ability.AbilityVfx;
import left.relicsmp.ability.CooldownManager;
import left.relicsmp.config.BalanceConfig;
import left.relicsmp.i18n.TranslationService;
import left.relicsmp.item.RelicItemData;
import left.relicsmp.passive.PassiveSupport;
import left.relicsmp.relic.RelicType;
import left.relicsmp.relic.Tier;

import org.bukkit.ChatColor;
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
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public final class LightGreenModule implements Listener {
    /**
     * Minimum dot product between the player's normalized look direction and the normalized
     * direction to another player; 0.45 accepts anyone within about 63 degrees of where the player
     * is looking.
     */
    private static final double SLIPSTREAM_VIEW_DOT = 0.45;

    private final JavaPlugin plugin;
    private final BalanceConfig balance;
    /**
     * Plain HashMaps are enough here because event handlers and runTaskTimer tasks all run on the
     * server main thread.
     */
    private final Map<UUID, ActiveDash> activeDashes = new HashMap<>();
    /**
     * Expiry time in epoch millis; the first hit dealt by the player removes the entry, whatever
     * that hit's outcome.
     */
    private final Map<UUID, Long> perfectSwingUntil = new HashMap<>();
    /**
     * Epoch millis before which sixth sense cannot fire again for that defender.
     */
    private final Map<UUID, Long> sixthSenseCooldowns = new HashMap<>();
    /**
     * Used only for the HUD countdown; the actual boost comes from the potion effects applied in
     * overdrive.
     */
    private final Map<UUID, Long> overdriveUntil = new HashMap<>();

    public LightGreenModule(JavaPlugin plugin, AbilityManager abilityManager) {
        this.plugin = plugin;
        this.balance = new BalanceConfig(plugin);
        // Cooldowns are read from the balance config in seconds and converted to ticks, with
        // defaults of 8, 120 and 60 seconds; each handler returns whether the ability actually
        // fired.
        abilityManager.register(
                new AbilityDefinition("dash", RelicType.LIGHT_GREEN, Tier.ONE, AbilityTrigger.RIGHT_CLICK,
                        balance.ticks("light-green.abilities.dash.cooldown-seconds", 8)),
                context -> dash(context.player()));
        abilityManager.register(
                new AbilityDefinition("overdrive", RelicType.LIGHT_GREEN, Tier.TWO, AbilityTrigger.SNEAK_RIGHT_CLICK,
                        balance.ticks("light-green.abilities.overdrive.cooldown-seconds", 120)),
                context -> overdrive(context.player()));
        abilityManager.register(
                new AbilityDefinition("perfect_swing", RelicType.LIGHT_GREEN, Tier.THREE, AbilityTrigger.SNEAK_LEFT_CLICK,
                        balance.ticks("light-green.abilities.perfect-swing.cooldown-seconds", 60)),
                context -> armPerfectSwing(context.player()));
        // Returning null means the HUD shows no status for that ability.
        abilityManager.registerHudStatus("dash", player -> activeDashes.containsKey(player.getUniqueId())
                ? ChatColor.GREEN + TranslationService.text(player, "hud.active")
                : null);
        abilityManager.registerHudStatus("overdrive", player -> timedStatus(player, overdriveUntil.getOrDefault(player.getUniqueId(), 0L)));
        abilityManager.registerHudStatus("perfect_swing", player -> timedStatus(player, perfectSwingUntil.getOrDefault(player.getUniqueId(), 0L)));
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // Slipstream is checked every 5 ticks, and the 12-tick speed effect it grants outlasts
        // that gap, so the boost stays continuous while the player keeps following someone.
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::updateSlipstream, 0L, 5L);
        // Dashes are advanced every tick, starting one tick after construction.
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::tickDashes, 1L, 1L);
    }

    /**
     * Re-arming overwrites any earlier window rather than extending it.
     */
    private boolean armPerfectSwing(Player player) {
        perfectSwingUntil.put(player.getUniqueId(), System.currentTimeMillis()
                + balance.millis("light-green.abilities.perfect-swing.duration-seconds", 5));
        return true;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPerfectSwing(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player player)) {
            return;
        }
        Long expiresAt = perfectSwingUntil.remove(player.getUniqueId());
        if (expiresAt == null || expiresAt < System.currentTimeMillis() || !hasLightGreenInOffhand(player)) {
            return;
        }
        // The damage is multiplied, so 8 damage with the default 1.5 becomes 12.
        event.setDamage(event.getDamage()
                * balance.number("light-green.abilities.perfect-swing.damage-multiplier", 1.5));
        AbilityVfx.impact(event.getEntity().getLocation(), AbilityVfx.LIGHT_GREEN, AbilityVfx.LIGHT_GREEN_ACCENT, 1.25);
        player.getWorld().spawnParticle(Particle.CRIT, event.getEntity().getLocation().add(0, 1, 0), 6,
                0.3, 0.4, 0.3, 0.08);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onSixthSense(EntityDamageByEntityEvent event) {
        LivingEntity attacker = PassiveSupport.livingAttacker(event.getDamager());
        // The attacker counts only if the defender holds a light green relic at level 2 and the
        // attacker is behind the defender.
        if (!(event.getEntity() instanceof Player defender) || attacker == null
                || !PassiveSupport.hasRelic(defender, RelicType.LIGHT_GREEN, 2)
                || !PassiveSupport.isBehind(defender, attacker)) {
            return;
        }
        long now = System.currentTimeMillis();
        // The cooldown is started only when a hit is actually cancelled, so hits from the front do
        // not use it up.
        if (sixthSenseCooldowns.getOrDefault(defender.getUniqueId(), 0L) > now) {
            return;
        }
        event.setCancelled(true);
        sixthSenseCooldowns.put(defender.getUniqueId(), now
                + balance.millis("light-green.passives.sixth-sense.cooldown-seconds", 45));
        // Amplifier 0 is Weakness I, and the force flag replaces any Weakness the attacker already
        // has.
        attacker.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS,
                balance.durationTicks("light-green.passives.sixth-sense.weakness-duration-seconds", 3), 0,
                false, true, true), true);
        defender.getWorld().spawnParticle(Particle.CLOUD, defender.getLocation().add(0, 1, 0), 18,
                0.45, 0.65, 0.45, 0.05);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onNoFallDamage(EntityDamageEvent event) {
        // Fall damage is cancelled only at relic level 3, and fall distance is reset so the fall
        // does not keep building.
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL
                && event.getEntity() instanceof Player player
                && PassiveSupport.hasRelic(player, RelicType.LIGHT_GREEN, 3)) {
            event.setCancelled(true);
            player.setFallDistance(0);
        }
    }

    private boolean dash(Player player) {
        Location origin = player.getLocation();
        // Only one dash per player can run at a time.
        if (activeDashes.containsKey(player.getUniqueId())) {
            return false;
        }
        Vector look = origin.getDirection().normalize();
        Vector horizontal = new Vector(look.getX(), 0, look.getZ());
        // Looking almost straight up or down leaves no usable horizontal direction, so no dash
        // starts.
        if (horizontal.lengthSquared() < 0.001) {
            return false;
        }
        // Pitch is scaled by 0.55 and clamped: a look Y of 0.8 gives 0.44, capped to 0.35, and a
        // look Y of -0.6 gives -0.33, raised to -0.20.
        double vertical = Math.max(-0.20, Math.min(0.35, look.getY() * 0.55));
        Vector direction = new Vector(look.getX(), vertical, look.getZ()).normalize();
        double safeDistance = findSafeDashDistance(player, direction,
                balance.number("light-green.abilities.dash.range", 8));
        // If the sample at 0.7 is already blocked, the distance is 0.35 and the dash is refused.
        if (safeDistance < 0.5) {
            return false;
        }
        int durationTicks = Math.max(1,
                balance.durationTicks("light-green.abilities.dash.duration-seconds", 0.35));
        // Starting speed per tick is distance over duration times 1.35; for example, 8 blocks over
        // 7 ticks gives about 1.54.
        activeDashes.put(player.getUniqueId(), new ActiveDash(direction,
                safeDistance / durationTicks * 1.35, durationTicks));
        player.setFallDistance(0);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_BREEZE_WIND_BURST, 1, 1.2f);
        spawnDashParticles(player);
        return true;
    }

    private boolean overdrive(Player player) {
        int duration = balance.durationTicks("light-green.abilities.overdrive.duration-seconds", 10);
        // Duration ticks are converted to millis so the HUD can count down in real time.
        overdriveUntil.put(player.getUniqueId(), System.currentTimeMillis() + duration * CooldownManager.MILLIS_PER_TICK);
        // Amplifier 3 is Speed IV and amplifier 1 is Haste II.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, duration, 3, false, true, true), true);
        player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, duration, 1, false, true, true), true);
        return true;
    }

    private static String timedStatus(Player player, long expiresAt) {
        long remaining = expiresAt - System.currentTimeMillis();
        if (remaining <= 0) {
            return null;
        }
        // Seconds are rounded up, so 1200 ms left shows 2 and exactly 1000 ms shows 1.
        return ChatColor.GREEN + TranslationService.text(player, "hud.active") + " "
                + AbilityManager.formatSeconds((remaining + 999L) / 1000L);
    }

    private void tickDashes() {
        Iterator<Map.Entry<UUID, ActiveDash>> iterator = activeDashes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ActiveDash> entry = iterator.next();
            Player player = plugin.getServer().getPlayer(entry.getKey());
            ActiveDash dash = entry.getValue();
            // A dash that loses its player, or whose player no longer holds the relic in the
            // offhand, is dropped at once without the end brake.
            if (player == null || !player.isOnline() || player.isDead() || !hasLightGreenInOffhand(player)) {
                iterator.remove();
                continue;
            }
            // Velocity is set again every tick, overriding gravity and drag for the whole dash.
            player.setVelocity(new Vector(dash.direction().getX() * dash.speed(),
                    dash.direction().getY() * dash.speed(), dash.direction().getZ() * dash.speed()));
            player.setFallDistance(0);
            spawnDashParticles(player);
            int ticksLeft = dash.ticksLeft() - 1;
            if (ticksLeft <= 0) {
                // Brake at the end of the dash and never carry upward momentum out of it
                Vector endVelocity = player.getVelocity();
                player.setVelocity(new Vector(endVelocity.getX() * 0.25,
                        Math.min(endVelocity.getY(), 0.0), endVelocity.getZ() * 0.25));
                iterator.remove();
            } else {
                // Speed falls by 4% each tick, so 1.54 becomes about 1.48.
                entry.setValue(new ActiveDash(dash.direction(), dash.speed() * 0.96, ticksLeft));
            }
        }
    }

    private static void spawnDashParticles(Player player) {
        AbilityVfx.renderWindTrail(player);
    }

    private static double findSafeDashDistance(Player player, Vector direction, double maxDistance) {
        double safeDistance = 0;
        // Steps outward in 0.35-block increments, stopping at the first point where the feet or
        // head block is not passable, and returns the last clear distance; with range 8 this tests
        // at most 22 points.
        for (double distance = 0.35; distance <= maxDistance; distance += 0.35) {
            Location feet = player.getLocation().clone().add(direction.clone().multiply(distance));
            if (!feet.getBlock().isPassable() || !feet.clone().add(0, 1, 0).getBlock().isPassable()) {
                break;
            }
            safeDistance = distance;
        }
        return safeDistance;
    }

    private void updateSlipstream() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (!hasLightGreenInOffhand(player)) {
                continue;
            }
            if (isFollowingAnotherPlayer(player)) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 12, 0, true, false, false), true);
            } else {
                // Drop the short slipstream boost once the player stops following someone
                PotionEffect current = player.getPotionEffect(PotionEffectType.SPEED);
                // Only a level-I speed effect with 12 ticks or fewer left is removed, which leaves
                // overdrive's Speed IV and longer level-I speed effects in place.
                if (current != null && current.getAmplifier() == 0 && current.getDuration() <= 12) {
                    player.removePotionEffect(PotionEffectType.SPEED);
                }
            }
        }
    }

    private static boolean hasLightGreenInOffhand(Player player) {
        // A relic with no owner counts for anyone; an empty or non-relic offhand yields false.
        return RelicItemData.read(player.getInventory().getItemInOffHand())
                .filter(data -> data.relicType() == RelicType.LIGHT_GREEN)
                .map(data -> data.ownerId() == null || data.ownerId().equals(player.getUniqueId()))
                .orElse(false);
    }

    private boolean isFollowingAnotherPlayer(Player player) {
        Location origin = player.getLocation();
        Vector direction = origin.getDirection().normalize();
        double range = balance.number("light-green.passives.slipstream.range", 10);
        double rangeSquared = range * range;
        for (Player other : player.getWorld().getPlayers()) {
            // Comparing squared distances avoids a square root for each player.
            if (other.equals(player) || other.getLocation().distanceSquared(origin) > rangeSquared) {
                continue;
            }
            Vector toOther = other.getLocation().toVector().subtract(origin.toVector()).normalize();
            // True as soon as any nearby player is inside the view cone.
            if (direction.dot(toOther) >= SLIPSTREAM_VIEW_DOT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Immutable; tickDashes replaces the entry each tick with the reduced speed and tick count.
     */
    private record ActiveDash(Vector direction, double speed, int ticksLeft) {
    }
}
