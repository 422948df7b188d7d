/*
 * Implements the gold relic's abilities and passives by storing per-player expiry times in epoch
 * milliseconds and reading them from the damage and velocity handlers. The constructor registers
 * the four abilities and their HUD lines, registers the listener, and starts a timer that prunes
 * and draws fortress fields. Ability methods only write timestamps. onDamage reads them in a fixed
 * order: guardian cancel, fortify, the heavy-frame mark, bulwark, one fortress, then the death
 * save. onVelocity consumes the heavy-frame mark and checks fortify to shrink knockback.
 */
package left.relicsmp.ability.gold;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import left.relicsmp.ability.AbilityDefinition;
import left.relicsmp.ability.AbilityManager;
import left.relicsmp.ability.AbilitySupport;
import left.relicsmp.ability.AbilityTrigger;
import left.relicsmp.ability.AbilityVfx;
import left.relicsmp.ability.PlayerSelectionMenu;
import left.relicsmp.ally.AllyManager;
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

public final class GoldModule implements Listener {
    private final JavaPlugin plugin; private final AbilityManager abilityManager; private final PlayerSelectionMenu playerSelectionMenu; private final AllyManager allyManager; private final BalanceConfig balance;
    /**
     * Each map value is an expiry time in milliseconds; an entry is active while it is greater
     * than or equal to now, and a missing key is read as 0L, which means inactive.
     */
    private final Map<UUID, Long> fortifyUntil = new HashMap<>(); private final Map<UUID, Long> bulwarkUntil = new HashMap<>(); private final List<Fortress> fortresses = new ArrayList<>();
    private final Map<UUID, Long> guardianUntil = new HashMap<>();
    /**
     * Short-lived mark set by onDamage, 300 ms after the hit, and consumed by onVelocity.
     */
    private final Map<UUID, Long> heavyFrameKnockback = new HashMap<>();
    /**
     * Time at which the death save may next fire; a value less than or equal to now, or no entry,
     * means it is ready.
     */
    private final Map<UUID, Long> unbreakableCooldowns = new HashMap<>();
    /**
     * Keyed by the caster and read only by the HUD; the actual protection is keyed by the target
     * in guardianUntil.
     */
    private final Map<UUID, Long> guardianCasterUntil = new HashMap<>();

    public GoldModule(JavaPlugin plugin, AbilityManager abilityManager, PlayerSelectionMenu playerSelectionMenu, AllyManager allyManager) {
        this.plugin = plugin; this.abilityManager = abilityManager; this.playerSelectionMenu = playerSelectionMenu; this.allyManager = allyManager; this.balance = new BalanceConfig(plugin);
        abilityManager.register(new AbilityDefinition("fortify", RelicType.GOLD, Tier.ONE, AbilityTrigger.RIGHT_CLICK, balance.ticks("gold.abilities.fortify.cooldown-seconds", 30)), context -> fortify(context.player()));
        abilityManager.register(new AbilityDefinition("bulwark", RelicType.GOLD, Tier.TWO, AbilityTrigger.SNEAK_RIGHT_CLICK, balance.ticks("gold.abilities.bulwark.cooldown-seconds", 25)), context -> bulwark(context.player()));
        abilityManager.register(new AbilityDefinition("fortress_field", RelicType.GOLD, Tier.THREE, AbilityTrigger.SNEAK_LEFT_CLICK, balance.ticks("gold.abilities.fortress-field.cooldown-seconds", 45)), context -> fortressField(context.player()));
        // Registered with a cooldown of 0 because the real cooldown is started in
        // activateGuardianAura, only after a target is picked from the menu.
        abilityManager.register(new AbilityDefinition("guardian_aura", RelicType.GOLD, Tier.THREE, AbilityTrigger.SWAP_HANDS, 0), context -> openGuardianAuraMenu(context.player()));
        abilityManager.registerHudStatus("fortify", player -> timedStatus(player, fortifyUntil.getOrDefault(player.getUniqueId(), 0L))); abilityManager.registerHudStatus("bulwark", player -> timedStatus(player, bulwarkUntil.getOrDefault(player.getUniqueId(), 0L)));
        abilityManager.registerHudStatus("fortress_field", this::fortressStatus); abilityManager.registerHudStatus("guardian_aura", player -> timedStatus(player, guardianCasterUntil.getOrDefault(player.getUniqueId(), 0L)));
        // With a delay of 0 and a period of 5 ticks, fields are pruned and redrawn four times a
        // second at 20 ticks per second.
        plugin.getServer().getPluginManager().registerEvents(this, plugin); plugin.getServer().getScheduler().runTaskTimer(plugin, this::tickFortresses, 0, 5);
    }

