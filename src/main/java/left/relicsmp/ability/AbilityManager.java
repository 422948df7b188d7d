/*
 * Registers relic abilities, dispatches them from input triggers or typed ids, and renders each
 * player's action bar. Registration fills two maps, one keyed by relic type plus trigger and one
 * keyed by id; trigger reads the first and triggerById reads the second. Every dispatch ends in
 * execute, which checks the held weapon, the tier and the cooldown, runs the handler, then starts
 * the cooldown and notifies execution listeners. updateActionBars lists the equipped relic's
 * unlocked abilities with their cooldown or custom status, followed by any HUD supplements.
 */
package left.relicsmp.ability;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

import left.relicsmp.hud.AbilityIconRegistry;
import left.relicsmp.i18n.TranslationService;
import left.relicsmp.item.RelicItemData;
import left.relicsmp.relic.OffhandRelicService;
import left.relicsmp.relic.RelicType;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public final class AbilityManager {

    private static final LegacyComponentSerializer LEGACY_TEXT = LegacyComponentSerializer.legacySection();

    private final OffhandRelicService offhandRelicService;
    private final CooldownManager cooldownManager;
    /**
     * One ability per relic type and trigger slot; this map is what input triggers resolve
     * through.
     */
    private final Map<AbilityKey, RegisteredAbility> abilities = new HashMap<>();
    /**
     * Same abilities keyed by id; the HUD and the id list iterate this map.
     */
    private final Map<String, RegisteredAbility> abilitiesById = new HashMap<>();
    private final List<BiConsumer<Player, AbilityDefinition>> executionListeners = new ArrayList<>();
    private final Map<String, Function<Player, String>> hudStatusProviders = new HashMap<>();
    private final List<Function<Player, String>> hudSupplements = new ArrayList<>();
    /**
     * Defaults: icons are off and trigger symbols use the vanilla R/S+R/S+L/F labels until a
     * caller replaces these predicates.
     */
    private Predicate<Player> abilityIconsAvailable = player -> false;
    private Predicate<Player> vanillaInputsEnabled = player -> true;

    public AbilityManager(OffhandRelicService offhandRelicService, CooldownManager cooldownManager) {
        this.offhandRelicService = offhandRelicService;
        this.cooldownManager = cooldownManager;
    }

    public void register(AbilityDefinition definition, AbilityHandler handler) {
        AbilityKey key = new AbilityKey(definition.relicType(), definition.trigger());
        // A slot collision throws before anything is stored.
        if (abilities.putIfAbsent(key, new RegisteredAbility(definition, handler)) != null) {
            throw new IllegalArgumentException("An ability is already registered for " + definition.relicType() + " and " + definition.trigger());
        }
        if (abilitiesById.putIfAbsent(definition.id(), new RegisteredAbility(definition, handler)) != null) {
            // Undoes the slot entry so a duplicate id leaves neither map half-registered.
            abilities.remove(key);
            throw new IllegalArgumentException("An ability is already registered with id " + definition.id());
        }
    }

    public void addExecutionListener(BiConsumer<Player, AbilityDefinition> listener) {
        executionListeners.add(listener);
    }

    public void registerHudStatus(String abilityId, Function<Player, String> provider) {
        hudStatusProviders.put(abilityId, provider);
    }

    public void addHudSupplement(Function<Player, String> provider) {
        hudSupplements.add(provider);
    }

    public void setAbilityIconsAvailable(Predicate<Player> availability) {
        this.abilityIconsAvailable = availability;
    }

    public void setVanillaInputsEnabled(Predicate<Player> enabled) {
        this.vanillaInputsEnabled = enabled;
    }

    /** Returns the font glyph for an ability icon, or the translated fallback text
     *  when the glyph isn't set or icons aren't available for the player. */
    public String statusIcon(Player player, String iconId, String fallbackKey) {
        String icon = AbilityIconRegistry.glyph(iconId);
        return icon != null && abilityIconsAvailable.test(player)
                ? icon
                : TranslationService.text(player, fallbackKey);
    }

    public void updateActionBars(Collection<? extends Player> players) {
        for (Player player : players) {
            List<String> sections = new ArrayList<>();
            RelicItemData relic = offhandRelicService.getEquippedRelic(player).orElse(null);
            if (relic != null) {
                // Keeps only abilities of the equipped relic type that its tier unlocks, ordered
                // by triggerOrder rather than enum order.
                abilitiesById.values().stream()
                        .map(RegisteredAbility::definition)
                        .filter(definition -> definition.relicType() == relic.relicType())
                        .filter(definition -> relic.tier().level() >= definition.minimumTier().level())
                        .sorted(Comparator.comparingInt(definition -> triggerOrder(definition.trigger())))
                        .map(definition -> renderHudAbility(player, definition))
                        .forEach(sections::add);
            }
            for (Function<Player, String> supplement : hudSupplements) {
                String text = supplement.apply(player);
                if (text != null && !text.isBlank()) {
                    sections.add(text);
                }
            }
            // A player with no relic and no supplement text gets no action bar sent, so the
            // previous one is not overwritten.
            if (!sections.isEmpty()) {
                player.sendActionBar(LEGACY_TEXT.deserialize(
                        String.join(ChatColor.DARK_GRAY + " | ", sections)));
            }
        }
    }

    private String renderHudAbility(Player player, AbilityDefinition definition) {
        Function<Player, String> provider = hudStatusProviders.get(definition.id());
        String status = provider == null ? null : provider.apply(player);
        // A registered provider's non-blank text replaces the default cooldown/ready status.
        if (status == null || status.isBlank()) {
            long remainingTicks = cooldownManager.remainingTicks(player, definition.id());
            // Ticks are rounded up to whole seconds: 21 ticks gives (21+19)/20 = 2, shown as "2s";
            // exactly 20 ticks gives 1.
            status = remainingTicks > 0L
                    ? ChatColor.RED + formatSeconds((remainingTicks + 19L) / 20L)
                    : ChatColor.GREEN + TranslationService.text(player, "hud.ready");
        }
        String label = displayName(definition.id());
        String icon = AbilityIconRegistry.glyph(definition.id());
        // The icon glyph replaces the readable name only when the player can see icons.
        if (icon != null && abilityIconsAvailable.test(player)) {
            label = icon;
        }
        return ChatColor.AQUA + "[" + triggerSymbol(player, definition.trigger()) + "] "
                + ChatColor.WHITE + label + " " + status;
    }

    /**
     * Fixed slot order used for HUD sorting and for the a1–a4 aliases: RIGHT_CLICK is slot 1,
     * SWAP_HANDS slot 4.
     */
    private static int triggerOrder(AbilityTrigger trigger) {
        return switch (trigger) {
            case RIGHT_CLICK -> 0;
            case SNEAK_RIGHT_CLICK -> 1;
            case SNEAK_LEFT_CLICK -> 2;
            case SWAP_HANDS -> 3;
        };
    }

    private String triggerSymbol(Player player, AbilityTrigger trigger) {
        // Players without vanilla inputs see slot aliases such as "A1" instead of key hints.
        if (!vanillaInputsEnabled.test(player)) {
            return slotAlias(trigger).toUpperCase(Locale.ROOT);
        }
        return switch (trigger) {
            case RIGHT_CLICK -> "R";
            case SNEAK_RIGHT_CLICK -> "S+R";
            case SNEAK_LEFT_CLICK -> "S+L";
            case SWAP_HANDS -> "F";
        };
    }

    /**
     * Turns an underscore id into capitalised words, e.g. "frost_nova" becomes "Frost Nova".
     */
    private static String displayName(String abilityId) {
        StringBuilder display = new StringBuilder();
        for (String word : abilityId.split("_")) {
            if (!display.isEmpty()) {
                display.append(' ');
            }
            display.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return display.toString();
    }

    /**
     * Under a minute shows plain seconds ("59s"); otherwise minutes and zero-padded seconds, so 75
     * becomes "1:15" and 60 becomes "1:00".
     */
    public static String formatSeconds(long seconds) {
        if (seconds < 60L) {
            return seconds + "s";
        }
        return (seconds / 60L) + ":" + String.format(Locale.ROOT, "%02d", seconds % 60L);
    }

    /**
     * Returns false when nothing is equipped or no ability sits in that slot for the relic type;
     * the input listener then leaves the event alone.
     */
    public boolean trigger(Player player, AbilityTrigger trigger) {
        RelicItemData relic = offhandRelicService.getEquippedRelic(player).orElse(null);
        if (relic == null) {
            return false;
        }

        RegisteredAbility registered = abilities.get(new AbilityKey(relic.relicType(), trigger));
        if (registered == null) {
            return false;
        }

        return execute(player, relic, registered, trigger);
    }

    public boolean triggerById(Player player, String abilityId) {
        // Slot aliases "a1"–"a4" or bare "1"–"4" are routed through the slot lookup before any id
        // lookup.
        AbilityTrigger slotTrigger = triggerForAlias(abilityId);
        if (slotTrigger != null) {
            return trigger(player, slotTrigger);
        }
        RelicItemData relic = offhandRelicService.getEquippedRelic(player).orElse(null);
        if (relic == null) {
            return false;
        }
        // The input is lowercased before lookup, and the ability must belong to the equipped
        // relic's type; the tier check happens later in execute.
        RegisteredAbility registered = abilitiesById.get(abilityId.toLowerCase(Locale.ROOT));
        if (registered == null || registered.definition().relicType() != relic.relicType()) {
            return false;
        }
        return execute(player, relic, registered, registered.definition().trigger());
    }

    /**
     * Returns nothing without an equipped relic; otherwise gives each unlocked ability's id plus
     * its slot alias, sorted alphabetically.
     */
    public List<String> availableAbilityIds(Player player) {
        RelicItemData relic = offhandRelicService.getEquippedRelic(player).orElse(null);
        if (relic == null) {
            return List.of();
        }
        List<String> ids = new ArrayList<>();
        for (RegisteredAbility registered : abilitiesById.values()) {
            AbilityDefinition definition = registered.definition();
            if (definition.relicType() != relic.relicType()
                    || relic.tier().level() < definition.minimumTier().level()) {
                continue;
            }
            ids.add(definition.id());
            ids.add(slotAlias(definition.trigger()));
        }
        ids.sort(Comparator.naturalOrder());
        return ids;
    }

    /**
     * Inverse of triggerForAlias for the "a" form, e.g. SNEAK_LEFT_CLICK gives "a3".
     */
    private static String slotAlias(AbilityTrigger trigger) {
        return "a" + (triggerOrder(trigger) + 1);
    }

    private static AbilityTrigger triggerForAlias(String input) {
        if (input == null) {
            return null;
        }
        return switch (input.toLowerCase(Locale.ROOT)) {
            case "a1", "1" -> AbilityTrigger.RIGHT_CLICK;
            case "a2", "2" -> AbilityTrigger.SNEAK_RIGHT_CLICK;
            case "a3", "3" -> AbilityTrigger.SNEAK_LEFT_CLICK;
            case "a4", "4" -> AbilityTrigger.SWAP_HANDS;
            default -> null;
        };
    }

    /**
     * The order of checks decides what callers see: no weapon returns false (input not consumed),
     * while an insufficient tier or an active cooldown returns true, so the input is still
     * consumed even though nothing runs.
     */
    private boolean execute(Player player, RelicItemData relic, RegisteredAbility registered, AbilityTrigger trigger) {
        AbilityDefinition definition = registered.definition();
        if (!WeaponSupport.isHoldingWeapon(player)) {
            return false;
        }
        if (relic.tier().level() < definition.minimumTier().level()) {
            return true;
        }
        if (!cooldownManager.isReady(player, definition.id())) {
            return true;
        }

        boolean executed = registered.handler().execute(new AbilityContext(player, relic.relicType(), relic.tier(), trigger));
        // A handler that declines starts no cooldown and notifies no listeners.
        if (!executed) {
            return false;
        }

        // The cooldown is started before listeners run, so listeners observe the ability as
        // cooling down; they are called in the order they were added.
        cooldownManager.start(player, definition.id(), definition.cooldownTicks());
        for (var listener : executionListeners) {
            listener.accept(player, definition);
        }
        return true;
    }

    public CooldownManager cooldownManager() {
        return cooldownManager;
    }

    /**
     * Lookup key pairing relic type with trigger; record equality makes it usable as a map key.
     */
    private record AbilityKey(RelicType relicType, AbilityTrigger trigger) {
    }

    private record RegisteredAbility(AbilityDefinition definition, AbilityHandler handler) {
    }
}
