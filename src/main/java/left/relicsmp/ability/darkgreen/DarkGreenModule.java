/*
 * Runs the combat abilities and passives tied to the BLACK relic type: it registers four abilities
 * and their HUD status lines with the ability manager, listens for damage and velocity events, and
 * runs a passive tick every 10 ticks. Each cast records a per-player expiry time, in epoch
 * milliseconds, in one of the UUID-keyed maps. The damage handler then reads or consumes those
 * windows when the player hits or is hit. The HUD callbacks read the same maps, so expiry is
 * judged by comparing with the current time, and nothing listens for expiry.
 */
package left.relicsmp.ability.darkgreen;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import left.relicsmp.ability.AbilityDefinition;
import left.relicsmp.ability.AbilityManager;
import left.relicsmp.ability.AbilityTrigger;
import left.relicsmp.ability.AbilityVfx;
import left.relicsmp.ability.CooldownManager;
import left.relicsmp.config.BalanceConfig;
import left.relicsmp.item.RelicItemData;
import left.relicsmp.passive.PassiveSupport;
import left.relicsmp.relic.RelicType;
import left.relicsmp.relic.Tier;

import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public final class DarkGreenModule implements Listener {

    private final JavaPlugin plugin;
    private final AbilityManager abilityManager;
    private final BalanceConfig balance;
    private final NamespacedKey overwhelmRangeKey;
    private final NamespacedKey flowingBladeRangeKey;
    /**
     * Current form and window end per player; recasting inside the window swaps the form but keeps
     * the same expiresAt, and the end task scheduled at first cast removes the entry.
     */
    private final Map<UUID, FlowingBladeState> flowingBlades = new HashMap<>();
    /**
     * End of the empowered-hit window opened after the guard break charge; the attacker's first
     * hit removes the entry whether or not it has expired.
     */
    private final Map<UUID, Long> guardBreakUntil = new HashMap<>();
    /**
     * End of the block window; consumed like guardBreakUntil, by the first damage the player
     * takes.
     */
    private final Map<UUID, Long> blockUntil = new HashMap<>();
    /**
     * Knockback-reduction stacks; entries are replaced rather than mutated because UnyieldingState
     * is an immutable record.
     */
    private final Map<UUID, UnyieldingState> unyieldingStacks = new HashMap<>();
    /**
     * Deadline, 250 ms after taking damage, within which the next velocity change is treated as
     * that hit's knockback.
     */
    private final Map<UUID, Long> pendingUnyieldingKnockback = new HashMap<>();
    /**
     * Read only by the HUD status; the actual buffs are potion effects and an attribute modifier
     * with their own lifetimes.
     */
    private final Map<UUID, Long> overwhelmUntil = new HashMap<>();
    /**
     * Read only by the HUD, so it can show the charge countdown before the hit window opens.
     */
    private final Map<UUID, Long> guardBreakChargingUntil = new HashMap<>();

    /**
     * Ability cooldowns come from BalanceConfig in seconds converted to ticks, with the literal as
     * the default.
     */
    public DarkGreenModule(JavaPlugin plugin, AbilityManager abilityManager) {
        this.plugin = plugin;
        this.abilityManager = abilityManager;
        this.balance = new BalanceConfig(plugin);
        this.overwhelmRangeKey = new NamespacedKey(plugin, "overwhelm_range");
        this.flowingBladeRangeKey = new NamespacedKey(plugin, "flowing_blade_range");

        abilityManager.register(new AbilityDefinition(
                "overwhelm",
                RelicType.BLACK,
                Tier.ONE,
                AbilityTrigger.RIGHT_CLICK,
                balance.ticks("dark-green.abilities.overwhelm.cooldown-seconds", 30)
        ), context -> overwhelm(context.player()));
        // Registered with a zero cooldown because its real cooldown is started by the end task in
        // flowingBlade once the form window closes; recasts while active only cycle the form.
        abilityManager.register(new AbilityDefinition(
                "flowing_blade",
                RelicType.BLACK,
                Tier.TWO,
                AbilityTrigger.SNEAK_RIGHT_CLICK,
                0L
        ), context -> flowingBlade(context.player()));
        abilityManager.register(new AbilityDefinition(
                "guard_break",
                RelicType.BLACK,
                Tier.THREE,
                AbilityTrigger.SNEAK_LEFT_CLICK,
                balance.ticks("dark-green.abilities.guard-break.cooldown-seconds", 60)
        ), context -> guardBreak(context.player()));
        abilityManager.register(new AbilityDefinition(
                "block",
                RelicType.BLACK,
                Tier.THREE,
                AbilityTrigger.SWAP_HANDS,
                balance.ticks("dark-green.abilities.block.cooldown-seconds", 30)
        ), context -> block(context.player()));
        abilityManager.registerHudStatus("overwhelm", player -> timedStatus(overwhelmUntil.getOrDefault(player.getUniqueId(), 0L), "Aktiv"));
        abilityManager.registerHudStatus("flowing_blade", this::flowingBladeStatus);
        abilityManager.registerHudStatus("guard_break", this::guardBreakStatus);
        abilityManager.registerHudStatus("block", player -> timedStatus(blockUntil.getOrDefault(player.getUniqueId(), 0L), "Aktiv"));
        abilityManager.addHudSupplement(this::unyieldingHud);

        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // Starts after 10 ticks and repeats every 10, so stack decay and the duelist haste refresh
        // are checked twice per second at the normal 20 ticks per second.
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::tickPassives, 10L, 10L);
    }

    private boolean overwhelm(Player player) {
        // The duration is in ticks; multiplying by MILLIS_PER_TICK turns it into the wall-clock
        // expiry used by the HUD.
        int duration = balance.durationTicks("dark-green.abilities.overwhelm.duration-seconds", 8);
        overwhelmUntil.put(player.getUniqueId(), System.currentTimeMillis() + duration * CooldownManager.MILLIS_PER_TICK);
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, duration, 0, false, true, true), true);
        player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, duration, 1, false, true, true), true);
        applyOverwhelmRange(player, duration);
        player.getWorld().spawnParticle(Particle.SWEEP_ATTACK, player.getLocation().add(0, 1, 0), 3, 0.55, 0.35, 0.55, 0);
        return true;
    }

    private boolean flowingBlade(Player player) {
        UUID id = player.getUniqueId();
        long now = System.currentTimeMillis();
        FlowingBladeState active = flowingBlades.get(id);
        // Inside the window, casting cycles BLADE, BREAKER, EXECUTION and back to BLADE without
        // extending the expiry.
        if (active != null && active.expiresAt >= now) {
            BladeForm next = active.form.next();
            flowingBlades.put(id, new FlowingBladeState(next, active.expiresAt));
            updateFlowingBladeRange(player, next);
            return true;
        }

        long duration = balance.ticks("dark-green.abilities.flowing-blade.duration-seconds", 5);
        long expiresAt = now + duration * CooldownManager.MILLIS_PER_TICK;
        flowingBlades.put(id, new FlowingBladeState(BladeForm.BLADE, expiresAt));
        updateFlowingBladeRange(player, BladeForm.BLADE);
        // The end task only acts if the stored expiresAt still equals the one it was scheduled
        // for, so a task left from an older activation cannot end or put on cooldown a newer one.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            FlowingBladeState current = flowingBlades.get(id);
            if (current != null && current.expiresAt == expiresAt) {
                flowingBlades.remove(id);
                updateFlowingBladeRange(player, null);
                abilityManager.cooldownManager().start(player, "flowing_blade", balance.ticks("dark-green.abilities.flowing-blade.cooldown-seconds", 90));
            }
        }, duration);
        return true;
    }

    private boolean guardBreak(Player player) {
        // The cooldown is already running when this is called; the hit window only opens after the
        // charge delay.
        long delayTicks = balance.ticks("dark-green.abilities.guard-break.charge-duration-seconds", 2);
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            guardBreakChargingUntil.remove(player.getUniqueId());
            // Re-checked after the delay because the player may have logged out or moved the relic
            // out of the off hand while charging.
            if (!player.isOnline() || !hasRelic(player)) {
                return;
            }
            guardBreakUntil.put(player.getUniqueId(), System.currentTimeMillis() + balance.millis("dark-green.abilities.guard-break.hit-window-seconds", 5.0));
        }, delayTicks);
        // Written after scheduling, but the task runs on a later tick, so the charge entry always
        // exists before the task removes it.
        guardBreakChargingUntil.put(player.getUniqueId(), System.currentTimeMillis() + delayTicks * CooldownManager.MILLIS_PER_TICK);
        return true;
    }

    private boolean block(Player player) {
        // Seconds come as a double here and are turned straight into milliseconds, so fractional
        // durations like 2.5 keep their precision.
        blockUntil.put(player.getUniqueId(), System.currentTimeMillis() + balance.millis("dark-green.abilities.block.duration-seconds", 2.0));
        return true;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        // A successful block cancels the hit and returns early, so none of the attacker's bonuses
        // below apply to it.
        if (event.getEntity() instanceof Player defender && consumeActive(blockUntil, defender) && hasRelic(defender)) {
            event.setCancelled(true);
            AbilityVfx.impact(defender.getLocation(), AbilityVfx.BLACK, AbilityVfx.BLACK_ACCENT, 1.4);
            if (event.getDamager() instanceof Player attacker && attacker.getInventory().getItemInMainHand().getType().name().endsWith("_AXE")) {
                // 600 ticks is 30 seconds at 20 ticks per second; the cooldown is set on the axe's
                // material.
                attacker.setCooldown(attacker.getInventory().getItemInMainHand().getType(), 600);
            }
            defender.getWorld().spawnParticle(Particle.CRIT, defender.getLocation().add(0, 1, 0), 5, 0.35, 0.45, 0.35, 0.07);
            return;
        }

        // Everything below requires a Player attacker holding a matching BLACK relic in the off
        // hand.
        if (!(event.getDamager() instanceof Player attacker) || !hasRelic(attacker)) {
            return;
        }

        // Applied before the other multipliers, so they compound: 10 damage becomes 11, and with
        // guard break 11 times 3.0 gives 33.
        if (PassiveSupport.hasRelic(attacker, RelicType.BLACK, 2) && isDuelistSituation(attacker)) {
            event.setDamage(event.getDamage() * balance.number("dark-green.passives.duelist.damage-multiplier", 1.10));
        }

        // The guard break hit returns early, so a flowing blade form never adds to the tripled
        // hit.
        if (consumeActive(guardBreakUntil, attacker)) {
            event.setDamage(event.getDamage() * balance.number("dark-green.abilities.guard-break.damage-multiplier", 3.0));
            AbilityVfx.impact(event.getEntity().getLocation(), AbilityVfx.BLACK_ACCENT, AbilityVfx.BLACK, 1.8);
            if (event.getEntity() instanceof Player target) {
                // 20 ticks of Slowness at amplifier 9 (level X), the hit target's one-second
                // stall.
                target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 20, 9, false, true, true), true);
            }
            return;
        }

        FlowingBladeState state = flowingBlades.get(attacker.getUniqueId());
        // An entry past its expiry counts as no form, even before the end task has removed it.
        BladeForm form = state != null && state.expiresAt >= System.currentTimeMillis() ? state.form : null;
        if (form == BladeForm.EXECUTION) {
            // With the default multiplier, a 10-damage hit becomes 15.
            event.setDamage(event.getDamage() * balance.number("dark-green.abilities.flowing-blade.execution-damage-multiplier", 1.5));
            return;
        }

        // BLADE has no hit effect here; its bonus is the reach modifier set by
        // updateFlowingBladeRange.
        if (form == BladeForm.BREAKER) {
            // Deferred one tick so the push is added after the velocity the server applies for
            // this hit, instead of being overwritten by it.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                // Direction from attacker to target scaled to 0.75 blocks per tick, then the
                // vertical part is replaced by a fixed 0.30 lift.
                Vector push = event.getEntity().getLocation().toVector()
                        .subtract(attacker.getLocation().toVector())
                        .normalize()
                        .multiply(0.75)
                        .setY(0.30);
                event.getEntity().setVelocity(event.getEntity().getVelocity().add(push));
            });
            return;
        }
    }

    /**
     * MONITOR priority with ignoreCancelled means only damage that actually went through,
     * including a hit stopped by a block earlier, is skipped, and every other damage source adds a
     * stack.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onUnyieldingDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player) || !PassiveSupport.hasRelic(player, RelicType.BLACK, 1)) {
            return;
        }
        long now = System.currentTimeMillis();
        UnyieldingState current = unyieldingStacks.get(player.getUniqueId());
        int maxStacks = balance.count("dark-green.passives.unyielding.max-stacks", 5);
        // One stack per hit up to the configured cap: with a cap of 5, a sixth hit leaves 5 but
        // still resets the decay timers.
        int stacks = Math.min(maxStacks, current == null ? 1 : current.stacks + 1);
        // Both timestamps are set to now, so decay restarts a full interval after the latest hit.
        unyieldingStacks.put(player.getUniqueId(), new UnyieldingState(stacks, now, now));
        pendingUnyieldingKnockback.put(player.getUniqueId(), now + 250L);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onUnyieldingVelocity(PlayerVelocityEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        long pendingUntil = pendingUnyieldingKnockback.getOrDefault(id, 0L);
        // Velocity changes outside the 250 ms after a hit pass through unchanged.
        if (pendingUntil < System.currentTimeMillis()) {
            return;
        }
        UnyieldingState state = unyieldingStacks.get(id);
        if (state != null) {
            // Horizontal knockback is scaled by 1 minus 5% per stack, e.g. 3 stacks gives 0.85;
            // vertical motion is passed to scaleHorizontal unchanged.
            event.setVelocity(PassiveSupport.scaleHorizontal(event.getVelocity(), 1.0 - state.stacks * 0.05));
        }
        // Removed after use so only the first velocity change after the hit is reduced.
        pendingUnyieldingKnockback.remove(id);
    }

    private void tickPassives() {
        long now = System.currentTimeMillis();
        // Iterates a copy because the loop removes and replaces entries in the live map.
        for (Map.Entry<UUID, UnyieldingState> entry : Map.copyOf(unyieldingStacks).entrySet()) {
            UnyieldingState state = entry.getValue();
            long inactiveMillis = balance.millis("dark-green.passives.unyielding.decay-seconds", 10.0);
            // Both conditions must hold, so the first stack is lost one interval after the last
            // hit, then one more per interval: with the default 10 s, 3 stacks drop to 2, then to
            // 1, and are gone about 30 s after the hit.
            if (now - state.lastDamageAt >= inactiveMillis && now - state.lastDecayAt >= inactiveMillis) {
                if (state.stacks <= 1) {
                    unyieldingStacks.remove(entry.getKey());
                } else {
                    unyieldingStacks.put(entry.getKey(), new UnyieldingState(state.stacks - 1, state.lastDamageAt, now));
                }
            }
        }

        for (Player player : plugin.getServer().getOnlinePlayers()) {
            // Players failing this check lose their stacks and any pending knockback reduction
            // right away.
            if (!PassiveSupport.hasRelic(player, RelicType.BLACK, 1)) {
                unyieldingStacks.remove(player.getUniqueId());
                pendingUnyieldingKnockback.remove(player.getUniqueId());
                continue;
            }
            if (PassiveSupport.hasRelic(player, RelicType.BLACK, 2) && isDuelistSituation(player)) {
                PotionEffect current = player.getPotionEffect(PotionEffectType.HASTE);
                if (current == null || current.getAmplifier() == 0 && current.getDuration() <= 15) {
                    // Ambient, with no particles or icon, marking it as the passive's own effect.
                    player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 15, 0, true, false, false), true);
                }
            } else if (PassiveSupport.hasRelic(player, RelicType.BLACK, 2)) {
                PotionEffect current = player.getPotionEffect(PotionEffectType.HASTE);
                if (current != null && current.getAmplifier() == 0 && current.getDuration() <= 15) {
                    player.removePotionEffect(PotionEffectType.HASTE);
                }
            }
        }
    }

    private String unyieldingHud(Player player) {
        if (!PassiveSupport.hasRelic(player, RelicType.BLACK, 1)) {
            return null;
        }
        // A player with no entry shows 0 stacks.
        UnyieldingState state = unyieldingStacks.getOrDefault(player.getUniqueId(), new UnyieldingState(0, 0L, 0L));
        int maxStacks = balance.count("dark-green.passives.unyielding.max-stacks", 5);
        return ChatColor.DARK_GREEN + abilityManager.statusIcon(player, "unyielding", "Unyielding")
                + " " + ChatColor.WHITE + state.stacks + "/" + maxStacks + " "
                + ChatColor.GRAY + "(-" + (state.stacks * 5) + "% KB)";
    }

    private String flowingBladeStatus(Player player) {
        FlowingBladeState state = flowingBlades.get(player.getUniqueId());
        if (state == null || state.expiresAt <= System.currentTimeMillis()) {
            return null;
        }
        // Adding 999 before dividing rounds up, so 1001 ms shows as 2 seconds; the max keeps the
        // last fraction of a second at 1.
        long seconds = Math.max(1, (state.expiresAt - System.currentTimeMillis() + 999) / 1000);
        return ChatColor.DARK_GREEN + state.form.displayName + " " + AbilityManager.formatSeconds(seconds);
    }

    private String guardBreakStatus(Player player) {
        long charging = guardBreakChargingUntil.getOrDefault(player.getUniqueId(), 0L);
        // The charging countdown takes precedence; the ready window is only shown once charging
        // has ended.
        String chargingStatus = timedStatus(charging, "Laedt");
        if (chargingStatus != null) {
            return chargingStatus;
        }
        return timedStatus(guardBreakUntil.getOrDefault(player.getUniqueId(), 0L), "Schlag bereit");
    }

    /**
     * Returns null once expired, which the callers treat as nothing to show; 1500 ms left shows as
     * 2 seconds.
     */
    private static String timedStatus(long expiresAt, String label) {
        long remaining = expiresAt - System.currentTimeMillis();
        if (remaining <= 0L) {
            return null;
        }
        return ChatColor.DARK_GREEN + label + " " + AbilityManager.formatSeconds((remaining + 999L) / 1000L);
    }

    /**
     * True only when exactly one other player in the same world is within range; limit(2) stops
     * counting once a second one is found, and comparing squared distances avoids square roots,
     * e.g. range 10 compares with 100.
     */
    private boolean isDuelistSituation(Player player) {
        double range = balance.number("dark-green.passives.duelist.range", 10);
        double rangeSquared = range * range;
        return player.getWorld().getPlayers().stream()
                .filter(other -> !other.equals(player))
                .filter(other -> other.getLocation().distanceSquared(player.getLocation()) <= rangeSquared)
                .limit(2)
                .count() == 1;
    }

    /**
     * The entry is always removed, so an expired window is cleared on the same call that rejects
     * it, and an active one is used only once.
     */
    private static boolean consumeActive(Map<UUID, Long> values, Player player) {
        Long until = values.remove(player.getUniqueId());
        return until != null && until >= System.currentTimeMillis();
    }

    /**
     * Only the off-hand item is checked; a relic with no owner id counts as belonging to whoever
     * holds it.
     */
    private static boolean hasRelic(Player player) {
        return RelicItemData.read(player.getInventory().getItemInOffHand())
                .filter(data -> data.relicType() == RelicType.BLACK)
                .map(data -> data.ownerId() == null || data.ownerId().equals(player.getUniqueId()))
                .orElse(false);
    }

    private void applyOverwhelmRange(Player player, long durationTicks) {
        AttributeInstance range = player.getAttribute(Attribute.ENTITY_INTERACTION_RANGE);
        if (range == null) {
            return;
        }
        // Any earlier Overwhelm bonus is removed first, so recasting replaces the bonus rather
        // than adding a second one.
        range.removeModifier(overwhelmRangeKey);
        double bonus = balance.number("dark-green.abilities.overwhelm.attack-range-bonus", 2);
        // A bonus of zero or less leaves no reach modifier at all.
        if (bonus <= 0) {
            return;
        }
        range.addTransientModifier(new AttributeModifier(
                overwhelmRangeKey,
                bonus,
                AttributeModifier.Operation.ADD_NUMBER
        ));
        // The bonus is removed by key when the duration ends; the attribute may have disappeared
        // by then, hence the null check.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            AttributeInstance currentRange = player.getAttribute(Attribute.ENTITY_INTERACTION_RANGE);
            if (currentRange != null) {
                currentRange.removeModifier(overwhelmRangeKey);
            }
        }, durationTicks);
    }

    private void updateFlowingBladeRange(Player player, BladeForm form) {
        AttributeInstance range = player.getAttribute(Attribute.ENTITY_INTERACTION_RANGE);
        if (range == null) {
            return;
        }
        // Called on every form change and at the end with null, so removing first leaves at most
        // one flowing-blade modifier.
        range.removeModifier(flowingBladeRangeKey);
        // Only the BLADE form gets extra reach; BREAKER, EXECUTION and null all end with the bonus
        // removed.
        if (form != BladeForm.BLADE) {
            return;
        }
        double bonus = balance.number("dark-green.abilities.flowing-blade.blade-attack-range-bonus", 1.5);
        if (bonus <= 0) {
            return;
        }
        range.addTransientModifier(new AttributeModifier(
                flowingBladeRangeKey,
                bonus,
                AttributeModifier.Operation.ADD_NUMBER
        ));
    }

    private enum BladeForm {
        BLADE("Blade"),
        BREAKER("Breaker"),
        EXECUTION("Execution");

        private final String displayName;

        BladeForm(String displayName) {
            this.displayName = displayName;
        }

        /**
         * Wraps around through the ordinal: EXECUTION has ordinal 2, (2 + 1) % 3 is 0, giving
         * BLADE.
         */
        private BladeForm next() {
            BladeForm[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    private record FlowingBladeState(BladeForm form, long expiresAt) {
    }

    /**
     * lastDecayAt is kept apart from lastDamageAt so tickPassives drops only one stack per
     * interval instead of all at once after a long idle.
     */
    private record UnyieldingState(int stacks, long lastDamageAt, long lastDecayAt) {
    }
}