    /**
     * With the default of 5 seconds, a cast at time t sets the expiry to t + 5000.
     */
    private boolean fortify(Player player) { fortifyUntil.put(player.getUniqueId(), System.currentTimeMillis() + balance.millis("gold.abilities.fortify.duration-seconds", 5)); player.getWorld().spawnParticle(Particle.ENCHANTED_HIT, player.getLocation().add(0, 1, 0), 5, .35, .5, .35, .03); return true; }
    private boolean bulwark(Player player) { bulwarkUntil.put(player.getUniqueId(), System.currentTimeMillis() + balance.millis("gold.abilities.bulwark.duration-seconds", 4)); return true; }
    /**
     * The location is cloned so the field stays where it was cast; one owner may have several
     * fields in the list at once.
     */
    private boolean fortressField(Player player) { fortresses.add(new Fortress(player.getUniqueId(), player.getLocation().clone(), System.currentTimeMillis() + balance.millis("gold.abilities.fortress-field.duration-seconds", 5))); return true; }
    /**
     * The first predicate limits the selectable targets to the caster or their allies; picking a
     * target runs activateGuardianAura.
     */
    private boolean openGuardianAuraMenu(Player player) { return playerSelectionMenu.open(player, TranslationService.text(player, "gui.guardian_aura.title"), true, target -> target.equals(player) || allyManager.isAlly(player.getUniqueId(), target.getUniqueId()), target -> activateGuardianAura(player, target)); }
    private void activateGuardianAura(Player player, Player target) {
        // Every condition is checked again because time passes between opening the menu and
        // clicking. The caster may have gone offline, swapped the off-hand relic, lost the ally,
        // or started the cooldown meanwhile.
        if (!player.isOnline() || !hasTierThreeGoldRelic(player) || !(target.equals(player) || allyManager.isAlly(player.getUniqueId(), target.getUniqueId())) || !abilityManager.cooldownManager().isReady(player, "guardian_aura")) return;
        // The target and the caster get the same expiry, so the caster's HUD counts down with the
        // protection.
        long duration = balance.millis("gold.abilities.guardian-aura.duration-seconds", 5); guardianUntil.put(target.getUniqueId(), System.currentTimeMillis() + duration); guardianCasterUntil.put(player.getUniqueId(), System.currentTimeMillis() + duration); abilityManager.cooldownManager().start(player, "guardian_aura", balance.ticks("gold.abilities.guardian-aura.cooldown-seconds", 600));
        AbilityVfx.personalShield(plugin, target, AbilityVfx.GOLD, AbilityVfx.GOLD_ACCENT, 100, 1.5); AbilityVfx.expandingSigil(plugin, target.getLocation(), AbilityVfx.GOLD, AbilityVfx.GOLD_ACCENT, 2.0, 5);
        target.getWorld().spawnParticle(Particle.ENCHANTED_HIT, target.getLocation().add(0, 1, 0), 6, .4, .6, .4, .03);
    }
    /**
     * Expired fields are removed before drawing, so a field stops rendering within 5 ticks of
     * expiring.
     */
    private void tickFortresses() { long now = System.currentTimeMillis(); fortresses.removeIf(fortress -> fortress.expiresAt < now); for (Fortress fortress : fortresses) AbilityVfx.renderFortressField(fortress.center, now); }

