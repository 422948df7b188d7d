/*
 * Implements the red relic: four cast abilities registered with the ability manager, passive
 * defensive reactions, and the combat hooks that apply their effects. Casts only record per-player
 * state in the maps below, keyed by the relic holder's UUID, with wall-clock expiry times. The
 * high-priority damage listener later reads and consumes that state. Expired entries are dropped
 * only when a hit or HUD query finds them, so nothing runs on a timer. Damage the module deals
 * itself goes through `reflectingDamage`, so its own listener ignores those events instead of
 * stacking effects on them.
 */
package left.relicsmp.ability.red;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import left.relicsmp.ability.AbilityDefinition;
import left.relicsmp.ability.AbilityManager;
import left.relicsmp.ability.AbilitySupport;
import left.relicsmp.ability.AbilityTrigger;
import left.relicsmp.ability.AbilityVfx;
import left.relicsmp.ability.WeaponSupport;
import left.relicsmp.ally.AllyManager;
import left.relicsmp.config.BalanceConfig;
import left.relicsmp.i18n.TranslationService;
import left.relicsmp.item.RelicItemData;
import left.relicsmp.passive.PassiveSupport;
import left.relicsmp.relic.RelicType;
import left.relicsmp.relic.Tier;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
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

public final class RedModule implements Listener {
    private final JavaPlugin plugin;
    private final BalanceConfig balance;
    private final AllyManager allyManager;
    /**
     * Keyed by the caster, so casting Pain Mark again replaces the earlier mark. The mark's target
     * is the entity whose outgoing damage gets stored.
     */
    private final Map<UUID, PainMark> painMarks = new HashMap<>();
    private final Map<UUID, EmpoweredHits> bloodRushes = new HashMap<>();
    private final Map<UUID, CrimsonRupture> crimsonRuptures = new HashMap<>();
    private final Set<UUID> lastWordArmed = new HashSet<>();
    private final Map<UUID, RetaliatoryFocus> retaliatoryFocus = new HashMap<>();
    private final Map<UUID, Long> retaliatoryCooldowns = new HashMap<>();
    private final Map<UUID, DirectCounter> directCounters = new HashMap<>();
    private final Map<UUID, Long> directCounterCooldowns = new HashMap<>();
    /**
     * Maps a defender to the time until which their next velocity change is zeroed.
     */
    private final Map<UUID, Long> preventedKnockback = new HashMap<>();
    /**
     * Set while this module deals damage itself. Bukkit fires the nested damage event
     * synchronously, and this flag makes `onDirectDamage` skip it.
     */
    private boolean reflectingDamage;
    /**
     * Each cooldown and tunable number is read from the balance config under the given key, with
     * the literal as fallback. The HUD providers return null when there is nothing to show.
     */
    public RedModule(JavaPlugin plugin, AbilityManager abilityManager, AllyManager allyManager) {
        this.plugin = plugin; this.balance = new BalanceConfig(plugin); this.allyManager = allyManager;
        abilityManager.register(new AbilityDefinition("pain_mark", RelicType.RED, Tier.ONE,
                AbilityTrigger.RIGHT_CLICK, balance.ticks("red.abilities.pain-mark.cooldown-seconds", 30)),
                context -> painMark(context.player()));
        abilityManager.register(new AbilityDefinition("blood_rush", RelicType.RED, Tier.TWO,
                AbilityTrigger.SNEAK_RIGHT_CLICK, balance.ticks("red.abilities.blood-rush.cooldown-seconds", 60)),
                context -> bloodRush(context.player()));
        abilityManager.register(new AbilityDefinition("crimson_rupture", RelicType.RED, Tier.THREE,
                AbilityTrigger.SNEAK_LEFT_CLICK,
                balance.ticks("red.abilities.crimson-rupture.cooldown-seconds", 45)),
                context -> crimsonRupture(context.player()));
        abilityManager.register(new AbilityDefinition("last_word", RelicType.RED, Tier.THREE,
                AbilityTrigger.SWAP_HANDS, balance.ticks("red.abilities.last-word.cooldown-seconds", 1200)),
                context -> lastWord(context.player()));
        abilityManager.registerHudStatus("pain_mark", this::painMarkStatus);
        abilityManager.registerHudStatus("blood_rush", this::bloodRushStatus);
        abilityManager.registerHudStatus("crimson_rupture", this::crimsonRuptureStatus);
        abilityManager.registerHudStatus("last_word", player -> lastWordArmed.contains(player.getUniqueId())
                ? ChatColor.RED + TranslationService.text(player, "hud.ready") : null);
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Fails, returning false, when no living entity is in the look line within range. The stored
     * damage starts at zero and is filled in `onDirectDamage`.
     */
    private boolean painMark(Player player) {
        LivingEntity target = AbilitySupport.findLookTarget(player, balance.number("red.abilities.pain-mark.range", 16));
        if (target == null) return false;
        painMarks.put(player.getUniqueId(), new PainMark(target.getUniqueId(),
                System.currentTimeMillis() + balance.millis("red.abilities.pain-mark.duration-seconds", 6), 0));
        AbilityVfx.impact(target.getLocation(), AbilityVfx.RED, AbilityVfx.RED_ACCENT, 1.35);
        target.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR, target.getLocation().add(0, 1, 0), 5, 0.3, 0.45, 0.3, 0.03);
        return true;
    }

