/*
 * Implements the white relic for a Bukkit plugin: four abilities registered with the
 * AbilityManager (a heal, an orbiting sword arsenal, a sanctuary field and metered flight), HUD
 * status texts for three of them, and event listeners for its passives. Per-player state sits in
 * UUID-keyed maps that the ability handlers write and that three repeating scheduler tasks and the
 * event handlers read. The once-a-second tick prunes fields, clears monster targets and charges
 * flight time. The per-tick task moves arsenal swords, and quitting clears most per-player state.
 */
package left.relicsmp.ability.white;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import left.relicsmp.ability.AbilityDefinition;
import left.relicsmp.ability.AbilityManager;
import left.relicsmp.ability.AbilitySupport;
import left.relicsmp.ability.AbilityTrigger;
import left.relicsmp.ability.AbilityVfx;
import left.relicsmp.config.BalanceConfig;
import left.relicsmp.i18n.TranslationService;
import left.relicsmp.item.RelicItemData;
import left.relicsmp.passive.PassiveSupport;
import left.relicsmp.relic.RelicType;
import left.relicsmp.relic.Tier;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public final class WhiteModule implements Listener {
    private final JavaPlugin plugin;
    private final BalanceConfig balance;
    /**
     * Keyed by caster; expired entries stay until the once-a-second tick prunes them, so every
     * reader also checks expiresAt.
     */
    private final Map<UUID, Sanctuary> sanctuaries = new HashMap<>();
    /**
     * One hourly window per player; tick replaces the record with a new usedTicks value rather
     * than mutating it.
     */
    private final Map<UUID, FlightBudget> flightBudgets = new HashMap<>();
    /**
     * Players whose flight is switched on and being charged against their budget.
     */
    private final Set<UUID> activeFlight = new HashSet<>();
    private final Map<UUID, Arsenal> arsenals = new HashMap<>();
    /**
     * Time of each player's last arsenal shot, used to keep blocking their melee hits for 250 ms
     * after the final sword leaves.
     */
    private final Map<UUID, Long> lastArsenalShot = new HashMap<>();
    /**
     * Holds an owner only while that owner's projectile damage is applied, so onSanctuaryDamage
     * can tell it apart from a melee hit.
     */
    private final Set<UUID> applyingArsenalDamage = new HashSet<>();
    /**
     * Monster ID to the white relic holder who last hit it; that monster may then keep targeting
     * that one player despite peaceful presence.
     */
    private final Map<UUID, UUID> provokedMobs = new HashMap<>();
    /**
     * Last time each tier-2 holder hit another player, read by inner peace.
     */
    private final Map<UUID, Long> lastPlayerAttack = new HashMap<>();
    /**
     * Time at which each player's inner peace may trigger again.
     */
    private final Map<UUID, Long> innerPeaceCooldowns = new HashMap<>();

    /**
     * Cooldown defaults are given in seconds and converted by balance.ticks. The three timers run
     * every second after a one-second delay, every tick so the orbit looks smooth, and every
     * fourth tick for field particles.
     */
    public WhiteModule(JavaPlugin plugin, AbilityManager abilities) {
        this.plugin = plugin;
        balance = new BalanceConfig(plugin);
        abilities.register(new AbilityDefinition(
                "benediction", RelicType.WHITE, Tier.ONE, AbilityTrigger.RIGHT_CLICK,
                balance.ticks("white.abilities.benediction.cooldown-seconds", 25.0)
        ), context -> benediction(context.player()));
        abilities.register(new AbilityDefinition(
                "sacred_arsenal", RelicType.WHITE, Tier.TWO, AbilityTrigger.SNEAK_RIGHT_CLICK,
                balance.ticks("white.abilities.sacred-arsenal.cooldown-seconds", 30.0)
        ), context -> sacredArsenal(context.player()));
        abilities.register(new AbilityDefinition(
                "sanctuary_field", RelicType.WHITE, Tier.THREE, AbilityTrigger.SNEAK_LEFT_CLICK,
                balance.ticks("white.abilities.sanctuary-field.cooldown-seconds", 60.0)
        ), context -> sanctuaryField(context.player()));
        abilities.register(new AbilityDefinition(
                "flight", RelicType.WHITE, Tier.THREE, AbilityTrigger.SWAP_HANDS,
                balance.ticks("white.abilities.flight.cooldown-seconds", 0.0)
        ), context -> toggleFlight(context.player()));
        abilities.registerHudStatus("sacred_arsenal", this::arsenalStatus);
        abilities.registerHudStatus("sanctuary_field", this::sanctuaryStatus);
        abilities.registerHudStatus("flight", this::flightStatus);
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::tickArsenals, 1L, 1L);
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::tickSanctuaryVisuals, 1L, 4L);
    }

    /**
     * Targets the player being looked at, else the nearest player in range, else the caster. It
     * returns false without healing when the target has no max-health attribute or is already
     * full. Example: 15 of 20 health plus the default 10 healing is capped at 20.
     */
    private boolean benediction(Player player) {
        double range = balance.number("white.abilities.benediction.range", 8.0);
        Player target = AbilitySupport.findLookPlayer(player, range);
        if (target == null) target = AbilitySupport.findNearestPlayer(player, range);
        if (target == null) target = player;
        AttributeInstance maxHealth = target.getAttribute(Attribute.MAX_HEALTH);
        if (maxHealth == null || target.getHealth() >= maxHealth.getValue()) return false;
        target.setHealth(Math.min(maxHealth.getValue(),
                target.getHealth() + balance.number("white.abilities.benediction.healing", 10.0)));
        AbilityVfx.impact(target.getLocation(), AbilityVfx.WHITE, AbilityVfx.WHITE_ACCENT, 1.2);
        target.getWorld().spawnParticle(Particle.HEART, target.getLocation().add(0.0, 1.2, 0.0), 4, 0.3, 0.4, 0.3, 0.02);
        return true;
    }

    /**
     * Snapshots the strongest sword's damage at cast time. Any earlier arsenal is cleared first so
     * its displays do not linger. At least one sword is spawned even when the charges setting is
     * zero or negative.
     */
    private boolean sacredArsenal(Player player) {
        ItemStack weapon = strongestSword(player);
        if (weapon == null) return false;
        clearArsenal(player.getUniqueId());
        List<ItemDisplay> swords = new ArrayList<>();
        int count = Math.max(1, balance.count("white.abilities.sacred-arsenal.charges", 3));
        for (int i = 0; i < count; i++) {
            // Displays are non-persistent and gravity-free; tickArsenals positions them from the
            // next tick on.
            ItemDisplay display = player.getWorld().spawn(player.getLocation().add(0.0, 1.2, 0.0), ItemDisplay.class, entity -> {
                entity.setItemStack(weapon.clone());
                entity.setGravity(false);
                entity.setPersistent(false);
            });
            swords.add(display);
        }
        arsenals.put(player.getUniqueId(), new Arsenal(swords, swordDamage(weapon), System.currentTimeMillis()
                + balance.millis("white.abilities.sacred-arsenal.duration-seconds", 20.0)));
        return true;
    }

    private void tickArsenals() {
        long now = System.currentTimeMillis();
        // Iterates a copy because clearArsenal removes entries from the map inside the loop.
        for (UUID playerId : Set.copyOf(arsenals.keySet())) {
            Player player = plugin.getServer().getPlayer(playerId);
            Arsenal arsenal = arsenals.get(playerId);
            // The arsenal ends when the player is offline, it has expired, or the off hand no
            // longer holds a white relic of tier 2 or higher.
            if (player == null || arsenal == null || arsenal.expiresAt < now || !hasWhiteRelicAtLeastTier(player, 2)) {
                clearArsenal(playerId);
                continue;
            }
            // Orbit the remaining swords evenly around the player
            for (int i = 0; i < arsenal.swords.size(); i++) {
                ItemDisplay display = arsenal.swords.get(i);
                if (!display.isValid()) continue;
                // The angle advances 0.006 rad per millisecond (about one turn per second). Each
                // sword is offset by 2π/count, so three swords sit at 0, 2π/3 and 4π/3 on a
                // 1.45-block circle, bobbing 0.15 blocks at twice the orbit rate.
                double angle = now * 0.006 + (Math.PI * 2 * i / Math.max(1, arsenal.swords.size()));
                display.teleport(player.getLocation()
                        .add(Math.cos(angle) * 1.45, 1.15 + Math.sin(angle * 2.0) * 0.15, Math.sin(angle) * 1.45));
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onArsenalSwing(PlayerAnimationEvent event) {
        if (event.getPlayer().isSneaking() || !arsenals.containsKey(event.getPlayer().getUniqueId())) return;
        event.setCancelled(true);
        fireArsenalSword(event.getPlayer());
    }

    /**
     * Takes the first orbiting sword out of the list so tickArsenals stops moving it, then flies
     * it as its own projectile task. The task keeps its own reference to arsenal, so damage still
     * uses the cast-time value after the map entry is removed.
     */
    private void fireArsenalSword(Player player) {
        Arsenal arsenal = arsenals.get(player.getUniqueId());
        if (arsenal == null || arsenal.swords.isEmpty()) return;
        ItemDisplay sword = arsenal.swords.remove(0);
        lastArsenalShot.put(player.getUniqueId(), System.currentTimeMillis());
        Vector direction = player.getEyeLocation().getDirection().normalize();
        sword.teleport(player.getEyeLocation().add(direction.clone().multiply(1.0)));
        new BukkitRunnable() {
            private double travelled;

            @Override
            public void run() {
                // Each run moves 1.35 blocks. With the default 24-block range, the check fails
                // after 18 moves (24.3 travelled), so an unhit sword lives about 18 ticks.
                if (!sword.isValid() || travelled >= balance.number("white.abilities.sacred-arsenal.range", 24.0)) {
                    if (sword.isValid()) sword.remove();
                    cancel();
                    return;
                }
                Location previous = sword.getLocation().clone();
                sword.teleport(previous.clone().add(direction.clone().multiply(1.35)));
                travelled += 1.35;
                AbilityVfx.renderSacredProjectile(sword.getLocation());
                // Searches the segment just crossed, from the previous position, so fast steps do
                // not skip over a target.
                LivingEntity hit = findSwordHit(player, previous, direction, 1.35);
                if (hit != null) {
                    // The flag lets onSanctuaryDamage pass this damage while the owner's melee is
                    // blocked; finally clears it even if damage throws. Example: diamond Sharpness
                    // V gives 7 + 3.0 = 10, times 0.75 = 7.5.
                    applyingArsenalDamage.add(player.getUniqueId());
                    try {
                        hit.damage(arsenal.damage * balance.number("white.abilities.sacred-arsenal.damage-multiplier", 0.75), player);
                    } finally {
                        applyingArsenalDamage.remove(player.getUniqueId());
                    }
                    hit.getWorld().playSound(hit.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 0.9f, 1.2f);
                    sword.remove();
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
        // Once the last sword is fired the arsenal entry goes away and the HUD status ends, while
        // swords already in flight keep going.
        if (arsenal.swords.isEmpty()) arsenals.remove(player.getUniqueId());
    }

    /**
     * Samples every 0.3 blocks from the start up to maxDistance, so 1.35 gives samples at 0, 0.3,
     * 0.6, 0.9 and 1.2. The first sample with any living entity other than the owner within 1
     * block wins, choosing the one nearest that sample. Other players can be hit too.
     */
    private static LivingEntity findSwordHit(Player owner, Location start, Vector direction, double maxDistance) {
        for (double distance = 0.0; distance <= maxDistance; distance += 0.3) {
            Location sample = start.clone().add(direction.clone().multiply(distance));
            LivingEntity target = sample.getWorld().getNearbyLivingEntities(sample, 1.0).stream()
                    .filter(entity -> !entity.equals(owner))
                    .min(Comparator.comparingDouble(entity -> entity.getLocation().distanceSquared(sample)))
                    .orElse(null);
            if (target != null) return target;
        }
        return null;
    }

    /**
     * Looks only at the storage contents and matches any material whose name ends in _SWORD. The
     * result is a clone, so later changes to the inventory item do not affect it.
     */
    private static ItemStack strongestSword(Player player) {
        return Arrays.stream(player.getInventory().getStorageContents())
                .filter(Objects::nonNull)
                .filter(item -> item.getType().name().endsWith("_SWORD"))
                .max(Comparator.comparingDouble(WhiteModule::swordDamage))
                .map(ItemStack::clone)
                .orElse(null);
    }

    /**
     * Base damage per material plus Sharpness at 0.5 per level plus 0.5; Sharpness III on iron
     * gives 6 + 2.0 = 8. Unlisted sword materials count as 1.0.
     */
    private static double swordDamage(ItemStack stack) {
        double base = switch (stack.getType()) {
            case NETHERITE_SWORD -> 8.0;
            case DIAMOND_SWORD -> 7.0;
            case IRON_SWORD -> 6.0;
            case STONE_SWORD -> 5.0;
            case GOLDEN_SWORD, WOODEN_SWORD -> 4.0;
            default -> 1.0;
        };
        int sharpness = stack.getEnchantmentLevel(Enchantment.SHARPNESS);
        return base + (sharpness > 0 ? 0.5 * sharpness + 0.5 : 0.0);
    }

    /**
     * Does nothing when no arsenal exists. Fired swords are already out of the list and are left
     * to their projectile tasks.
     */
    private void clearArsenal(UUID playerId) {
        Arsenal arsenal = arsenals.remove(playerId);
        if (arsenal == null) return;
        arsenal.swords.forEach(sword -> {
            if (sword.isValid()) sword.remove();
        });
    }

    /**
     * Recasting replaces the caster's earlier field. The centre is fixed where the caster stood
     * and does not follow them.
     */
    private boolean sanctuaryField(Player player) {
        sanctuaries.put(player.getUniqueId(), new Sanctuary(player.getLocation().clone(), System.currentTimeMillis()
                + balance.millis("white.abilities.sanctuary-field.duration-seconds", 6.0)));
        return true;
    }

    /**
     * Draws only unexpired fields; expired ones await pruning by tick.
     */
    private void tickSanctuaryVisuals() {
        long now = System.currentTimeMillis();
        sanctuaries.values().stream()
                .filter(sanctuary -> sanctuary.expiresAt >= now)
                .forEach(sanctuary -> AbilityVfx.renderSanctuaryField(sanctuary.center, now));
    }

    /**
     * Pressing while flying always switches flight off. Switching it on is refused once the
     * current hourly window is spent.
     */
    private boolean toggleFlight(Player player) {
        UUID playerId = player.getUniqueId();
        if (activeFlight.remove(playerId)) {
            disableFlight(player);
            return true;
        }
        FlightBudget budget = currentBudget(playerId);
        if (budget.usedTicks >= maxFlightTicks()) return false;
        activeFlight.add(playerId);
        player.setAllowFlight(true);
        player.setFlying(true);
        return true;
    }

    /**
     * Runs once a second. It prunes expired fields and applies peaceful presence by clearing any
     * monster target on a tier-1 holder unless that monster was provoked by that holder. It then
     * charges flight.
     */
    private void tick() {
        long now = System.currentTimeMillis();
        sanctuaries.entrySet().removeIf(entry -> entry.getValue().expiresAt < now);
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (!PassiveSupport.hasRelic(player, RelicType.WHITE, 1)) continue;
            for (Monster monster : player.getWorld().getNearbyEntitiesByType(Monster.class, player.getLocation(),
                    balance.number("white.passives.peaceful-presence.range", 48.0))) {
                if (player.equals(monster.getTarget()) && !player.getUniqueId().equals(provokedMobs.get(monster.getUniqueId()))) {
                    monster.setTarget(null);
                }
            }
        }
        for (UUID playerId : Set.copyOf(activeFlight)) {
            Player player = plugin.getServer().getPlayer(playerId);
            // Flight needs a tier-3 white relic in the off hand; a null player means they went
            // offline.
            if (player == null || !hasWhiteRelic(player)) {
                activeFlight.remove(playerId);
                if (player != null) disableFlight(player);
                continue;
            }
            FlightBudget budget = currentBudget(playerId);
            // Each run charges a full 20 ticks, even when flight was turned on partway through the
            // second. With a 6000-tick budget, flight stops after 300 runs.
            int used = budget.usedTicks + 20;
            flightBudgets.put(playerId, new FlightBudget(budget.windowStart, used));
            if (used >= maxFlightTicks()) {
                activeFlight.remove(playerId);
                disableFlight(player);
            }
        }
    }

    private String arsenalStatus(Player player) {
        Arsenal arsenal = arsenals.get(player.getUniqueId());
        if (arsenal == null || arsenal.expiresAt <= System.currentTimeMillis()) return null;
        // Remaining time is rounded up to whole seconds: 1200 ms left gives (1200 + 999) / 1000 =
        // 2.
        long seconds = Math.max(1L, (arsenal.expiresAt - System.currentTimeMillis() + 999L) / 1000L);
        int maxCharges = Math.max(1, balance.count("white.abilities.sacred-arsenal.charges", 3));
        return ChatColor.WHITE + TranslationService.text(player, "hud.active") + " "
                + arsenal.swords.size() + "/" + maxCharges + " " + AbilityManager.formatSeconds(seconds);
    }

    private String sanctuaryStatus(Player player) {
        Sanctuary sanctuary = sanctuaries.get(player.getUniqueId());
        if (sanctuary == null || sanctuary.expiresAt <= System.currentTimeMillis()) return null;
        long seconds = Math.max(1L, (sanctuary.expiresAt - System.currentTimeMillis() + 999L) / 1000L);
        return ChatColor.WHITE + TranslationService.text(player, "hud.active") + " " + AbilityManager.formatSeconds(seconds);
    }

    private String flightStatus(Player player) {
        FlightBudget budget = currentBudget(player.getUniqueId());
        // Integer division rounds down, so 150 unused ticks show as 7 seconds.
        int secondsLeft = Math.max(0, (maxFlightTicks() - budget.usedTicks) / 20);
        return ChatColor.WHITE + TranslationService.text(player,
                activeFlight.contains(player.getUniqueId()) ? "hud.active" : "hud.remaining") + " "
                + AbilityManager.formatSeconds(secondsLeft);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSanctuaryDamage(EntityDamageByEntityEvent event) {
        // Direct hits are blocked while the arsenal is held or just after a shot, except the arsenal's own damage
        if (event.getDamager() instanceof Player arsenalOwner && !applyingArsenalDamage.contains(arsenalOwner.getUniqueId())
                && (arsenals.containsKey(arsenalOwner.getUniqueId()) || System.currentTimeMillis()
                - lastArsenalShot.getOrDefault(arsenalOwner.getUniqueId(), 0L) <= 250L)) {
            event.setCancelled(true);
            return;
        }
        LivingEntity attacker = PassiveSupport.livingAttacker(event.getDamager());
        long now = System.currentTimeMillis();
        if (attacker instanceof Player attackerPlayer) {
            // Hitting a monster marks it as provoked by this attacker only, replacing any earlier
            // provoker.
            if (event.getEntity() instanceof Monster monster && PassiveSupport.hasRelic(attackerPlayer, RelicType.WHITE, 1)) {
                provokedMobs.put(monster.getUniqueId(), attackerPlayer.getUniqueId());
            }
            if (event.getEntity() instanceof Player && PassiveSupport.hasRelic(attackerPlayer, RelicType.WHITE, 2)) {
                lastPlayerAttack.put(attackerPlayer.getUniqueId(), now);
            }
        }
        // Fields only stop player-versus-player damage. Both players must be inside the same
        // active field, whoever cast it. This comes before inner peace, so a cancelled hit does
        // not spend it.
        if (attacker instanceof Player attackerPlayer && event.getEntity() instanceof Player victim) for (Sanctuary sanctuary : sanctuaries.values()) {
            if (sanctuary.expiresAt < now) continue;
            if (AbilitySupport.isInside(sanctuary.center, attackerPlayer, balance.number("white.abilities.sanctuary-field.radius", 6.0))
                    && AbilitySupport.isInside(sanctuary.center, victim, balance.number("white.abilities.sanctuary-field.radius", 6.0))) {
                event.setCancelled(true);
                return;
            }
        }
        // Inner peace lowers damage from any living attacker when the victim has not hit a player
        // for the required time and the cooldown is over. A player who never attacked counts as
        // peaceful because the default is 0. Example: 8 damage becomes 4, and the next reduction
        // waits 20 seconds.
        if (event.getEntity() instanceof Player victim && attacker != null && PassiveSupport.hasRelic(victim, RelicType.WHITE, 2)
                && now - lastPlayerAttack.getOrDefault(victim.getUniqueId(), 0L)
                >= balance.millis("white.passives.inner-peace.required-peace-seconds", 5.0)
                && innerPeaceCooldowns.getOrDefault(victim.getUniqueId(), 0L) <= now) {
            event.setDamage(event.getDamage() * balance.number("white.passives.inner-peace.damage-multiplier", 0.5));
            innerPeaceCooldowns.put(victim.getUniqueId(), now + balance.millis("white.passives.inner-peace.cooldown-seconds", 20.0));
            victim.getWorld().spawnParticle(Particle.END_ROD, victim.getLocation().add(0.0, 1.0, 0.0), 14, 0.35, 0.5, 0.35, 0.02);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPeacefulTarget(EntityTargetLivingEntityEvent event) {
        if (!(event.getEntity() instanceof Monster monster) || !(event.getTarget() instanceof Player player)) return;
        if (PassiveSupport.hasRelic(player, RelicType.WHITE, 1) && !player.getUniqueId().equals(provokedMobs.get(monster.getUniqueId()))) {
            event.setCancelled(true);
            monster.setTarget(null);
        }
    }

    @EventHandler
    public void onMobDeath(EntityDeathEvent event) {
        provokedMobs.remove(event.getEntity().getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        clearArsenal(event.getPlayer().getUniqueId());
        lastArsenalShot.remove(event.getPlayer().getUniqueId());
        activeFlight.remove(event.getPlayer().getUniqueId());
        lastPlayerAttack.remove(event.getPlayer().getUniqueId());
        innerPeaceCooldowns.remove(event.getPlayer().getUniqueId());
    }

    /**
     * The window starts at first use and resets after 3,600,000 ms (one hour), storing a fresh
     * zero-use budget. Otherwise the existing record is returned unchanged.
     */
    private FlightBudget currentBudget(UUID playerId) {
        long now = System.currentTimeMillis();
        FlightBudget budget = flightBudgets.get(playerId);
        if (budget == null || now - budget.windowStart >= 3_600_000L) {
            budget = new FlightBudget(now, 0);
            flightBudgets.put(playerId, budget);
        }
        return budget;
    }

    private int maxFlightTicks() {
        return balance.durationTicks("white.abilities.flight.duration-per-hour-seconds", 300.0);
    }

    /**
     * Creative and spectator players keep their built-in flight.
     */
    private static void disableFlight(Player player) {
        if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) return;
        player.setFlying(false);
        player.setAllowFlight(false);
    }

    private static boolean hasWhiteRelic(Player player) {
        return hasWhiteRelicAtLeastTier(player, 3);
    }

    /**
     * Reads only the off-hand item. A relic with no owner counts for anyone; otherwise the owner
     * must be this player.
     */
    private static boolean hasWhiteRelicAtLeastTier(Player player, int tier) {
        return RelicItemData.read(player.getInventory().getItemInOffHand())
                .filter(data -> data.relicType() == RelicType.WHITE && data.tier().level() >= tier)
                .map(data -> data.ownerId() == null || data.ownerId().equals(player.getUniqueId()))
                .orElse(false);
    }

    private record Sanctuary(Location center, long expiresAt) {
    }

    private record FlightBudget(long windowStart, int usedTicks) {
    }

    /**
     * The swords list is mutable and shared: fireArsenalSword removes from it while tickArsenals
     * and clearArsenal read it.
     */
    private static final class Arsenal {
        private final List<ItemDisplay> swords;
        private final double damage;
        private final long expiresAt;

        private Arsenal(List<ItemDisplay> swords, double damage, long expiresAt) {
            this.swords = swords;
            this.damage = damage;
            this.expiresAt = expiresAt;
        }
    }
}
