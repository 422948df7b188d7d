/*
 * Runs the animated roll that gives a player a relic. Every playable relic orbits the player as an
 * item display, then one type chosen in advance is revealed in front of them. If the checks still
 * pass at the end, the relic item is placed and recorded through the player data manager. Each
 * entry point (first selection, reroll, admin reroll, forced roll, and replacement of a stored
 * relic that is no longer playable) checks stored data and inventory before calling
 * startAnimation. Each entry point refuses a player already in activeAnimations, a one-tick
 * repeating task drives each animation, and finishAnimation handles every way an animation ends.
 */
package left.relicsmp.relic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import left.relicsmp.ability.AbilityVfx;
import left.relicsmp.intro.RelicIntroService;
import left.relicsmp.item.RelicItemData;
import left.relicsmp.item.RelicItemService;
import left.relicsmp.player.PlayerRelicData;
import left.relicsmp.player.PlayerRelicDataManager;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class RelicSelectionService implements Listener {
    private static final long ORBIT_TICKS = 90L;
    private static final long REVEAL_TICKS = 40L;
    /**
     * Ticks 1–90 are the orbit and ticks 91–130 the reveal, so a roll lasts 130 ticks, about 6.5
     * seconds at the normal 20 ticks per second.
     */
    private static final long ANIMATION_TICKS = ORBIT_TICKS + REVEAL_TICKS;
    /**
     * These are the starting orbit radius and the height above the player's feet, in blocks. The
     * radius shrinks by 0.45 as the orbit progresses.
     */
    private static final double ORBIT_RADIUS = 2.2;
    private static final double ORBIT_HEIGHT = 1.4;

    private final JavaPlugin plugin;
    private final PlayerRelicDataManager playerRelicDataManager;
    private final RelicIntroService introService;
    /**
     * Keyed by player UUID. Every entry point checks this map before starting, and only
     * finishAnimation removes entries.
     */
    private final Map<UUID, SelectionAnimation> activeAnimations = new HashMap<>();
    /**
     * Mirrors the config key selection.started, so automatic selection on join still happens after
     * a restart. Only markSelectionStarted sets it.
     */
    private boolean selectionStarted;

    public RelicSelectionService(
            JavaPlugin plugin,
            PlayerRelicDataManager playerRelicDataManager,
            RelicIntroService introService
    ) {
        this.plugin = plugin;
        this.playerRelicDataManager = playerRelicDataManager;
        this.introService = introService;
        this.selectionStarted = plugin.getConfig().getBoolean("selection.started", false);
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Selection is marked as started globally before this player is tried, so later joiners are
     * offered a roll even if this player is skipped.
     */
    public void startSelection(Player player) {
        markSelectionStarted();
        startUnassignedSelection(player);
    }

    /**
     * Skips players who are already animating, already have a stored record, or have neither an
     * empty off hand nor a free slot. Otherwise it shows the intro and passes
     * beginUnassignedSelection as the intro's completion callback.
     */
    private void startUnassignedSelection(Player player) {
        UUID playerId = player.getUniqueId();
        if (activeAnimations.containsKey(playerId)) {
            return;
        }

        Optional<PlayerRelicData> currentData = playerRelicDataManager.get(player);
        if (currentData.isPresent()) {
            return;
        }
        if (!canReceiveRelic(player)) {
            return;
        }

        introService.showBeforeSelection(player, () -> beginUnassignedSelection(player));
    }

    private void beginUnassignedSelection(Player player) {
        // The checks are repeated in case the callback runs later, after the player has left,
        // gained a relic or filled their inventory.
        if (!player.isOnline()
                || activeAnimations.containsKey(player.getUniqueId())
                || playerRelicDataManager.get(player).isPresent()
                || !canReceiveRelic(player)) {
            return;
        }

        // A first roll awards tier one. requireOffhand is passed as true, but finishAnimation
        // reads it only for rerolls.
        startAnimation(player, Tier.ONE, false, true, null, null);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The record is read before removeDisabledRelics clears items, so a stored type that is no
        // longer playable still triggers a replacement.
        PlayerRelicData currentData = playerRelicDataManager.get(player).orElse(null);
        boolean disabledRelic = currentData != null && !currentData.relicType().isPlayable();
        removeDisabledRelics(player);
        if (disabledRelic) {
            // The replacement starts 60 ticks after joining and does not depend on
            // selectionStarted. The return skips the normal selection path.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (player.isOnline()) {
                    startDisabledRelicReplacement(player);
                }
            }, 60L);
            return;
        }

        if (!selectionStarted) {
            return;
        }

        // Player data is checked again when the delayed task runs, since it can change during
        // those 60 ticks.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (player.isOnline() && playerRelicDataManager.get(player).isEmpty()) {
                startUnassignedSelection(player);
            }
        }, 60L);
    }

    /**
     * Refused while the player carries any relic they own or any unowned relic, so clearing the
     * record never leaves a held relic without data. Otherwise the record is cleared and a fresh
     * first roll begins.
     */
    public void restartSelection(Player player) {
        if (hasRelicInInventory(player)) {
            return;
        }
        playerRelicDataManager.clear(player);
        startSelection(player);
    }

    /**
     * A reroll started by the player needs a stored record and an off-hand relic that is unowned
     * or theirs, with both the stored type and the held type playable. It keeps the stored tier.
     * Because requireOffhand is true, the award also needs that relic to still be in the off hand
     * at the end. Returns whether an animation began.
     */
    public boolean startReroll(Player player) {
        UUID playerId = player.getUniqueId();
        if (activeAnimations.containsKey(playerId)) {
            return false;
        }

        PlayerRelicData currentData = playerRelicDataManager.get(player).orElse(null);
        RelicItemData currentItem = RelicItemData.read(player.getInventory().getItemInOffHand()).orElse(null);
        if (
                currentData == null
                        || currentItem == null
                        || (currentItem.ownerId() != null && !currentItem.ownerId().equals(player.getUniqueId()))
                        || !currentData.relicType().isPlayable()
                        || !currentItem.relicType().isPlayable()
        ) {
            return false;
        }

        startAnimation(player, currentData.tier(), true, true, null, null);
        return true;
    }

    /**
     * An admin reroll keeps the stored tier and does not need the relic in the off hand. Without
     * one there, it is refused if the player holds their relic elsewhere or has no room for a new
     * item.
     */
    public boolean startAdminReroll(Player player) {
        if (activeAnimations.containsKey(player.getUniqueId())) {
            return false;
        }

        PlayerRelicData currentData = playerRelicDataManager.get(player).orElse(null);
        if (currentData == null) {
            return false;
        }

        boolean offhandRelic = isOwnedRelic(player, player.getInventory().getItemInOffHand());
        if (!offhandRelic && hasRelicInInventory(player)) {
            return false;
        }
        if (!offhandRelic && !canReceiveRelic(player)) {
            return false;
        }

        startAnimation(player, currentData.tier(), true, false, null, null);
        return true;
    }

    /**
     * Rolls a given playable type. Without a stored record, the player must hold no relic of their
     * own and is given a first roll at tier one. With a record, any relic they hold must be the
     * one in the off hand. The off-hand check is passed as requireOffhand, so that relic must
     * still be there when the roll ends.
     */
    public boolean startForcedRoll(Player player, RelicType forcedType) {
        if (forcedType == null || !forcedType.isPlayable() || activeAnimations.containsKey(player.getUniqueId())) {
            return false;
        }

        PlayerRelicData currentData = playerRelicDataManager.get(player).orElse(null);
        boolean hasRelic = hasRelicInInventory(player);
        boolean offhandRelic = isOwnedRelic(player, player.getInventory().getItemInOffHand());
        if (currentData == null && hasRelic) {
            return false;
        }
        if (currentData != null && hasRelic && !offhandRelic) {
            return false;
        }

        Tier tier = currentData == null ? Tier.ONE : currentData.tier();
        // Room is only needed when no off-hand relic will be swapped out.
        if (!offhandRelic && !canReceiveRelic(player)) {
            return false;
        }

        startAnimation(player, tier, currentData != null, offhandRelic, null, forcedType);
        return true;
    }

    private void startAnimation(
            Player player,
            Tier awardTier,
            boolean reroll,
            boolean requireOffhand,
            Runnable onSuccess,
            RelicType forcedType
    ) {
        UUID playerId = player.getUniqueId();
        List<RelicType> playableTypes = RelicType.playableValues();
        // The result is fixed here, before anything plays. A forced type bypasses the random pick
        // over the playable types.
        RelicType selectedType = forcedType != null
                ? forcedType
                : playableTypes.get(ThreadLocalRandom.current().nextInt(playableTypes.size()));
        // Displays follow the order of playableValues, and beginReveal relies on that order to
        // find the chosen display by index.
        List<ItemDisplay> displays = createDisplays(player, awardTier);
        SelectionAnimation animation = new SelectionAnimation(
                playerId,
                displays,
                awardTier,
                reroll,
                requireOffhand,
                onSuccess,
                selectedType
        );
        activeAnimations.put(playerId, animation);

        // With delay 0 and period 1, tickAnimation runs every server tick until finishAnimation
        // cancels the task by this id.
        animation.taskId = plugin.getServer().getScheduler().scheduleSyncRepeatingTask(
                plugin,
                () -> tickAnimation(animation),
                0L,
                1L
        );
    }

    public void cancelAll() {
        // Iterates over a copy because finishAnimation removes each entry from activeAnimations.
        // Cancelled animations award nothing.
        for (SelectionAnimation animation : new ArrayList<>(activeAnimations.values())) {
            finishAnimation(animation, false);
        }
    }

    /**
     * Writes and saves the config only on the first call; later calls return at once.
     */
    private void markSelectionStarted() {
        if (selectionStarted) {
            return;
        }

        selectionStarted = true;
        plugin.getConfig().set("selection.started", true);
        plugin.saveConfig();
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Quitting mid-animation removes the displays without awarding a relic.
        SelectionAnimation animation = activeAnimations.get(event.getPlayer().getUniqueId());
        if (animation != null) {
            finishAnimation(animation, false);
        }
    }

    /**
     * Ends without an award if the player is gone or dead. elapsedTicks is incremented first, so
     * ticks 1–90 move the orbit, tick 91 starts the reveal, and tick 130 completes the roll after
     * its last reveal update.
     */
    private void tickAnimation(SelectionAnimation animation) {
        Player player = plugin.getServer().getPlayer(animation.playerId);
        if (player == null || !player.isOnline() || player.isDead()) {
            finishAnimation(animation, false);
            return;
        }

        animation.elapsedTicks++;
        if (animation.elapsedTicks <= ORBIT_TICKS) {
            updateOrbit(player, animation);
        } else {
            if (!animation.revealStarted) {
                beginReveal(player, animation);
            }
            updateReveal(player, animation);
        }

        if (animation.elapsedTicks >= ANIMATION_TICKS) {
            finishAnimation(animation, true);
        }
    }

    /**
     * Every end of an animation comes here. It cancels the repeating task, removes any remaining
     * displays and drops the map entry. Only when awardRelic is true does it check the inventory
     * again and give the relic.
     */
    private void finishAnimation(SelectionAnimation animation, boolean awardRelic) {
        if (animation.taskId != -1) {
            plugin.getServer().getScheduler().cancelTask(animation.taskId);
        }

        for (ItemDisplay display : animation.displays) {
            if (display.isValid()) {
                display.remove();
            }
        }
        activeAnimations.remove(animation.playerId);

        if (!awardRelic) {
            return;
        }

        Player player = plugin.getServer().getPlayer(animation.playerId);
        if (player == null || !player.isOnline()) {
            return;
        }
        // The inventory may have changed during the 130 ticks, so a first roll checks for room
        // again.
        if (!animation.reroll && !canReceiveRelic(player)) {
            return;
        }
        // A reroll that needed an off-hand relic awards nothing if that relic was moved. Other
        // rerolls need either an owned off-hand relic to swap or room for the new item.
        if (animation.reroll && animation.requireOffhand && !isOwnedRelic(player, player.getInventory().getItemInOffHand())) {
            return;
        }
        if (
                animation.reroll
                        && !isOwnedRelic(player, player.getInventory().getItemInOffHand())
                        && !canReceiveRelic(player)
        ) {
            return;
        }

        RelicType selectedType = animation.selectedType;
        Tier tier = animation.awardTier;
        // The relic is built on a nether star base item, with the type and tier fixed when the
        // animation started.
        ItemStack relic = RelicItemService.createRelic(new ItemStack(Material.NETHER_STAR), player, selectedType, tier);
        if (animation.reroll) {
            // If the off hand holds some other item, that item is kept and the relic goes into the
            // inventory, where the checks above guarantee a free slot. An empty off hand, or an
            // owned relic there, is overwritten by the new relic.
            if (!isOwnedRelic(player, player.getInventory().getItemInOffHand()) && !player.getInventory().getItemInOffHand().getType().isAir()) {
                player.getInventory().addItem(relic);
            } else {
                player.getInventory().setItemInOffHand(relic);
            }
        } else if (player.getInventory().getItemInOffHand().getType().isAir()) {
            player.getInventory().setItemInOffHand(relic);
        } else {
            player.getInventory().addItem(relic);
        }
        // The record is updated only after the item is placed, replacing any previous type and
        // tier.
        playerRelicDataManager.set(player, selectedType, tier);
        // An optional follow-up, run only after a successful award.
        if (animation.successAction != null) {
            animation.successAction.run();
        }
    }

    /**
     * Spawns one item display per playable type, each showing a relic item of the award tier, at
     * its orbit position for tick zero.
     */
    private List<ItemDisplay> createDisplays(Player player, Tier tier) {
        List<ItemDisplay> displays = new ArrayList<>();
        World world = player.getWorld();
        List<RelicType> relicTypes = RelicType.playableValues();

        for (int index = 0; index < relicTypes.size(); index++) {
            ItemStack visualItem = RelicItemService.createRelic(
                    new ItemStack(Material.NETHER_STAR),
                    player,
                    relicTypes.get(index),
                    tier
            );
            Location location = orbitLocation(player, index, relicTypes.size(), 0L);
            // Settings are applied in the spawn callback, before the entity enters the world.
            // Non-persistent displays are not saved with the chunk, and the CENTER billboard keeps
            // them facing the viewer.
            ItemDisplay display = world.spawn(location, ItemDisplay.class, itemDisplay -> {
                itemDisplay.setItemStack(visualItem);
                itemDisplay.setBillboard(Display.Billboard.CENTER);
                itemDisplay.setGravity(false);
                itemDisplay.setInvulnerable(true);
                itemDisplay.setPersistent(false);
            });
            displays.add(display);
        }

        return displays;
    }

    /**
     * Runs a reroll with no off-hand requirement for a stored type that is no longer playable,
     * keeping its tier. GOLD is replaced by BLUE. Other types pass null, so startAnimation picks a
     * random playable type.
     */
    private void startDisabledRelicReplacement(Player player) {
        if (activeAnimations.containsKey(player.getUniqueId()) || !canReceiveRelic(player)) {
            return;
        }

        PlayerRelicData currentData = playerRelicDataManager.get(player).orElse(null);
        if (currentData != null && !currentData.relicType().isPlayable()) {
            RelicType replacement = currentData.relicType() == RelicType.GOLD ? RelicType.BLUE : null;
            startAnimation(player, currentData.tier(), true, false, null, replacement);
        }
    }

    /**
     * Clears unplayable relics from storage, armor and the off hand, and writes each edited array
     * back with its matching setter.
     */
    private static void removeDisabledRelics(Player player) {
        ItemStack[] storage = player.getInventory().getStorageContents();
        for (int slot = 0; slot < storage.length; slot++) {
            if (isDisabledRelic(storage[slot])) {
                storage[slot] = null;
            }
        }
        player.getInventory().setStorageContents(storage);

        ItemStack[] armor = player.getInventory().getArmorContents();
        for (int slot = 0; slot < armor.length; slot++) {
            if (isDisabledRelic(armor[slot])) {
                armor[slot] = null;
            }
        }
        player.getInventory().setArmorContents(armor);

        if (isDisabledRelic(player.getInventory().getItemInOffHand())) {
            player.getInventory().setItemInOffHand(null);
        }
    }

    /**
     * Items that do not read as relics count as not disabled and are left alone.
     */
    private static boolean isDisabledRelic(ItemStack item) {
        return RelicItemData.read(item)
                .map(data -> !data.relicType().isPlayable())
                .orElse(false);
    }

    /**
     * Moves each valid display to its orbit position for the current tick. Every fifth tick it
     * draws a purple ring whose radius shrinks with the orbit, for example 2.2 − 0.5·0.45 = 1.975
     * at tick 45.
     */
    private void updateOrbit(Player player, SelectionAnimation animation) {
        for (int index = 0; index < animation.displays.size(); index++) {
            ItemDisplay display = animation.displays.get(index);
            if (display.isValid()) {
                display.teleport(orbitLocation(player, index, animation.displays.size(), animation.elapsedTicks));
            }
        }

        if (animation.elapsedTicks % 5L == 0L) {
            double progress = animation.elapsedTicks / (double) ORBIT_TICKS;
            double radius = ORBIT_RADIUS - progress * 0.45;
            AbilityVfx.ring(
                    player.getLocation(),
                    radius,
                    0.12,
                    12,
                    animation.elapsedTicks * 0.08,
                    AbilityVfx.PURPLE,
                    0.65f
            );
        }
    }

    /**
     * Runs once, at the first reveal tick. The chosen display is found by the chosen type's index
     * in playableValues, which matches the order from createDisplays, and the other displays are
     * removed. If the type is not in that list, the index is -1, every display is removed and only
     * the effects play.
     */
    private void beginReveal(Player player, SelectionAnimation animation) {
        animation.revealStarted = true;
        int selectedIndex = RelicType.playableValues().indexOf(animation.selectedType);
        for (int index = 0; index < animation.displays.size(); index++) {
            ItemDisplay display = animation.displays.get(index);
            if (index != selectedIndex) {
                if (display.isValid()) {
                    display.remove();
                }
                continue;
            }

            animation.selectedDisplay = display;
            // Gives the display full brightness and a glow, then scales it up to 1.65 over 8 ticks
            // of interpolation.
            display.setBrightness(new Display.Brightness(15, 15));
            display.setGlowing(true);
            display.setInterpolationDuration(8);
            display.setTransformation(new Transformation(
                    new Vector3f(),
                    new Quaternionf(),
                    new Vector3f(1.65f),
                    new Quaternionf()
            ));
        }

        Location reveal = revealLocation(player, 0L);
        Color primary = primaryColor(animation.selectedType);
        Color accent = accentColor(animation.selectedType);
        // The sigil is drawn 1.1 blocks below the point where the relic floats.
        AbilityVfx.expandingSigil(plugin, reveal.clone().subtract(0.0, 1.1, 0.0), primary, accent, 1.65, 7);
        AbilityVfx.personalShield(plugin, player, primary, accent, 24, 1.15);
        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, 0.75f, 1.35f);
    }

    /**
     * revealTick counts from 1 at the first reveal tick. The display bobs in front of the player,
     * and a ring in the accent colour appears every third reveal tick.
     */
    private static void updateReveal(Player player, SelectionAnimation animation) {
        ItemDisplay display = animation.selectedDisplay;
        if (display == null || !display.isValid()) {
            return;
        }

        long revealTick = animation.elapsedTicks - ORBIT_TICKS;
        Location reveal = revealLocation(player, revealTick);
        display.teleport(reveal);

        if (revealTick % 3L == 0L) {
            AbilityVfx.ring(
                    reveal,
                    0.62,
                    0.0,
                    10,
                    revealTick * 0.16,
                    accentColor(animation.selectedType),
                    0.72f
            );
        }
    }

    /**
     * Spreads count displays evenly around a circle that speeds up and tightens as progress rises
     * from 0 to 1 over 90 ticks. The per-tick angle factor grows from 0.075 to 0.14, the radius
     * goes from 2.2 to 1.75, and the height bobs ±0.18 around 1.4. Example: index 1 of 4 at tick 0
     * sits at angle π/2 with radius 2.2 and height 1.4 + 0.18·sin 1 ≈ 1.55.
     */
    private static Location orbitLocation(Player player, int index, int count, long tick) {
        double progress = Math.min(1.0, tick / (double) ORBIT_TICKS);
        double angle = Math.PI * 2.0 * index / count + tick * (0.075 + progress * progress * 0.065);
        double y = ORBIT_HEIGHT + Math.sin(tick * 0.12 + index) * 0.18;
        Location center = player.getLocation().add(0.0, y, 0.0);
        double radius = ORBIT_RADIUS - progress * 0.45;
        return center.add(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
    }

    /**
     * Places the relic 2.25 blocks ahead of the player horizontally, at 1.45 blocks up with a bob
     * of ±0.12. Looking straight up or down leaves almost no horizontal direction, so the
     * direction falls back to +Z before it is normalised.
     */
    private static Location revealLocation(Player player, long revealTick) {
        Vector facing = player.getEyeLocation().getDirection().setY(0.0);
        if (facing.lengthSquared() < 0.001) {
            facing = new Vector(0.0, 0.0, 1.0);
        }
        facing.normalize();
        double bob = Math.sin(revealTick * 0.18) * 0.12;
        return player.getLocation()
                .add(0.0, 1.45 + bob, 0.0)
                .add(facing.multiply(2.25));
    }

    /**
     * The switch has no default, so it must cover every RelicType constant; BLUE uses the water
     * colours. A new constant needs a case here and in accentColor.
     */
    private static Color primaryColor(RelicType type) {
        return switch (type) {
            case LIGHT_GREEN -> AbilityVfx.LIGHT_GREEN;
            case BLACK -> AbilityVfx.BLACK;
            case PURPLE -> AbilityVfx.PURPLE;
            case RED -> AbilityVfx.RED;
            case YELLOW -> AbilityVfx.YELLOW;
            case ORANGE -> AbilityVfx.ORANGE;
            case BLUE -> AbilityVfx.WATER;
            case WHITE -> AbilityVfx.WHITE;
            case PINK -> AbilityVfx.PINK;
            case GOLD -> AbilityVfx.GOLD;
        };
    }

    private static Color accentColor(RelicType type) {
        return switch (type) {
            case LIGHT_GREEN -> AbilityVfx.LIGHT_GREEN_ACCENT;
            case BLACK -> AbilityVfx.BLACK_ACCENT;
            case PURPLE -> AbilityVfx.PURPLE_ACCENT;
            case RED -> AbilityVfx.RED_ACCENT;
            case YELLOW -> AbilityVfx.YELLOW_ACCENT;
            case ORANGE -> AbilityVfx.ORANGE_ACCENT;
            case BLUE -> AbilityVfx.WATER_ACCENT;
            case WHITE -> AbilityVfx.WHITE_ACCENT;
            case PINK -> AbilityVfx.PINK_ACCENT;
            case GOLD -> AbilityVfx.GOLD_ACCENT;
        };
    }

    /**
     * True when the off hand is empty or firstEmpty finds a free slot (it gives -1 when full), so
     * the relic has somewhere to go.
     */
    private static boolean canReceiveRelic(Player player) {
        return player.getInventory().getItemInOffHand().getType().isAir()
                || player.getInventory().firstEmpty() >= 0;
    }

    /**
     * Looks for a relic that the player owns, or an unowned one, in storage, then armor, then the
     * off hand.
     */
    private static boolean hasRelicInInventory(Player player) {
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (isOwnedRelic(player, item)) {
                return true;
            }
        }
        for (ItemStack item : player.getInventory().getArmorContents()) {
            if (isOwnedRelic(player, item)) {
                return true;
            }
        }
        return isOwnedRelic(player, player.getInventory().getItemInOffHand());
    }

    /**
     * An unowned relic counts as the player's; items that are not relics never do.
     */
    private static boolean isOwnedRelic(Player player, ItemStack item) {
        return RelicItemData.read(item)
                .map(data -> data.ownerId() == null || data.ownerId().equals(player.getUniqueId()))
                .orElse(false);
    }

    /**
     * Holds one player's roll. The constructor fields fix the outcome before it plays. taskId
     * stays -1 until the repeating task is scheduled, and finishAnimation skips cancelling while
     * it is -1.
     */
    private static final class SelectionAnimation {
        private final UUID playerId;
        private final List<ItemDisplay> displays;
        private final Tier awardTier;
        private final boolean reroll;
        private final boolean requireOffhand;
        private final Runnable successAction;
        private final RelicType selectedType;
        private int taskId = -1;
        private long elapsedTicks;
        private boolean revealStarted;
        /**
         * Set by beginReveal. It stays null before the reveal, or if no display matched the chosen
         * type.
         */
        private ItemDisplay selectedDisplay;

        private SelectionAnimation(
                UUID playerId,
                List<ItemDisplay> displays,
                Tier awardTier,
                boolean reroll,
                boolean requireOffhand,
                Runnable successAction,
                RelicType selectedType
        ) {
            this.playerId = playerId;
            this.displays = displays;
            this.awardTier = awardTier;
            this.reroll = reroll;
            this.requireOffhand = requireOffhand;
            this.successAction = successAction;
            this.selectedType = selectedType;
        }
    }
}
