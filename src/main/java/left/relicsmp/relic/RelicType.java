/*
 * Defines the ten relic kinds, each with a lowercase id, a display name and a playable flag. At
 * class load it builds an id-keyed map used by fromId and a list of the playable kinds.
 */
package left.relicsmp.relic;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/** The nine playable relic colors and the special non-playable GOLD relic. */
public enum RelicType {
    LIGHT_GREEN("light_green", "Light Green", true),
    BLACK("black", "Black", true),
    PURPLE("purple", "Purple", true),
    RED("red", "Red", true),
    YELLOW("yellow", "Yellow", true),
    ORANGE("orange", "Orange", true),
    BLUE("blue", "Blue", true),
    WHITE("white", "White", true),
    PINK("pink", "Pink", true),
    GOLD("gold", "Gold", false);

    /**
     * Collecting into an unmodifiable map throws on duplicate keys, so every id must stay unique
     * or class initialization fails.
     */
    private static final Map<String, RelicType> BY_ID = Arrays.stream(values())
            .collect(Collectors.toUnmodifiableMap(RelicType::id, Function.identity()));

    /**
     * Keeps declaration order, LIGHT_GREEN through PINK, and is unmodifiable, so the shared
     * instance returned by playableValues cannot be altered.
     */
    private static final List<RelicType> PLAYABLE_VALUES = Arrays.stream(values())
            .filter(RelicType::isPlayable)
            .toList();

    private final String id;
    private final String displayName;
    private final boolean playable;

    RelicType(String id, String displayName, boolean playable) {
        this.id = id;
        this.displayName = displayName;
        this.playable = playable;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public boolean isPlayable() {
        return playable;
    }

    /** The playable relic types (excluding GOLD). */
    public static List<RelicType> playableValues() {
        return PLAYABLE_VALUES;
    }

    public static RelicType fromId(String id) {
        if (id == null) return null;
        // The root locale keeps matching independent of the default locale; "RED" gives RED,
        // "Dark_Green" gives BLACK, and unknown ids or null give null.
        String normalized = id.toLowerCase(Locale.ROOT);
        // Legacy alias: dark_green resolves to BLACK.
        if (normalized.equals("dark_green")) return BLACK;
        return BY_ID.get(normalized);
    }
}