    /**
     * With ignoreCancelled, the handler skips events that are already cancelled. An active
     * guardian aura cancels the hit and returns early, so no later mark, reduction or death save
     * happens for that hit.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true) public void onDamage(EntityDamageEvent event) { if (!(event.getEntity() instanceof Player player)) return; long now = System.currentTimeMillis(); if (guardianUntil.getOrDefault(player.getUniqueId(),0L) >= now) { event.setCancelled(true); return; }
        // With the default multiplier, 8 damage becomes 6.
        if (fortifyUntil.getOrDefault(player.getUniqueId(),0L) >= now) event.setDamage(event.getDamage()*balance.number("gold.abilities.fortify.damage-multiplier",.75));
        // The mark lets onVelocity tell that the next knockback comes from an explosion or a
        // living attacker.
        if (PassiveSupport.hasRelic(player, RelicType.GOLD, 1) && isHeavyFrameDamage(event)) heavyFrameKnockback.put(player.getUniqueId(), now + 300);
        // Multipliers stack: 8 damage with fortify and a frontal bulwark hit gives 8 × 0.75 × 0.5
        // = 3.
        if (event instanceof EntityDamageByEntityEvent direct && bulwarkUntil.getOrDefault(player.getUniqueId(),0L) >= now && isInFront(player, direct.getDamager())) event.setDamage(event.getDamage()*balance.number("gold.abilities.bulwark.damage-multiplier",.5));
        // Expired fields are pruned here too, because the timer runs only every 5 ticks. The break
        // makes overlapping fields owned by the player or allies apply the 0.85 factor just once.
        fortresses.removeIf(fortress -> fortress.expiresAt < now); for (Fortress fortress : fortresses) if ((fortress.ownerId.equals(player.getUniqueId()) || allyManager.isAlly(fortress.ownerId, player.getUniqueId())) && AbilitySupport.isInside(fortress.center, player, balance.number("gold.abilities.fortress-field.radius",6))) { event.setDamage(event.getDamage()*balance.number("gold.abilities.fortress-field.damage-multiplier",.85)); break; }
        // getFinalDamage is read after the reductions above, so the death save only fires when the
        // reduced hit would still be lethal.
        if (PassiveSupport.hasRelic(player, RelicType.GOLD, 2) && event.getFinalDamage() >= player.getHealth() && unbreakableCooldowns.getOrDefault(player.getUniqueId(), 0L) <= now) {
            event.setCancelled(true);
            unbreakableCooldowns.put(player.getUniqueId(), now + balance.millis("gold.passives.unbreakable.cooldown-seconds", 300));
            // 1.0 health is half a heart.
            player.setHealth(1.0);
            player.setFireTicks(0);
            // Amplifier 1 is level II: regeneration for 45 ticks, absorption for 100 ticks, and
            // fire resistance for 800 ticks.
            player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 45, 1, false, true, true), true);
            player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 100, 1, false, true, true), true);
            player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 800, 0, false, true, true), true);
            player.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, player.getLocation().add(0, 1, 0), 45, .6, .9, .6, .2);
            player.getWorld().playSound(player.getLocation(), Sound.ITEM_TOTEM_USE, 1F, 1F);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onVelocity(PlayerVelocityEvent event) {
        long now = System.currentTimeMillis();
        Vector velocity = event.getVelocity();
        // remove() uses up the mark, so one qualifying hit scales at most one velocity change, and
        // only within its 300 ms window.
        Long heavyFrameUntil = heavyFrameKnockback.remove(event.getPlayer().getUniqueId());
        // The tier 1 relic is checked again because the player may have dropped it since the hit.
        if (heavyFrameUntil != null && heavyFrameUntil >= now && PassiveSupport.hasRelic(event.getPlayer(), RelicType.GOLD, 1)) velocity = PassiveSupport.scaleHorizontal(velocity, 0.8D);
        // Both factors can apply, so the horizontal knockback becomes 0.8 × 0.7 = 0.56 of the
        // original.
        if (fortifyUntil.getOrDefault(event.getPlayer().getUniqueId(), 0L) >= now) velocity = PassiveSupport.scaleHorizontal(velocity, 0.7D);
        // The velocity is written back even when neither factor applied.
        event.setVelocity(velocity);
    }

    /**
     * A qualifying hit is an explosion or a direct damager that is a living entity; non-living
     * damagers such as projectiles do not count.
     */
    private static boolean isHeavyFrameDamage(EntityDamageEvent event) {
        return event.getCause() == EntityDamageEvent.DamageCause.ENTITY_EXPLOSION || event.getCause() == EntityDamageEvent.DamageCause.BLOCK_EXPLOSION
                || event instanceof EntityDamageByEntityEvent direct && direct.getDamager() instanceof LivingEntity;
    }

    /**
     * Both vectors are flattened to the horizontal plane. A dot product of at least 0.25 between
     * the unit vectors means the attacker is within about 75.5 degrees of the facing direction. If
     * either vector has near-zero length, for example when looking straight down or when the
     * attacker shares the player's x and z, the result is false.
     */
    private static boolean isInFront(Player player, Entity attacker) { Vector facing = player.getEyeLocation().getDirection().setY(0); Vector toward = attacker.getLocation().toVector().subtract(player.getLocation().toVector()).setY(0); return facing.lengthSquared() > .001 && toward.lengthSquared() > .001 && facing.normalize().dot(toward.normalize()) >= .25; }
    /**
     * Takes the latest expiry among the player's fields; with none, it falls back to 0, which
     * timedStatus turns into null.
     */
    private String fortressStatus(Player player) { long expiresAt=fortresses.stream().filter(fortress->fortress.ownerId.equals(player.getUniqueId())).mapToLong(fortress->fortress.expiresAt).max().orElse(0); return timedStatus(player, expiresAt); }
    /**
     * Seconds are rounded up, so 1001 ms remaining shows as 2. A null result means no status is
     * shown.
     */
    private static String timedStatus(Player player, long expiresAt) { long remaining=expiresAt-System.currentTimeMillis(); return remaining<=0 ? null : ChatColor.GOLD+TranslationService.text(player,"hud.active")+" "+AbilityManager.formatSeconds((remaining+999)/1000); }
    /**
     * Only the off-hand item is checked; a gold relic of tier 3 or higher qualifies if it has no
     * owner or is owned by this player.
     */
    private static boolean hasTierThreeGoldRelic(Player player) { return RelicItemData.read(player.getInventory().getItemInOffHand()).filter(data -> data.relicType() == RelicType.GOLD && data.tier().level() >= 3).map(data -> data.ownerId()==null || data.ownerId().equals(player.getUniqueId())).orElse(false); }
    /**
     * center is a cloned location fixed at the moment of the cast; expiresAt is in epoch
     * milliseconds.
     */
    private record Fortress(UUID ownerId, Location center, long expiresAt) {}
}
