/*
 * Implements the purple relic's four abilities and two passives on top of the shared ability
 * manager, and handles the Bukkit events they need. The constructor registers the abilities and
 * HUD lines, arms void resonance after purple casts, and starts a repeating task that draws and
 * runs world gate portals. A world gate is set up in steps. Swap-hands opens a chest menu of X, Y
 * and Z signs. Clicking an axis swaps the menu for a client-only sign editor, whose edit comes
 * back through UncheckedSignChangeEvent, updates the session and reopens the menu. The confirm
 * slot then builds a timed two-way portal. Per-player state lives in maps keyed by UUID, which
 * onQuit clears.
 */
package left.relicsmp.ability.purple;

import io.papermc.paper.event.packet.UncheckedSignChangeEvent;
import io.papermc.paper.math.Position;

import java.util.ArrayList;
import java.util.HashMap;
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
import left.relicsmp.item.RelicItemData;
import left.relicsmp.passive.PassiveSupport;
import left.relicsmp.relic.RelicType;
import left.relicsmp.relic.Tier;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.sign.Side;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public final class PurpleModule implements Listener {
    /**
     * A 27-slot menu is three rows of nine, so slots 11, 13 and 15 sit in the middle row at
     * columns 2, 4 and 6 (zero-based). Slot 22 (2*9+4) is the centre of the bottom row.
     */
    private static final int X_SLOT = 11;
    private static final int Y_SLOT = 13;
    private static final int Z_SLOT = 15;
    private static final int CONFIRM_SLOT = 22;
    private final JavaPlugin plugin;
    private final AbilityManager abilityManager;
    private final BalanceConfig balance;
    /**
     * One entry per player currently drifting. endDrift also checks this map to decide whether to
     * re-show another player.
     */
    private final Map<UUID, DriftState> drifts = new HashMap<>();
    /**
     * A session outlives each menu open and sign edit, so typed coordinates survive reopening. It
     * is removed only when a gate is created or the player quits, so a refused gate keeps its
     * numbers.
     */
    private final Map<UUID, CoordinateSession> coordinateSessions = new HashMap<>();
    /**
     * Axis and fake block location of the sign a player is editing, matched against the position
     * reported by the sign edit event.
     */
    private final Map<UUID, PendingSign> pendingSigns = new HashMap<>();
    /**
     * Live gates of all players. Each entry is dropped by tickPortals once its expiry time has
     * passed.
     */
    private final List<WorldGatePortal> portals = new ArrayList<>();
    /**
     * Millisecond time until which the one-hit damage reduction is armed. The entry is removed as
     * soon as a hit consumes it.
     */
    private final Map<UUID, Long> resonanceUntil = new HashMap<>();
    /**
     * Earliest millisecond time at which resonance may be armed again. It counts from arming, not
     * from consumption.
     */
    private final Map<UUID, Long> resonanceCooldowns = new HashMap<>();
    /**
     * Effect types that onNegativeEffect cancels for holders of a purple relic at level one or
     * above.
     */
    private static final Set<PotionEffectType> NEGATIVE_EFFECTS = Set.of(
        PotionEffectType.SLOWNESS,
        PotionEffectType.MINING_FATIGUE,
        PotionEffectType.INSTANT_DAMAGE,
        PotionEffectType.NAUSEA,
        PotionEffectType.BLINDNESS,
        PotionEffectType.HUNGER,
        PotionEffectType.WEAKNESS,
        PotionEffectType.POISON,
        PotionEffectType.WITHER,
        PotionEffectType.LEVITATION,
        PotionEffectType.UNLUCK,
        PotionEffectType.DARKNESS
    );

    public PurpleModule(JavaPlugin plugin, AbilityManager abilityManager) {
        this.plugin = plugin;
        this.abilityManager = abilityManager;
        this.balance = new BalanceConfig(plugin);
        // Cooldown seconds from config become ticks via balance.ticks, with the literal as default
        // when the key is absent.
        abilityManager.register(new AbilityDefinition("rift_step", RelicType.PURPLE, Tier.ONE, AbilityTrigger.RIGHT_CLICK, balance.ticks("purple.abilities.rift-step.cooldown-seconds", 10.0)), context -> riftStep(context.player()));
        abilityManager.register(new AbilityDefinition("dimensional_drift", RelicType.PURPLE, Tier.TWO, AbilityTrigger.SNEAK_RIGHT_CLICK, balance.ticks("purple.abilities.dimensional-drift.cooldown-seconds", 45.0)), context -> dimensionalDrift(context.player()));
        abilityManager.register(new AbilityDefinition("void_pull", RelicType.PURPLE, Tier.THREE, AbilityTrigger.SNEAK_LEFT_CLICK, balance.ticks("purple.abilities.void-pull.cooldown-seconds", 35.0)), context -> voidPull(context.player()));
        // World gate registers with no cooldown, so opening the menu costs nothing.
        // createWorldGate starts the real cooldown only once a portal is actually made.
        abilityManager.register(new AbilityDefinition("world_gate", RelicType.PURPLE, Tier.THREE, AbilityTrigger.SWAP_HANDS, 0L), context -> openWorldGateMenu(context.player()));
        abilityManager.registerHudStatus("dimensional_drift", this::driftStatus);
        abilityManager.registerHudStatus("world_gate", this::worldGateStatus);
        // Every purple ability except world_gate arms resonance when it executes. createWorldGate
        // arms it itself, because opening the menu alone should not count.
        abilityManager.addExecutionListener((player, definition) -> {
            if (definition.relicType() == RelicType.PURPLE && !definition.id().equals("world_gate")) {
                activateVoidResonance(player);
            }
        });
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // The first run is one tick after registration, then every 4 ticks (five times a second).
        // This spacing sets how often portal contact is checked.
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::tickPortals, 1L, 4L);
    }

    /**
     * Scans from the full range back toward the player in 0.5 steps and takes the farthest point
     * whose feet and head blocks are both passable. With the default range 4 the candidates are
     * 4.0, 3.5, … 0.5, eight in all. The direction keeps pitch, so looking up aims upward. Returns
     * false when no candidate is free or the teleport is refused.
     */
    private boolean riftStep(Player player) {
        final Location origin = player.getLocation();
        final Vector direction = origin.getDirection().normalize();
        Location destination = null;
        final double range = this.balance.number("purple.abilities.rift-step.range", 4.0);
        for (double distance = range; distance >= 0.5; distance -= 0.5) {
            final Location candidate = origin.clone().add(direction.clone().multiply(distance));
            if (candidate.getBlock().isPassable() && candidate.clone().add(0.0, 1.0, 0.0).getBlock().isPassable()) {
                destination = candidate;
                break;
            }
        }
        if (destination == null || !player.teleport(destination)) {
            return false;
        }
        player.getWorld().spawnParticle(Particle.PORTAL, destination.clone().add(0.0, 1.0, 0.0), 6, 0.25, 0.4, 0.25, 0.1);
        player.getWorld().playSound(destination, Sound.ENTITY_ENDERMAN_TELEPORT, 0.7f, 1.3f);
        return true;
    }

    private boolean dimensionalDrift(Player player) {
        // Ending any running drift first restores the real flight and invisibility. Without this,
        // the new DriftState would capture the previous drift's forced flight and effect instead.
        endDrift(player.getUniqueId());
        final int durationTicks = this.balance.durationTicks("purple.abilities.dimensional-drift.duration-seconds", 3.0);
        // Captures the pre-drift flight flags and any existing invisibility before they are
        // overwritten below. The end time is converted from ticks to wall-clock milliseconds for
        // the HUD.
        final DriftState state = new DriftState(player.getAllowFlight(), player.isFlying(), System.currentTimeMillis() + durationTicks * CooldownManager.MILLIS_PER_TICK,
                player.getPotionEffect(PotionEffectType.INVISIBILITY));
        this.drifts.put(player.getUniqueId(), state);
        player.setAllowFlight(true);
        player.setFlying(true);
        // Hidden ambient, particle and icon flags keep the effect invisible to the player too. The
        // final true overrides any invisibility already present, which endDrift puts back from the
        // saved state.
        player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, durationTicks, 0, false, false, false), true);
        // Hiding goes both ways, so a drifting player neither sees nor is seen by anyone online at
        // this moment.
        for (final Player other : this.plugin.getServer().getOnlinePlayers()) {
            if (!other.equals(player)) {
                other.hidePlayer(this.plugin, player);
                player.hidePlayer(this.plugin, other);
            }
        }
        this.plugin.getServer().getScheduler().runTaskLater(this.plugin, () -> endDrift(player.getUniqueId()), durationTicks);
        return true;
    }

    private boolean voidPull(Player player) {
        // The helper picks the target point within the configured range (default 24).
        final Location point = AbilitySupport.findTargetLocation(player, this.balance.number("purple.abilities.void-pull.target-range", 24.0));
        AbilityVfx.vortex(this.plugin, point, AbilityVfx.PURPLE, AbilityVfx.PURPLE_ACCENT, 3.2, 20);
        final double radius = this.balance.number("purple.abilities.void-pull.radius", 6.0);
        // getNearbyEntities takes half-extents, so the area is a cube 2×radius wide around the
        // point, not a sphere.
        for (final Entity entity : point.getWorld().getNearbyEntities(point, radius, radius, radius)) {
            if (entity.equals(player)) {
                continue;
            }
            final Vector pull = point.toVector().subtract(entity.getLocation().toVector());
            // Entities within 0.1 blocks of the point are skipped, since normalizing a near-zero
            // vector gives no usable direction.
            if (pull.lengthSquared() > 0.01) {
                // Keeps a quarter of the current velocity and adds a speed of 1.15 toward the
                // point, so earlier motion only slightly bends the pull.
                entity.setVelocity(entity.getVelocity().multiply(0.25).add(pull.normalize().multiply(1.15)));
            }
        }
        point.getWorld().playSound(point, Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 0.8f, 0.7f);
        return true;
    }

    private boolean openWorldGateMenu(Player player) {
        // Reuses an existing session so coordinates typed earlier are kept. A new session starts
        // at the player's current block position.
        final CoordinateSession session = this.coordinateSessions.computeIfAbsent(player.getUniqueId(), ignored -> new CoordinateSession(
            player.getLocation().getBlockX(),
            player.getLocation().getBlockY(),
            player.getLocation().getBlockZ()
        ));
        openCoordinateInventory(player, session);
        return true;
    }

    private void openCoordinateInventory(Player player, CoordinateSession session) {
        // A fresh inventory is built on every open and stored in the session. onCoordinateClick
        // recognises the menu only by equality with this latest instance.
        Inventory inventory = Bukkit.createInventory(null, 27, Component.text(TranslationService.text(player, "gui.world_gate.title")));
        inventory.setItem(X_SLOT, coordinateSign(player, "X", session.x));
        inventory.setItem(Y_SLOT, coordinateSign(player, "Y", session.y));
        inventory.setItem(Z_SLOT, coordinateSign(player, "Z", session.z));
        ItemStack confirm = new ItemStack(Material.END_PORTAL_FRAME);
        ItemMeta meta = confirm.getItemMeta();
        meta.displayName(Component.text(TranslationService.text(player, "gui.world_gate.create")));
        confirm.setItemMeta(meta);
        inventory.setItem(CONFIRM_SLOT, confirm);
        session.inventory = inventory;
        player.openInventory(inventory);
    }

    /**
     * The display name is a translated string formatted with the axis letter and its current
     * value.
     */
    private static ItemStack coordinateSign(Player player, String axis, int value) {
        ItemStack sign = new ItemStack(Material.OAK_SIGN);
        ItemMeta meta = sign.getItemMeta();
        meta.displayName(Component.text(TranslationService.text(player, "gui.world_gate.axis", axis, value)));
        meta.lore(List.of(Component.text(TranslationService.text(player, "gui.world_gate.edit"))));
        sign.setItemMeta(meta);
        return sign;
    }

    @EventHandler
    public void onCoordinateClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        final CoordinateSession session = this.coordinateSessions.get(player.getUniqueId());
        if (session == null || session.inventory == null || !event.getView().getTopInventory().equals(session.inventory)) {
            return;
        }
        // Every click is cancelled while this menu is on top, including clicks in the player's own
        // inventory below. This stops shift-clicks from moving items into the menu, but only
        // clicks in the top inventory are acted on.
        event.setCancelled(true);
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(session.inventory)) {
            return;
        }
        final CoordinateAxis axis = switch (event.getSlot()) {
            case X_SLOT -> CoordinateAxis.X;
            case Y_SLOT -> CoordinateAxis.Y;
            case Z_SLOT -> CoordinateAxis.Z;
            default -> null;
        };
        if (axis != null) {
            // The menu is closed first because the sign editor replaces the open screen.
            player.closeInventory();
            openCoordinateSign(player, session, axis);
        } else if (event.getSlot() == CONFIRM_SLOT) {
            createWorldGate(player, session);
        }
    }

    private void openCoordinateSign(Player player, CoordinateSession session, CoordinateAxis axis) {
        // Client-side only sign placed below the player, used as an input field
        final Location fakeSign = player.getLocation().getBlock().getLocation().add(0.0, -2.0, 0.0);
        final BlockData signData = Material.OAK_SIGN.createBlockData();
        final Sign signState = (Sign) signData.createBlockState();
        signState.getSide(Side.FRONT).line(0, Component.text(Integer.toString(session.value(axis))));
        signState.getSide(Side.FRONT).line(1, Component.text(TranslationService.text(player, "gui.world_gate.sign", axis.name())));
        // The block change comes first so the client has a sign block to which the following block
        // update can apply the text.
        player.sendBlockChange(fakeSign, signData);
        player.sendBlockUpdate(fakeSign, signState);
        // The pending entry is stored before the editor opens so the returned edit can be matched
        // to this axis and position.
        this.pendingSigns.put(player.getUniqueId(), new PendingSign(axis, fakeSign));
        player.openVirtualSign(Position.block(fakeSign), Side.FRONT);
    }

    @EventHandler
    public void onVirtualSignChange(UncheckedSignChangeEvent event) {
        final PendingSign pending = this.pendingSigns.get(event.getPlayer().getUniqueId());
        // Only an edit at this player's recorded fake position is handled. Any other sign edit
        // passes through untouched.
        if (pending == null
            || event.getEditedBlockPosition().blockX() != pending.location.getBlockX()
            || event.getEditedBlockPosition().blockY() != pending.location.getBlockY()
            || event.getEditedBlockPosition().blockZ() != pending.location.getBlockZ()) {
            return;
        }
        // Cancelling keeps the edit from being written to any real sign. The pending entry is
        // cleared so a second edit at the same spot is ignored.
        event.setCancelled(true);
        this.pendingSigns.remove(event.getPlayer().getUniqueId());
        event.getPlayer().sendBlockChange(pending.location, pending.location.getBlock().getBlockData());
        final String input = event.lines().stream()
            .map(PlainTextComponentSerializer.plainText()::serialize)
            .filter(line -> !line.isBlank())
            .findFirst()
            .orElse("")
            .trim();
        final CoordinateSession session = this.coordinateSessions.get(event.getPlayer().getUniqueId());
        if (session != null) {
            try {
                // Integer.parseInt accepts an optional sign but rejects decimals, text and values
                // outside int range. Any such input leaves the axis at its old value.
                session.set(pending.axis, Integer.parseInt(input));
            } catch (NumberFormatException ignored) {
            }
            // The menu is reopened through the scheduler on a later tick rather than inside this
            // handler, showing the updated value.
            this.plugin.getServer().getScheduler().runTask(this.plugin, () -> openCoordinateInventory(event.getPlayer(), session));
        }
    }

    private void createWorldGate(Player player, CoordinateSession session) {
        // Checks again at confirm time that a tier three or higher purple relic is in the off hand
        // and the gate cooldown is ready. If not, the menu closes and nothing is built.
        if (!hasTierThreePurpleRelic(player) || !this.abilityManager.cooldownManager().isReady(player, "world_gate")) {
            player.closeInventory();
            return;
        }
        // A Y outside the world's build height leaves the menu open and the session intact, so the
        // player can correct it.
        if (session.y < player.getWorld().getMinHeight() || session.y >= player.getWorld().getMaxHeight()) {
            return;
        }
        // Centred on the block in the player's current world, so a gate never leads to another
        // world. Feet and head blocks must both be passable.
        final Location destination = new Location(player.getWorld(), session.x + 0.5, session.y, session.z + 0.5);
        if (!destination.getBlock().isPassable() || !destination.clone().add(0.0, 1.0, 0.0).getBlock().isPassable()) {
            return;
        }
        // Only the horizontal look direction is used. Looking straight up or down gives a
        // near-zero vector, so +Z is used instead.
        Vector sourceFacing = player.getEyeLocation().getDirection().setY(0.0);
        if (sourceFacing.lengthSquared() < 0.001) {
            sourceFacing = new Vector(0.0, 0.0, 1.0);
        }
        sourceFacing.normalize();
        // The source portal appears one block ahead of the player in that direction.
        final Location source = player.getLocation().clone().add(sourceFacing.clone().multiply(1.0));
        final long now = System.currentTimeMillis();
        final long duration = this.balance.millis("purple.abilities.world-gate.duration-seconds", 5.0);
        // Portals open one second after creation and expire after the configured duration (default
        // 5 s). The destination faces opposite the source. nextTeleport starts empty and is filled
        // by teleportNearby.
        this.portals.add(new WorldGatePortal(player.getUniqueId(), source, destination, now + duration, now + 1_000L, sourceFacing.clone(), sourceFacing.clone().multiply(-1.0), new HashMap<>()));
        // Dropping the session makes the next menu start again from the player's position at that
        // time.
        this.coordinateSessions.remove(player.getUniqueId());
        player.closeInventory();
        this.abilityManager.cooldownManager().start(player, "world_gate", this.balance.ticks("purple.abilities.world-gate.cooldown-seconds", 600.0));
        activateVoidResonance(player);
        spawnPortal(source, sourceFacing);
        spawnPortal(destination, sourceFacing.clone().multiply(-1.0));
        source.getWorld().playSound(source, Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, 1.0f, 0.7f);
    }

    /**
     * Expired portals are removed before drawing, so a gate stops both rendering and teleporting
     * on the same tick. Portals are drawn during their first second but do not teleport until
     * activeAt.
     */
    private void tickPortals() {
        final long now = System.currentTimeMillis();
        this.portals.removeIf(portal -> portal.expiresAt < now);
        for (final WorldGatePortal portal : this.portals) {
            spawnPortal(portal.source, portal.sourceFacing);
            spawnPortal(portal.destination, portal.destinationFacing);
            if (now < portal.activeAt) {
                continue;
            }
            // Both directions run each tick. The per-portal nextTeleport map stops an entity sent
            // through one end from bouncing straight back through the other.
            teleportNearby(portal, portal.source, portal.destination, now);
            teleportNearby(portal, portal.destination, portal.source, now);
        }
    }

    private static void spawnPortal(Location center, Vector facing) {
        AbilityVfx.renderPortal(center, facing, System.currentTimeMillis());
    }

    /**
     * The search box is centred one block above the portal point, with half-extents 0.9, 1.2 and
     * 0.9. An entity teleported at time t is marked until t+1500. So when the reverse call in the
     * same tick finds it at the far end, 1500 ms is still ahead and it is skipped. Only successful
     * teleports are recorded, and the entity keeps its own yaw and pitch.
     */
    private static void teleportNearby(WorldGatePortal portal, Location from, Location to, long now) {
        for (final Entity entity : from.getWorld().getNearbyEntities(from.clone().add(0.0, 1.0, 0.0), 0.9, 1.2, 0.9)) {
            if (portal.nextTeleport.getOrDefault(entity.getUniqueId(), 0L) > now) {
                continue;
            }
            final Location destination = to.clone();
            destination.setYaw(entity.getLocation().getYaw());
            destination.setPitch(entity.getLocation().getPitch());
            if (entity.teleport(destination)) {
                portal.nextTeleport.put(entity.getUniqueId(), now + 1_500L);
                to.getWorld().playSound(to, Sound.ENTITY_ENDERMAN_TELEPORT, 0.8f, 0.8f);
            }
        }
    }

    private void endDrift(UUID playerId) {
        // Removing the state first makes a second call, from the scheduled task or onQuit, do
        // nothing.
        final DriftState state = this.drifts.remove(playerId);
        if (state == null) {
            return;
        }
        final Player player = this.plugin.getServer().getPlayer(playerId);
        // If the player is offline, the state is already gone and there is nothing left to
        // restore.
        if (player == null) {
            return;
        }
        // While the drift's allowFlight is still true, flying may be set. It stays on only if the
        // player was flying before and flight was allowed. setAllowFlight then returns the
        // original permission.
        player.setFlying(state.wasFlying && state.allowedFlight);
        player.setAllowFlight(state.allowedFlight);
        // The drift's invisibility is removed, then the saved effect is re-added as captured at
        // drift start, with the duration it had then.
        player.removePotionEffect(PotionEffectType.INVISIBILITY);
        if (state.invisibility != null) {
            player.addPotionEffect(state.invisibility);
        }
        // A player still drifting stays hidden both ways until their own drift ends.
        for (final Player other : this.plugin.getServer().getOnlinePlayers()) {
            if (!other.equals(player) && !this.drifts.containsKey(other.getUniqueId())) {
                other.showPlayer(this.plugin, player);
                player.showPlayer(this.plugin, other);
            }
        }
    }

    private String driftStatus(Player player) {
        final DriftState state = this.drifts.get(player.getUniqueId());
        if (state == null || state.expiresAt <= System.currentTimeMillis()) {
            return null;
        }
        // Rounds the remaining time up to whole seconds. For example, 2001 ms left gives
        // (2001+999)/1000 = 3, and 1 ms gives 1.
        return ChatColor.DARK_PURPLE + TranslationService.text(player, "hud.active") + " " + AbilityManager.formatSeconds(Math.max(1L, (state.expiresAt - System.currentTimeMillis() + 999L) / 1_000L));
    }

    private String worldGateStatus(Player player) {
        final long now = System.currentTimeMillis();
        // Uses the latest expiry among this player's portals. 0 when they own none, which hides
        // the line.
        final long expiresAt = this.portals.stream()
            .filter(portal -> portal.ownerId.equals(player.getUniqueId()))
            .mapToLong(portal -> portal.expiresAt)
            .max()
            .orElse(0L);
        if (expiresAt <= now) {
            return null;
        }
        return ChatColor.DARK_PURPLE + TranslationService.text(player, "hud.active") + " " + AbilityManager.formatSeconds(Math.max(1L, (expiresAt - now + 999L) / 1_000L));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Clears per-player state on quit. Portals stay in the list until they expire.
        this.coordinateSessions.remove(event.getPlayer().getUniqueId());
        this.pendingSigns.remove(event.getPlayer().getUniqueId());
        endDrift(event.getPlayer().getUniqueId());
        this.resonanceUntil.remove(event.getPlayer().getUniqueId());
        this.resonanceCooldowns.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler(ignoreCancelled = true)
    public void onNegativeEffect(EntityPotionEffectEvent event) {
        // getNewEffect is null when an effect is being removed, so only additions or changes of
        // listed types are blocked, and only with a purple relic at level one or above.
        if (event.getEntity() instanceof Player player
            && PassiveSupport.hasRelic(player, RelicType.PURPLE, 1)
            && event.getNewEffect() != null
            && NEGATIVE_EFFECTS.contains(event.getNewEffect().getType())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onVoidResonanceHit(EntityDamageByEntityEvent event) {
        // Only hits from an attacker that PassiveSupport resolves to a living entity count, on a
        // player holding a purple relic at level two or above.
        if (!(event.getEntity() instanceof Player player)
            || PassiveSupport.livingAttacker(event.getDamager()) == null
            || !PassiveSupport.hasRelic(player, RelicType.PURPLE, 2)) {
            return;
        }
        final long now = System.currentTimeMillis();
        if (this.resonanceUntil.getOrDefault(player.getUniqueId(), 0L) <= now) {
            return;
        }
        // Resonance absorbs a single hit, then is consumed
        event.setDamage(event.getDamage() * this.balance.number("purple.passives.void-resonance.damage-multiplier", 0.5));
        this.resonanceUntil.remove(player.getUniqueId());
        player.getWorld().spawnParticle(Particle.REVERSE_PORTAL, player.getLocation().add(0.0, 1.0, 0.0), 18, 0.35, 0.5, 0.35, 0.05);
    }

    /**
     * The cooldown counts from arming, not from use. With defaults the window lasts 4 s but can
     * only be re-armed 18 s later, even if no hit consumed it.
     */
    private void activateVoidResonance(Player player) {
        if (!PassiveSupport.hasRelic(player, RelicType.PURPLE, 2)) {
            return;
        }
        final long now = System.currentTimeMillis();
        final UUID playerId = player.getUniqueId();
        if (this.resonanceCooldowns.getOrDefault(playerId, 0L) > now) {
            return;
        }
        this.resonanceUntil.put(playerId, now + this.balance.millis("purple.passives.void-resonance.duration-seconds", 4.0));
        this.resonanceCooldowns.put(playerId, now + this.balance.millis("purple.passives.void-resonance.cooldown-seconds", 18.0));
        player.getWorld().spawnParticle(Particle.PORTAL, player.getLocation().add(0.0, 1.0, 0.0), 16, 0.3, 0.45, 0.3, 0.08);
    }

    private static boolean hasTierThreePurpleRelic(Player player) {
        // Only the off-hand item counts. It must be purple at tier level 3 or more and either have
        // no owner or be owned by this player. Unreadable items give false.
        return RelicItemData.read(player.getInventory().getItemInOffHand())
            .filter(data -> data.relicType() == RelicType.PURPLE && data.tier().level() >= 3)
            .map(data -> data.ownerId() == null || data.ownerId().equals(player.getUniqueId()))
            .orElse(false);
    }

    private enum CoordinateAxis {
        X, Y, Z
    }

    /**
     * Holds the typed gate coordinates and the menu last built for them. inventory stays null
     * until the first open.
     */
    private static final class CoordinateSession {
        private int x;
        private int y;
        private int z;
        private Inventory inventory;

        private CoordinateSession(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        private int value(CoordinateAxis axis) {
            return switch (axis) {
                case X -> this.x;
                case Y -> this.y;
                case Z -> this.z;
            };
        }

        private void set(CoordinateAxis axis, int value) {
            switch (axis) {
                case X -> this.x = value;
                case Y -> this.y = value;
                case Z -> this.z = value;
            }
        }
    }

    private record PendingSign(CoordinateAxis axis, Location location) {
    }

    /**
     * The record's fields are fixed, but nextTeleport is a mutable map that teleportNearby updates
     * on each successful teleport, per entity UUID.
     */
    private record WorldGatePortal(
        UUID ownerId,
        Location source,
        Location destination,
        long expiresAt,
        long activeAt,
        Vector sourceFacing,
        Vector destinationFacing,
        Map<UUID, Long> nextTeleport
    ) {
    }

    /**
     * Flight flags and the player's own invisibility (null if none) from before the drift,
     * restored by endDrift, and the drift's end time in milliseconds.
     */
    private record DriftState(boolean allowedFlight, boolean wasFlying, long expiresAt, PotionEffect invisibility) {
    }
}