    private boolean bloodRush(Player player) {
        // Clamped to at least one hit, so a config value of zero or less still grants one
        // empowered hit.
        int hits = Math.max(1, balance.count("red.abilities.blood-rush.empowered-hits", 2));
        bloodRushes.put(player.getUniqueId(), new EmpoweredHits(
                System.currentTimeMillis() + balance.millis("red.abilities.blood-rush.duration-seconds", 5),
                hits));
        return true;
    }

    private boolean crimsonRupture(Player player) {
        // Only players can be linked. Looking at a mob leaves the rupture unset and returns false.
        Player target = AbilitySupport.findLookPlayer(player,
                balance.number("red.abilities.crimson-rupture.range", 14));
        if (target == null) return false;
        int hits = Math.max(1, balance.count("red.abilities.crimson-rupture.empowered-hits", 3));
        crimsonRuptures.put(player.getUniqueId(), new CrimsonRupture(target.getUniqueId(),
                System.currentTimeMillis() + balance.millis("red.abilities.crimson-rupture.duration-seconds", 8),
                hits));
        AbilityVfx.beam(player.getEyeLocation(), target.getEyeLocation(), AbilityVfx.RED,
                AbilityVfx.RED_ACCENT, 0.38);
        return true;
    }

    /**
     * Only arms the ability. The effect fires later in `onLethalDamage`, and the flag stays set
     * until a lethal hit consumes it.
     */
    private boolean lastWord(Player player) {
        lastWordArmed.add(player.getUniqueId()); return true;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDirectDamage(EntityDamageByEntityEvent event) {
        // Skips hits dealt by splash or reflect damage, which would otherwise store pain, trigger
        // counters or consume bonuses a second time.
        if (this.reflectingDamage) return;
        LivingEntity damager = PassiveSupport.livingAttacker(event.getDamager()); if (damager == null) return;
        long now = System.currentTimeMillis();
        boolean counterHit = false;
        // A counter-hit: the attacker is a player with a live counter, hitting the entity that
        // earlier struck them from behind. The bonus is used once, and the slow and weakness on
        // that entity are lifted at the same time.
        if (damager instanceof Player counteringPlayer) {
            DirectCounter counter = directCounters.get(counteringPlayer.getUniqueId());
            if (counter != null && counter.expiresAt >= now
                    && counter.attackerId.equals(event.getEntity().getUniqueId())) {
                event.setDamage(event.getDamage() * balance.number(
                        "red.passives.direct-counter.damage-multiplier", 1.5));
                directCounters.remove(counteringPlayer.getUniqueId());
                removeCounterEffects(counter.attackerId);
                counterHit = true;
            }
        }
        // Any other hit on a counter-stunned entity ends the stun and discards every counter aimed
        // at it.
        if (!counterHit) clearCounterStun(event.getEntity().getUniqueId());
        // Every live mark whose target is this damager stores a share of the hit, capped. Example:
        // a 10-damage hit adds 10 × 0.3 = 3. At 17 already stored, it reaches min(18, 20) = 18.
        // This runs before Retaliatory Focus scales the damage, so the stored share uses the
        // unreduced amount.
        for (Map.Entry<UUID, PainMark> entry : painMarks.entrySet()) {
            PainMark mark = entry.getValue(); if (mark.expiresAt < now || !mark.targetId.equals(damager.getUniqueId())) continue;
            double storedDamage = Math.min(balance.number("red.abilities.pain-mark.max-stored-damage", 18),
                    mark.storedDamage + event.getDamage() * balance.number(
                            "red.abilities.pain-mark.stored-damage-multiplier", 0.3));
            entry.setValue(new PainMark(mark.targetId, mark.expiresAt, storedDamage));
        }
        if (event.getEntity() instanceof Player defender && hasRelic(defender)) {
            UUID defenderId = defender.getUniqueId();
            RetaliatoryFocus focus = retaliatoryFocus.get(defenderId);
            // The focus is checked before it is refreshed below. The first hit that creates focus
            // is therefore not reduced; only later hits from the same attacker within its duration
            // are.
            if (focus != null && focus.expiresAt >= now && focus.attackerId.equals(damager.getUniqueId())) {
                event.setDamage(event.getDamage() * balance.number(
                        "red.passives.retaliatory-focus.damage-multiplier", 0.9));
            }
            if (PassiveSupport.hasRelic(defender, RelicType.RED, 1)
                    && retaliatoryCooldowns.getOrDefault(defenderId, 0L) <= now) {
                retaliatoryFocus.put(defenderId, new RetaliatoryFocus(damager.getUniqueId(), now +
                        balance.millis("red.passives.retaliatory-focus.duration-seconds", 3)));
                retaliatoryCooldowns.put(defenderId, now +
                        balance.millis("red.passives.retaliatory-focus.cooldown-seconds", 12));
            }
            // The tier-2 counter needs the attacker to be behind the defender. It blocks knockback
            // for 300 ms and marks the attacker as counterable. Both potion effects last 60 ticks
            // and are forced over any existing ones.
            if (PassiveSupport.hasRelic(defender, RelicType.RED, 2)
                    && PassiveSupport.isBehind(defender, damager)
                    && directCounterCooldowns.getOrDefault(defenderId, 0L) <= now) {
                preventedKnockback.put(defenderId, now + 300);
                directCounters.put(defenderId, new DirectCounter(damager.getUniqueId(), now +
                        balance.millis("red.passives.direct-counter.duration-seconds", 3)));
                directCounterCooldowns.put(defenderId, now +
                        balance.millis("red.passives.direct-counter.cooldown-seconds", 20));
                damager.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 10, false, true, true), true);
                damager.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 60, 2, false, true, true), true);
            }
        }
        // The remaining bonuses apply only to a player holding a red relic in the off hand and a
        // weapon in the main hand.
        if (!(damager instanceof Player attacker) || !hasRelic(attacker) || !WeaponSupport.isHoldingWeapon(attacker)) return;
        // The mark is removed on any such hit, whatever entity is struck, even when it has expired
        // or stored nothing. The stored damage is added only if the mark is still live.
        PainMark mark = painMarks.remove(attacker.getUniqueId());
        if (mark != null && mark.expiresAt >= now && mark.storedDamage > 0) event.setDamage(event.getDamage() + mark.storedDamage);
        applyBloodRush(event, attacker, now);
        applyCrimsonRupture(event, attacker, now);
    }

    /**
     * Adds a flat bonus to the attacker's next hits on any entity. Example: 2 hits with a 5 s
     * window: the first hit leaves 1, the second removes the entry. An expired entry is removed
     * with no bonus.
     */
    private void applyBloodRush(EntityDamageByEntityEvent event, Player attacker, long now) {
        UUID attackerId = attacker.getUniqueId();
        EmpoweredHits burst = bloodRushes.get(attackerId);
        if (burst == null) return;
        if (burst.expiresAt < now) {
            bloodRushes.remove(attackerId);
            return;
        }
        event.setDamage(event.getDamage() + balance.number(
                "red.abilities.blood-rush.bonus-damage-per-hit", 8));
        int remainingHits = burst.remainingHits - 1;
        if (remainingHits <= 0) {
            bloodRushes.remove(attackerId);
        } else {
            bloodRushes.put(attackerId, new EmpoweredHits(burst.expiresAt, remainingHits));
        }
        AbilityVfx.impact(event.getEntity().getLocation(), AbilityVfx.RED_ACCENT, AbilityVfx.RED, 1.45);
    }

    /**
     * Unlike Blood Rush, hits on other entities neither gain the bonus nor spend a charge. Expiry
     * is still checked first, so any hit after expiry clears the entry.
     */
    private void applyCrimsonRupture(EntityDamageByEntityEvent event, Player attacker, long now) {
        UUID attackerId = attacker.getUniqueId();
        CrimsonRupture rupture = crimsonRuptures.get(attackerId);
        if (rupture == null) return;
        if (rupture.expiresAt < now) {
            crimsonRuptures.remove(attackerId);
            return;
        }
        if (!rupture.targetId.equals(event.getEntity().getUniqueId())) return;
        event.setDamage(event.getDamage() + balance.number(
                "red.abilities.crimson-rupture.bonus-damage-per-hit", 4));
        int remainingHits = rupture.remainingHits - 1;
        if (remainingHits <= 0) {
            crimsonRuptures.remove(attackerId);
        } else {
            crimsonRuptures.put(attackerId, new CrimsonRupture(
                    rupture.targetId, rupture.expiresAt, remainingHits));
        }
        if (event.getEntity() instanceof LivingEntity target) {
            // The splash is based on the damage as it stands here, after the pain mark and Blood
            // Rush additions. Example: 12 damage gives min(10, 6) = 6. 30 damage gives min(10, 15)
            // = 10.
            double splashDamage = Math.min(balance.number(
                    "red.abilities.crimson-rupture.max-splash-damage", 10),
                    event.getDamage() * balance.number(
                            "red.abilities.crimson-rupture.splash-damage-multiplier", 0.5));
            // Deferred to the next server tick so the nearby damage is dealt outside the event now
            // being handled.
            plugin.getServer().getScheduler().runTask(plugin,
                    () -> dealCrimsonRuptureSplash(attacker, target, splashDamage));
        }
    }

    /**
     * Hits every living entity within the radius of the linked target, except the attacker, the
     * target itself and the attacker's allies. A damage of zero or less does nothing.
     */
    private void dealCrimsonRuptureSplash(Player attacker, LivingEntity linkedTarget, double damage) {
        if (damage <= 0) return;
        double radius = balance.number("red.abilities.crimson-rupture.splash-radius", 4);
        reflectingDamage = true;
        try {
            for (LivingEntity entity : linkedTarget.getWorld().getNearbyLivingEntities(
                    linkedTarget.getLocation(), radius)) {
                if (entity.equals(attacker) || entity.equals(linkedTarget) || isAlly(attacker, entity)) {
                    continue;
                }
                AbilityVfx.beam(linkedTarget.getEyeLocation(), entity.getEyeLocation(), AbilityVfx.RED,
                        AbilityVfx.RED_ACCENT, 0.5);
                entity.damage(damage, attacker);
            }
        } finally {
            reflectingDamage = false;
        }
    }

    /**
     * Only players can be allies. Any non-player entity is always treated as hostile to the
     * splash.
     */
    private boolean isAlly(Player attacker, LivingEntity entity) {
        if (entity instanceof Player other)
            return allyManager.isAlly(attacker.getUniqueId(), other.getUniqueId());
        return false;
    }

    @EventHandler(ignoreCancelled = true)
    public void onPreventedKnockback(PlayerVelocityEvent event) {
        long now = System.currentTimeMillis();
        // The entry is consumed by the first velocity event whatever its outcome. A single
        // knockback is cancelled, and only within the 300 ms window while the player still meets
        // the tier-2 check.
        Long until = preventedKnockback.remove(event.getPlayer().getUniqueId());
        if (until != null && until >= now
                && PassiveSupport.hasRelic(event.getPlayer(), RelicType.RED, 2)) {
            event.setVelocity(new Vector());
        }
    }

    /**
     * The stream check avoids the world lookup in `removeCounterEffects` for the common case where
     * the entity is nobody's counter target.
     */
    private void clearCounterStun(UUID targetId) {
        boolean wasCounterTarget = directCounters.values().stream()
                .anyMatch(counter -> counter.attackerId.equals(targetId));
        if (!wasCounterTarget) return;
        removeCounterEffects(targetId);
        directCounters.entrySet().removeIf(entry -> entry.getValue().attackerId.equals(targetId));
    }

    /**
     * Removes all slowness and weakness from the entity, including any it had from other sources.
     * This does nothing if the entity is not loaded in any world.
     */
    private void removeCounterEffects(UUID targetId) {
        LivingEntity target = findLivingEntity(targetId);
        if (target == null) return;
        target.removePotionEffect(PotionEffectType.SLOWNESS);
        target.removePotionEffect(PotionEffectType.WEAKNESS);
    }

    private LivingEntity findLivingEntity(UUID entityId) {
        for (World world : Bukkit.getWorlds()) {
            Entity entity = world.getEntity(entityId);
            if (entity instanceof LivingEntity living) return living;
        }
        return null;
    }

    /**
     * HIGHEST priority lets lower-priority listeners adjust the damage first, so the lethality
     * check uses the final amount. A hit is lethal when the final damage is at least the current
     * health.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onLethalDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player) || !hasRelic(player)
                || !lastWordArmed.contains(player.getUniqueId())
                || event.getFinalDamage() < player.getHealth()) return;
        lastWordArmed.remove(player.getUniqueId());
        event.setCancelled(true);
        // Leaves the player at 2 health, or lower if they already had less. Example: 15 health
        // becomes 2, while 1.5 stays 1.5.
        player.setHealth(Math.min(2, player.getHealth()));
        AbilityVfx.impact(player.getLocation(), AbilityVfx.RED, AbilityVfx.RED_ACCENT, 2.2);
        // Reflection and the slow apply only when the damaging entity is itself living. Other
        // damage sources still have the death cancelled, but without a counterattack.
        if (event instanceof EntityDamageByEntityEvent direct
                && direct.getDamager() instanceof LivingEntity attacker) {
            reflect(player, attacker, balance.number("red.abilities.last-word.reflected-damage", 4));
            attacker.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 30, 9, false, true, true), true);
        }
        player.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR, player.getLocation().add(0,1,0), 6, 0.4, 0.55, 0.4, 0.06);
    }

    /**
     * Guarded like the splash so the reflected hit does not re-enter `onDirectDamage`.
     * Non-positive damage is skipped before the beam is drawn.
     */
    private void reflect(Player source, LivingEntity target, double damage) {
        if (damage <= 0) return;
        reflectingDamage = true;
        try {
            AbilityVfx.beam(source.getEyeLocation(), target.getEyeLocation(), AbilityVfx.RED_ACCENT, AbilityVfx.RED, 0.45);
            target.damage(damage, source);
        } finally {
            reflectingDamage = false;
        }
    }

    private String painMarkStatus(Player player) {
        PainMark mark = painMarks.get(player.getUniqueId());
        if (mark == null || mark.expiresAt <= System.currentTimeMillis()) return null;
        // Rounds the remaining time up to whole seconds, minimum 1. Example: 1200 ms gives (1200 +
        // 999) / 1000 = 2. Locale.ROOT below keeps a decimal point in the damage figures whatever
        // the server locale.
        long seconds = Math.max(1, (mark.expiresAt - System.currentTimeMillis() + 999) / 1000);
        double maxDamage = balance.number("red.abilities.pain-mark.max-stored-damage", 18);
        return ChatColor.RED + TranslationService.text(player, "hud.marked")
                + " " + AbilityManager.formatSeconds(seconds) + " / "
                + String.format(Locale.ROOT, "%.1f/%.1f", mark.storedDamage, maxDamage) + " DMG";
    }

    /**
     * Shows the remaining empowered hits and time, or null once expired even if the entry is still
     * in the map.
     */
    private String bloodRushStatus(Player player) {
        EmpoweredHits burst = bloodRushes.get(player.getUniqueId());
        if (burst == null || burst.expiresAt <= System.currentTimeMillis()) return null;
        long seconds = Math.max(1, (burst.expiresAt - System.currentTimeMillis() + 999) / 1000);
        return ChatColor.RED + Integer.toString(burst.remainingHits) + " "
                + TranslationService.text(player, "hud.hits") + " "
                + AbilityManager.formatSeconds(seconds);
    }

    private String crimsonRuptureStatus(Player player) {
        CrimsonRupture rupture = crimsonRuptures.get(player.getUniqueId());
        if (rupture == null || rupture.expiresAt <= System.currentTimeMillis()) return null;
        long seconds = Math.max(1, (rupture.expiresAt - System.currentTimeMillis() + 999) / 1000);
        return ChatColor.RED + Integer.toString(rupture.remainingHits) + " "
                + TranslationService.text(player, "hud.hits") + " "
                + AbilityManager.formatSeconds(seconds);
    }

    /**
     * True only when the off-hand item is a red relic that is either unbound (null owner) or bound
     * to this player. Every other case, including an empty off hand or a different relic type,
     * yields false.
     */
    private static boolean hasRelic(Player player) {
        return RelicItemData.read(player.getInventory().getItemInOffHand())
                .filter(data -> data.relicType() == RelicType.RED)
                .map(data -> data.ownerId() == null || data.ownerId().equals(player.getUniqueId()))
                .orElse(false);
    }

    /**
     * Immutable state records: every change, such as storing damage or spending a hit, puts a new
     * instance into the map.
     */
    private record PainMark(UUID targetId, long expiresAt, double storedDamage) {}
    private record EmpoweredHits(long expiresAt, int remainingHits) {}
    private record CrimsonRupture(UUID targetId, long expiresAt, int remainingHits) {}
    private record RetaliatoryFocus(UUID attackerId, long expiresAt) {}
    private record DirectCounter(UUID attackerId, long expiresAt) {}
}
