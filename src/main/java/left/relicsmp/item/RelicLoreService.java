/*
 * Builds the Adventure text shown for relics: `apply` writes an item's lore and `createBookPages`
 * produces the pages of a clickable guide book. When the class loads it reads a UTF-8 properties
 * resource and rebuilds the built-in relic table. Every displayed string is replaced by a guide
 * entry keyed from the effect's lowercased, underscored name or from the relic id, and a missing
 * key is shown as the key itself. Both public paths look up the relic through `loreFor`, number
 * active effects A1, A2, … in list order, and word-wrap text to fixed widths (48 characters for
 * lore, 18 for book pages). All state is static and built once.
 */
package left.relicsmp.item;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import left.relicsmp.relic.RelicType;
import left.relicsmp.relic.Tier;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.inventory.meta.ItemMeta;

/** Provides the written guide text for every relic, shown in item lore and guide books. */
public final class RelicLoreService {

    /**
     * Widest lore line in characters, indentation prefix included; `addWrapped` and
     * `addWrappedQuote` subtract the prefix length from it before wrapping.
     */
    private static final int MAX_LINE_LENGTH = 48;
    /**
     * Must stay declared above `LORE`, because static initializers run in textual order and
     * `createEnglishLore` reads this field through `guideText`; if the order were swapped,
     * `getProperty` would be called on null and class initialization would fail.
     */
    private static final Properties GUIDE_TEXT = loadGuideText();

    /**
     * Built once from the built-in table with every display string swapped for guide text.
     * `createLore` puts no GOLD entry here, which is why `loreFor` needs its fallback.
     */
    private static final Map<RelicType, RelicLore> LORE = createEnglishLore(createLore());

    private RelicLoreService() {
    }

    /** Builds the guide book pages for a relic: an overview page followed by one page per effect. */
    public static List<Component> createBookPages(RelicType type, int contentsPage, int backPage) {
        // Throws `IllegalArgumentException` for a type with no lore other than GOLD, before any
        // page is built.
        RelicLore lore = loreFor(type);
        NamedTextColor accent = bookAccent(type);
        List<Component> pages = new ArrayList<>();
        // The contents page starts with the bold epithet, which links to `backPage`, followed by
        // the role wrapped at 18 characters per line and a blank line.
        Component contents = bookRoot()
                .append(bookLink(lore.epithet(), backPage, accent).decorate(TextDecoration.BOLD))
                .append(Component.newline())
                .append(line(NamedTextColor.DARK_GRAY, String.join("\n", wrap(lore.role(), 18))))
                .append(Component.newline())
                .append(Component.newline());
        int active = 0;
        // Effect pages are numbered directly after the contents page, so the caller must place the
        // returned list so that its first page lands on `contentsPage`. For example, with
        // `contentsPage` 3 and six entries, the links target pages 4 through 9.
        int page = contentsPage + 1;
        for (EffectEntry entry : lore.entries()) {
            if (!entry.passive()) {
                active++;
            }
            // Post-increment gives the first entry `contentsPage + 1` and each later entry the
            // next number, matching the order in which the second loop appends effect pages.
            // Passive entries are linked in dark green, active ones in dark purple.
            contents = contents.append(bookLink(roman(entry.unlockTier()) + "  " + entry.name(), page++,
                            entry.passive() ? NamedTextColor.DARK_GREEN : NamedTextColor.DARK_PURPLE))
                    .append(Component.newline());
        }
        pages.add(contents);
        // Restarts the counter so the second loop numbers active effects from A1 again, in the
        // same order the item lore uses.
        active = 0;
        for (EffectEntry entry : lore.entries()) {
            if (!entry.passive()) {
                active++;
            }
            // Passive entries still receive the current active count, but `createEffectBookPage`
            // ignores it for them and labels the slot P. For the LIGHT_GREEN list this gives A1,
            // P, A2, P, A3, P.
            pages.add(createEffectBookPage(entry, active, contentsPage));
        }
        // Returns an unmodifiable copy; the first element is the contents page, followed by one
        // page per entry in list order.
        return List.copyOf(pages);
    }

    /** Replaces the item lore with the relic's chronicle, controls and effects grouped by tier. */
    public static void apply(ItemMeta meta, RelicType type, Tier tier) {
        // GOLD resolves to the BLUE lore here, but the palette below is still GOLD's own.
        RelicLore lore = loreFor(type);
        RelicPalette palette = palette(type);
        NamedTextColor accent = palette.accent();

        List<Component> description = new ArrayList<>();
        // The title line uses the palette's start colour for the two star marks and its end colour
        // for the bold epithet. Italic is switched off on the whole line because the client draws
        // lore in italics unless told otherwise.
        description.add(Component.text("✦ ", palette.start())
                .append(Component.text(lore.epithet(), palette.end()).decorate(TextDecoration.BOLD))
                .append(Component.text(" ✦", palette.start()))
                .decoration(TextDecoration.ITALIC, false));
        description.add(heading(NamedTextColor.GOLD, "MYTHIC RELIC"));
        // For a tier TWO item this reads "TIER II  ◆◆◇  |  " followed by the role text.
        description.add(line(NamedTextColor.DARK_GRAY,
                "TIER " + roman(tier) + "  " + awakening(tier) + "  |  " + lore.role()));
        description.add(Component.empty());

        description.add(heading(accent, "✦ THE ANCIENT CHRONICLE"));
        // The flavor text is wrapped inside literal quotation marks with a two-space indent, so
        // each wrapped line may hold up to 46 characters.
        addWrappedQuote(description, NamedTextColor.GRAY, "\"" + lore.flavor() + "\"", "  ");
        description.add(Component.empty());
        description.add(line(NamedTextColor.DARK_GRAY, "----------------------------"));

        description.add(heading(accent, "✦ COMBAT CONTROLS"));
        description.add(line(NamedTextColor.YELLOW, "Offhand active  |  Main hand: Weapon"));
        description.add(line(NamedTextColor.GRAY, "A1 Right Click  |  A2 Sneak + Right Click"));
        description.add(line(NamedTextColor.GRAY, "A3 Sneak + Left Click  |  A4 Swap Hands"));
        description.add(line(NamedTextColor.DARK_GRAY, "/relicsmp ability <name>"));

        // Starting from null makes the first entry always emit a tier header. Later headers appear
        // only when `unlockTier` changes between consecutive entries, so entries must stay grouped
        // by tier in `createLore`, or the same tier header would be repeated.
        Tier visibleTier = null;
        int activeIndex = 0;
        for (EffectEntry entry : lore.entries()) {
            // Counts only active entries, so labels follow list order. In the BLACK list all four
            // entries after the passive one are active and become A1 to A4, while in LIGHT_GREEN
            // the actives become A1, A2 and A3.
            if (!entry.passive()) {
                activeIndex++;
            }
            if (entry.unlockTier() != visibleTier) {
                visibleTier = entry.unlockTier();
                boolean unlocked = tier.level() >= visibleTier.level();
                description.add(Component.empty());
                NamedTextColor tierColor = unlocked ? accent : NamedTextColor.DARK_GRAY;
                String tierState = unlocked ? "AWAKENED" : "SEALED";
                description.add(heading(tierColor, "◆ TIER " + roman(visibleTier) + "  " + tierState));
            }

            // Recomputed per entry rather than reusing the header's flag, because the header flag
            // is only set inside the branch above.
            boolean unlocked = tier.level() >= entry.unlockTier().level();
            // Unlocked passives are green, unlocked actives light purple, and anything still
            // sealed is dark gray regardless of kind.
            NamedTextColor nameColor = unlocked ? entry.passive() ? NamedTextColor.GREEN : NamedTextColor.LIGHT_PURPLE
                    : NamedTextColor.DARK_GRAY;
            String mark = entry.passive() ? "◆" : "✦";
            String label = mark + " " + (entry.passive() ? "PASSIVE" : "ABILITY A" + activeIndex)
                    + "  " + entry.name();
            description.add(heading(nameColor, label));
            NamedTextColor textColor = unlocked ? accent : NamedTextColor.DARK_GRAY;
            // The key is built from the already localized name, so the legend lookup depends on
            // the guide's `.name` value. A guide name of "Sixth Sense" reads the key
            // `effect.sixth_sense.legend`.
            String prefix = "effect." + effectId(entry);
            addWrappedQuote(description, textColor, "\"" + guideText(prefix + ".legend") + "\"", "    ");
            NamedTextColor effectColor = unlocked ? NamedTextColor.GRAY : NamedTextColor.DARK_GRAY;
            // The effect text is indented four spaces, which leaves 44 characters of content per
            // wrapped line.
            addWrapped(description, effectColor, "EFFECT  " + entry.description(), "    ");
            // A null cooldown, which `createEnglishLore` keeps whenever the built-in entry had
            // none, suppresses the COOLDOWN line entirely.
            if (entry.cooldown() != null) {
                description.add(line(effectColor, "    COOLDOWN  " + entry.cooldown()));
            }
        }
        // Replaces any lore the item already had with the freshly built list.
        meta.lore(description);
    }

    private static String effectId(EffectEntry entry) {
        // Uses `Locale.ROOT` so the key does not change with the server's default locale, for
        // example under Turkish dotted and dotless i rules. Only spaces are replaced: "Aura of
        // Peace" becomes `aura_of_peace` and "NoFallDmg" becomes `nofalldmg`.
        return entry.name().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    private static Properties loadGuideText() {
        String resource = "languages/guide_en_us.properties";
        // The resource is read through the class loader, so the path is relative to the jar root.
        // try-with-resources closes the stream on both success and failure.
        try (InputStream stream = RelicLoreService.class.getClassLoader().getResourceAsStream(resource)) {
            if (stream == null) {
                // A missing resource is turned into an exception, so the class fails to initialize
                // instead of silently falling back to raw keys everywhere.
                throw new IllegalStateException("Missing guide resource " + resource);
            }
            Properties properties = new Properties();
            // The reader is UTF-8 explicitly because `Properties.load(InputStream)` would decode
            // the file as ISO-8859-1 and garble non-ASCII characters such as the ◆ marks.
            properties.load(new InputStreamReader(stream, StandardCharsets.UTF_8));
            return properties;
        } catch (IOException exception) {
            throw new IllegalStateException("Could not load guide resource " + resource, exception);
        }
    }

    /**
     * Only the unlock tier, the passive flag and whether a cooldown exists carry over from
     * `source`. Names, descriptions, cooldown text, epithet, role and flavor all come from the
     * guide, so the built-in strings matter only as key material.
     */
    private static Map<RelicType, RelicLore> createEnglishLore(Map<RelicType, RelicLore> source) {
        Map<RelicType, RelicLore> localized = new EnumMap<>(RelicType.class);
        for (Map.Entry<RelicType, RelicLore> relicEntry : source.entrySet()) {
            RelicType type = relicEntry.getKey();
            String relicPrefix = "relic." + type.id();
            List<EffectEntry> entries = new ArrayList<>();
            for (EffectEntry entry : relicEntry.getValue().entries()) {
                String prefix = "effect." + effectId(entry);
                // Each entry's keys derive from its built-in name: "Dash" reads
                // `effect.dash.name`, `effect.dash.description` and, because it has a cooldown,
                // `effect.dash.cooldown`.
                entries.add(new EffectEntry(entry.unlockTier(), entry.passive(), guideText(prefix + ".name"),
                        guideText(prefix + ".description"),
                        entry.cooldown() == null ? null : guideText(prefix + ".cooldown")));
            }
            // Relic-level keys use `type.id()`, giving `relic.<id>.epithet`, `.role` and
            // `.flavor`.
            localized.put(type, new RelicLore(guideText(relicPrefix + ".epithet"), guideText(relicPrefix + ".role"),
                    guideText(relicPrefix + ".flavor"), List.copyOf(entries)));
        }
        // The result is an immutable copy. That works because `guideText` never yields null, and
        // an immutable map copy rejects null values.
        return Map.copyOf(localized);
    }

    private static String guideText(String key) {
        // Falls back to the key itself, so a gap in the resource shows up in game as visible text
        // like `effect.dash.name` rather than as an exception.
        return GUIDE_TEXT.getProperty(key, key);
    }

    /**
     * Only GOLD has a fallback; any other type without an entry is rejected.
     */
    private static RelicLore loreFor(RelicType type) {
        RelicLore lore = LORE.get(type);
        if (lore != null) {
            return lore;
        }
        // Gold relics have no lore of their own and share the blue relic's guide.
        if (type == RelicType.GOLD) {
            return LORE.get(RelicType.BLUE);
        }
        throw new IllegalArgumentException("No lore exists for " + type);
    }

    private static void addWrapped(List<Component> description, NamedTextColor color, String text, String prefix) {
        // The floor of 16 characters only applies to prefixes longer than 32 characters. The
        // indents used here leave 46 or 44 characters.
        int contentWidth = Math.max(16, MAX_LINE_LENGTH - prefix.length());
        for (String part : wrap(text, contentWidth)) {
            description.add(line(color, prefix + part));
        }
    }

    private static void addWrappedQuote(List<Component> description, NamedTextColor color, String text, String prefix) {
        int contentWidth = Math.max(16, MAX_LINE_LENGTH - prefix.length());
        for (String part : wrap(text, contentWidth)) {
            // Sets italic back to true on top of `line`'s explicit false, so quotes render in
            // italics while plain lore lines do not.
            description.add(line(color, prefix + part).decoration(TextDecoration.ITALIC, true));
        }
    }

    /**
     * Greedy word wrap on single spaces. With `maxLength` 7, "one two three" becomes "one two"
     * (exactly 7 characters, since the check is `<=`) and "three". A word longer than the limit
     * gets a line of its own unbroken, and empty text returns an empty list because the single
     * empty word never makes `current` non-empty.
     */
    private static List<String> wrap(String text, int maxLength) {
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : text.split(" ")) {
            if (current.isEmpty()) {
                current.append(word);
            } else if (current.length() + word.length() + 1 <= maxLength) {
                current.append(' ').append(word);
            } else {
                lines.add(current.toString());
                current.setLength(0);
                current.append(word);
            }
        }
        // Flushes the last partial line, which the loop never adds on its own.
        if (!current.isEmpty()) {
            lines.add(current.toString());
        }
        return lines;
    }

    private static Component line(NamedTextColor color, String text) {
        // Explicit italic false overrides the client's default italic styling for lore.
        return Component.text(text, color).decoration(TextDecoration.ITALIC, false);
    }

    private static Component heading(NamedTextColor color, String text) {
        // Builds on `line`, so headings are bold but still not italic.
        return line(color, text).decorate(TextDecoration.BOLD);
    }

    private static Component gradientHeading(RelicPalette palette, String text) {
        Component result = Component.empty().decoration(TextDecoration.ITALIC, false);
        int length = text.codePointCount(0, text.length());
        int current = 0;
        int offset = 0;
        while (offset < text.length()) {
            int codePoint = text.codePointAt(offset);
            double ratio = length <= 1 ? 0.0 : (double) current / (length - 1);
            TextColor color = interpolate(palette.start(), palette.end(), ratio);
            result = result.append(Component.text(new String(Character.toChars(codePoint)), color)
                    .decorate(TextDecoration.BOLD).decoration(TextDecoration.ITALIC, false));
            offset += Character.charCount(codePoint);
            current++;
        }
        return result;
    }

    /**
     * Active entries show their slot as A plus the running index; passive entries always show P.
     * The bold heading links back to `contentsPage`, and the description is wrapped to 18
     * characters per line.
     */
    private static Component createEffectBookPage(EffectEntry entry, int activeIndex, int contentsPage) {
        String slot = entry.passive() ? "P" : "A" + activeIndex;
        NamedTextColor color = entry.passive() ? NamedTextColor.DARK_GREEN : NamedTextColor.DARK_PURPLE;
        String heading = roman(entry.unlockTier()) + " " + slot + "  " + entry.name();
        Component page = bookRoot()
                .append(bookLink(heading, contentsPage, color).decorate(TextDecoration.BOLD))
                .append(Component.newline())
                .append(line(NamedTextColor.BLACK, String.join("\n", wrap(entry.description(), 18))));
        if (!entry.passive()) {
            // Only active entries get an input hint. An index above 4 gives an empty hint, but the
            // newline before it is still added.
            page = page.append(Component.newline()).append(line(NamedTextColor.DARK_AQUA, abilityControl(activeIndex)));
        }
        if (entry.cooldown() != null) {
            // Book pages show the cooldown as "CD:" only when one exists, just as the lore does.
            page = page.append(Component.newline()).append(line(NamedTextColor.GOLD, "CD: " + entry.cooldown()));
        }
        return page;
    }

    private static String abilityControl(int activeIndex) {
        // Indexes 1 to 4 match the four controls listed in `apply`'s COMBAT CONTROLS section.
        return switch (activeIndex) {
            case 1 -> "Input: Right Click";
            case 2 -> "Input: Sneak + Right";
            case 3 -> "Input: Sneak + Left";
            case 4 -> "Input: Swap Hands";
            default -> "";
        };
    }

    private static Component bookRoot() {
        // Book text is set to black, not bold and not italic at the root, so appended lines
        // inherit a readable base style unless they set their own colour.
        return Component.empty()
                .color(NamedTextColor.BLACK)
                .decoration(TextDecoration.BOLD, false)
                .decoration(TextDecoration.ITALIC, false);
    }

    private static Component bookLink(String text, int page, NamedTextColor color) {
        // The click event targets a page number in the book, so the numbers passed in must match
        // where the pages actually sit.
        return line(color, wrapBookText(text))
                .decorate(TextDecoration.UNDERLINED)
                .clickEvent(ClickEvent.changePage(page));
    }

    private static String wrapBookText(String text) {
        List<String> lines = new ArrayList<>();
        // The -1 limit keeps trailing empty strings, so blank lines, including ones at the end,
        // survive as empty lines instead of being dropped.
        for (String paragraph : text.split("\n", -1)) {
            if (paragraph.isEmpty()) {
                lines.add("");
            } else {
                lines.addAll(wrap(paragraph, 18));
            }
        }
        return String.join("\n", lines);
    }

    private static NamedTextColor bookAccent(RelicType type) {
        // The switch has no default branch, so each new `RelicType` constant needs its own case
        // here, as in `palette`.
        return switch (type) {
            case LIGHT_GREEN -> NamedTextColor.DARK_GREEN;
            case BLACK -> NamedTextColor.GRAY;
            case PURPLE -> NamedTextColor.DARK_PURPLE;
            case RED -> NamedTextColor.DARK_RED;
            case YELLOW, ORANGE -> NamedTextColor.GOLD;
            case GOLD -> NamedTextColor.GOLD;
            case BLUE -> NamedTextColor.DARK_AQUA;
            case WHITE -> NamedTextColor.DARK_AQUA;
            case PINK -> NamedTextColor.LIGHT_PURPLE;
        };
    }

    private static TextColor interpolate(TextColor start, TextColor end, double ratio) {
        int red = (int) Math.round(start.red() + (end.red() - start.red()) * ratio);
        int green = (int) Math.round(start.green() + (end.green() - start.green()) * ratio);
        int blue = (int) Math.round(start.blue() + (end.blue() - start.blue()) * ratio);
        return TextColor.color(red, green, blue);
    }

    private static RelicPalette palette(RelicType type) {
        // Each palette holds a start and end colour for the lore title line and a named accent for
        // headings and unlocked text. GOLD has its own palette even though its text comes from
        // BLUE.
        return switch (type) {
            case LIGHT_GREEN -> new RelicPalette(TextColor.color(3528558),
                    TextColor.color(14286823), NamedTextColor.GREEN);
            case BLACK -> new RelicPalette(TextColor.color(3422529),
                    TextColor.color(14212579), NamedTextColor.GRAY);
            case PURPLE -> new RelicPalette(TextColor.color(7349462),
                    TextColor.color(15053567), NamedTextColor.DARK_PURPLE);
            case RED -> new RelicPalette(TextColor.color(10358824),
                    TextColor.color(16740444), NamedTextColor.RED);
            case YELLOW -> new RelicPalette(TextColor.color(15116032),
                    TextColor.color(16774554), NamedTextColor.YELLOW);
            case ORANGE -> new RelicPalette(TextColor.color(15223296),
                    TextColor.color(16765024), NamedTextColor.GOLD);
            case GOLD -> new RelicPalette(TextColor.color(10906112),
                    TextColor.color(16769384), NamedTextColor.GOLD);
            case BLUE -> new RelicPalette(TextColor.color(556708),
                    TextColor.color(10155263), NamedTextColor.AQUA);
            case WHITE -> new RelicPalette(TextColor.color(11522047),
                    TextColor.color(16777215), NamedTextColor.WHITE);
            case PINK -> new RelicPalette(TextColor.color(13707921),
                    TextColor.color(16767082), NamedTextColor.LIGHT_PURPLE);
        };
    }

    private static String awakening(Tier tier) {
        // Draws filled marks for reached levels and hollow marks for the rest: level 2 gives ◆◆◇.
        // The level must stay between 0 and 3, since `String.repeat` rejects a negative count.
        return "◆".repeat(tier.level()) + "◇".repeat(3 - tier.level());
    }

    private static String roman(Tier tier) {
        // Covers the three tiers `Tier` has in this switch; a new constant would need a numeral
        // here too.
        return switch (tier) {
            case ONE -> "I";
            case TWO -> "II";
            case THREE -> "III";
        };
    }

    private static String legend(String abilityName) {
        return switch (abilityName) {
            case "Dash" -> "Kein Horizont ist weit genug.";
            case "Slipstream" -> "Jage den Atemzug deines Feindes.";
            case "Overdrive" -> "Lass die Welt hinter dir zerbrechen.";
            case "Sixth Sense" -> "Der Wind warnt, bevor Stahl spricht.";
            case "Perfect Swing" -> "Ein Augenblick. Ein Schnitt. Ein Ende.";
            case "NoFallDmg" -> "Der Himmel gibt die Seinen nicht frei.";
            case "Fault Line" -> "Der Weltgrund erinnert sich an seinen ersten Riss.";
            case "Bedrock Layer" -> "Was zerbrach, lernte jeden Schlag zu ueberleben.";
            case "Crushing Weight" -> "Die Tiefe braucht keinen Himmel, um zu fallen.";
            case "Structural Fracture" -> "Jeder Treffer findet den Riss im Unzerbrechlichen.";
            case "Core Collapse" -> "Am Ende stuerzt selbst der Grund der Welt in sich.";
            case "Absolute Foundation" -> "Kein Wille versetzt den Grund, auf dem die Welt ruht.";
            case "Rift Step" -> "Ein Schritt genuegt, um die Welt zu verlassen.";
            case "Effect Neglect" -> "Die Leere duldet keine fremde Macht.";
            case "Dimensional Drift" -> "Werde zum Schatten zwischen den Sekunden.";
            case "Void Resonance" -> "Die Leere erinnert sich an jeden Riss.";
            case "Void Pull" -> "Alles kehrt zum Nichts zurueck.";
            case "World Gate" -> "Entfernung ist ein Gesetz fuer Sterbliche.";
            case "Pain Mark" -> "Sein Schmerz wird zu deiner Waffe.";
            case "Retaliatory Focus" -> "Blut vergisst niemals, wer es vergoss.";
            case "Blood Rush" -> "Zwei Schlaege. Kein zweiter Atemzug.";
            case "Direct Counter" -> "Wer deinen Ruecken sucht, findet dein Urteil.";
            case "Crimson Rupture" -> "Drei Wunden oeffnen den roten Sturm.";
            case "Last Word" -> "Der Tod spricht zuerst. Du sprichst zuletzt.";
            case "Fireslam" -> "Der erste Funke endet als Krater.";
            case "Molten Affinity" -> "Lava wird zum Ozean unter deinen Schritten.";
            case "Rocket Burst" -> "Der Himmel ist nur ein weiterer Weg nach vorn.";
            case "Thermal Wake" -> "Dein Pfad bleibt als brennende Warnung zurueck.";
            case "Flameguard" -> "Im Herzen der Flamme stirbt selbst der Tod.";
            case "Groundslam" -> "Was aufsteigt, kehrt als Katastrophe zurueck.";
            case "Benediction" -> "Ein Lichtstrahl kann eine Schlacht wenden.";
            case "Aura of Peace" -> "Selbst Bestien verstummen vor wahrer Reinheit.";
            case "Sacred Arsenal" -> "Der Himmel zieht drei Klingen.";
            case "Inner Peace" -> "Stille ist der staerkste Schild.";
            case "Sanctuary Field" -> "Hier endet jeder Krieg.";
            case "Flight" -> "Wer dem Himmel dient, wird nicht an Erde gebunden.";
            case "Chain Lightning" -> "Ein Blitz findet immer den naechsten Schuldigen.";
            case "Static Charge" -> "Jeder Treffer naehert den Sturm.";
            case "Thunderclap" -> "Der Donner kennt keinen Widerstand.";
            case "Electrostatic Drift" -> "Stahl weckt den Strom in deinen Adern.";
            case "Stormcall" -> "Das Urteil wird angekuendigt, niemals verhindert.";
            case "Thunder Cage" -> "Im Auge des Sturms gibt es keinen Ausweg.";
            case "Photon Lance" -> "Ein Sternenstrahl kennt weder Schild noch Schatten.";
            case "Radiant Core" -> "Jeder Schlag bringt den Stern in dir naeher zum Erwachen.";
            case "Comet Rush" -> "Werde zum Kometen, bevor der Feind blinzeln kann.";
            case "Energy Absorption" -> "Was dich treffen sollte, wird Teil deines Lichts.";
            case "Nova Burst" -> "Ein Stern stirbt nur, um alles um ihn herum zu verbrennen.";
            case "Solar Ascension" -> "Steige auf, bis selbst der Himmel unter dir liegt.";
            case "Water Whip" -> "Die Flut braucht keine Klinge, um zu schneiden.";
            case "Waterborne" -> "Das Meer erkennt dich als einen Teil seiner selbst.";
            case "Riptide Surge" -> "Kein Wall steht gegen eine lebende Welle.";
            case "Living Current" -> "Wo Wasser fliesst, weigert sich dein Leben zu versiegen.";
            case "Tidal Prison" -> "Der Ozean schliesst sich um jene, die ihm trotzen.";
            case "Maelstrom" -> "Am Mittelpunkt der Flut bleibt nur Tiefe.";
            default -> "Eine uralte Macht erwacht.";
        };
    }

    private static Map<RelicType, RelicLore> createLore() {
        // The order of entries in each list fixes the A-numbering and the tier grouping used by
        // `apply` and the book pages, so keep each list sorted by tier. Each name is also the
        // source of its guide keys, so renaming one changes which keys are read.
        Map<RelicType, RelicLore> lore = new EnumMap<>(RelicType.class);
        // Only the tier, the passive flag, the name (as key material) and whether the cooldown is
        // null survive `createEnglishLore`; the other strings here are replaced by guide text.
        lore.put(RelicType.LIGHT_GREEN, new RelicLore("STURMFEDER", "Mobilitaet / Tempo",
                "Aus dem letzten Atemzug des Ursturms geboren. Wer die Feder traegt, laesst selbst den Donner hinter sich.",
                List.of(
                        active(Tier.ONE, "Dash", "Zerschneide den Wind und schiesse 8 Bloecke weit in deine Blickrichtung.", "8 s"),
                        passive(Tier.ONE, "Slipstream", "Folge einem Spieler innerhalb von 10 Bloecken und lass dich von seinem Windschatten beschleunigen.", null),
                        active(Tier.TWO, "Overdrive", "Entfessele dein Limit: Speed IV und Haste II treiben Koerper und Klinge an.", "120 s"),
                        passive(Tier.TWO, "Sixth Sense", "Spuere Gefahr im Ruecken: Der hintere Treffer verfehlt und sein Urheber wird geschwaecht.", "45 s"),
                        active(Tier.THREE, "Perfect Swing", "Dein naechster Treffer innerhalb von 5 Sekunden landet mit 1.5-facher Wucht.", "60 s"),
                        passive(Tier.THREE, "NoFallDmg", "Der Wind faengt jeden Sturz, bevor der Boden es kann.", null))));
        lore.put(RelicType.BLACK, new RelicLore("GRUNDHERZ", "Schaden / Standhaftigkeit",
                "Am tiefsten Punkt der Welt zerfiel Bedrock unter seinem eigenen Gewicht. Was blieb, war dichter als Stein und zorniger als jede Klinge.",
                List.of(
                        active(Tier.ONE, "Fault Line", "Reisse eine 9 Bloecke lange Bruchlinie auf. Getroffene Gegner erleiden 8 Schaden und werden leicht angehoben.", "25 s"),
                        passive(Tier.ONE, "Bedrock Layer", "Alle 25 Sekunden schwaecht eine Bedrock-Schicht den naechsten Treffer ab 8 Schaden um 40%.", "25 s"),
                        active(Tier.TWO, "Crushing Weight", "Markiere einen Punkt. Nach einer Sekunde schlaegt dort verdichteter Bedrock ein und verlangsamt Gegner.", "40 s"),
                        passive(Tier.TWO, "Structural Fracture", "Der dritte Waffentreffer gegen dasselbe Ziel binnen 6 Sekunden verursacht 3 Bonusschaden.", "8 s pro Ziel"),
                        active(Tier.THREE, "Core Collapse", "Lass den Weltgrund in sich stuerzen. Offene Bruch-Stapel verstaerken die folgende Eruption.", "90 s"),
                        active(Tier.THREE, "Absolute Foundation", "Werde 5 Sekunden lang unbeweglich und vollstaendig unverwundbar. Bewegung, Rueckstoss und Teleports sind blockiert.", "120 s"))));
        lore.put(RelicType.PURPLE, new RelicLore("LEERENHERZ", "Mobilitaet / Kontrolle",
                "Es fiel aus einem Himmel ohne Sterne. Noch immer fluestert die Leere durch jeden Riss in seinem Kern.",
                List.of(
                        active(Tier.ONE, "Rift Step", "Reisse den Raum auf und verschwinde 4 Bloecke weit in deine Blickrichtung.", "10 s"),
                        passive(Tier.ONE, "Effect Neglect", "Die Leere verschlingt jeden negativen Statuseffekt, bevor er dich beruehrt.", null),
                        active(Tier.TWO, "Dimensional Drift", "Loese dich 3 Sekunden aus dieser Welt: Fliege und verschwinde aus den Augen anderer Spieler.", "45 s"),
                        passive(Tier.TWO, "Void Resonance", "Nach einer Ability halbiert die Leere 4 Sekunden lang den naechsten direkten Treffer.", "18 s"),
                        active(Tier.THREE, "Void Pull", "Markiere einen Punkt und zwinge alle nahen Wesen in den Sog der Leere.", "35 s"),
                        active(Tier.THREE, "World Gate", "Oeffne 5 Sekunden lang ein Portal zu den im Siegel eingegebenen Koordinaten.", "600 s"))));
        lore.put(RelicType.RED, new RelicLore("BLUTSCHWUR", "Burst-Schaden / Konter",
                "Ein Herz, das ohne Koerper weiterschlaegt. Es trinkt den Schmerz der Schlacht und gibt ihn mit Zinsen zurueck.",
                List.of(
                        active(Tier.ONE, "Pain Mark", "Brandmarke ein Ziel. Sein verursachter Schmerz speist deinen naechsten Treffer mit bis zu 18 Schaden.", "30 s"),
                        passive(Tier.ONE, "Retaliatory Focus", "Wer dich trifft, richtet 3 Sekunden lang 10% weniger Schaden gegen dich an.", "12 s"),
                        active(Tier.TWO, "Blood Rush", "Blutrote Kraft durchstroemt deine naechsten zwei Waffentreffer und verleiht jedem 8 Bonusschaden.", "60 s"),
                        passive(Tier.TWO, "Direct Counter", "Ein Angriff in deinen Ruecken verursacht keinen Knockback. Dein Gegentreffer schlaegt mit 1.5-facher Wucht zurueck.", "20 s"),
                        active(Tier.THREE, "Crimson Rupture", "Brandmarke einen Spieler. Deine naechsten drei Treffer zerreissen das Ziel und entfesseln Flaechenschaden.", "45 s"),
                        active(Tier.THREE, "Last Word", "Toedlicher Schaden beugt sich deinem Willen. Du ueberlebst einmalig mit einem Herz.", "1200 s"))));
        lore.put(RelicType.ORANGE, new RelicLore("SONNENKERN", "Ansturm / Explosion",
                "Der gefallene Kern einer sterbenden Sonne. In seinem Inneren wartet noch immer der letzte Aufprall.",
                List.of(
                        active(Tier.ONE, "Fireslam", "Lade deinen naechsten Schlag mit einem explosiven Feuerstoss auf.", "60 s"),
                        passive(Tier.ONE, "Molten Affinity", "Bewege dich in Lava wie in Wasser, baue darin mit normaler Geschwindigkeit ab und verbrenne nicht.", null),
                        active(Tier.TWO, "Rocket Burst", "Zuende eine Raketenladung und schiesse 8 Bloecke dorthin, wohin du blickst.", "30 s"),
                        passive(Tier.TWO, "Thermal Wake", "Rocket Burst reisst 3 Sekunden lang eine sengende Hitzespur auf, die Schaden verursacht und seitlich fortstoesst.", null),
                        active(Tier.THREE, "Flameguard", "Huellen aus Sternenfeuer machen dich 5 Sekunden lang vollkommen unverwundbar.", "300 s"),
                        passive(Tier.THREE, "Groundslam", "Ein abwaertiger Rocket Burst endet beim Bodenkontakt in einer gewaltigen Explosion.", null))));
        lore.put(RelicType.WHITE, new RelicLore("HIMMELSSIEGEL", "Heilung / Schutz",
                "Aus der ersten Traene des Himmels geformt. Sein Licht heilt die Treuen und laesst Gewalt verstummen.",
                List.of(
                        active(Tier.ONE, "Benediction", "Sende einem Spieler innerhalb von 8 Bloecken einen heilenden Segen.", "25 s"),
                        passive(Tier.ONE, "Aura of Peace", "Deine friedvolle Gegenwart hindert feindliche Kreaturen daran, dich zuerst anzugreifen.", null),
                        active(Tier.TWO, "Sacred Arsenal", "Rufe drei Klingen aus deinem staerksten Schwert. Jeder Wurf traegt 75% seiner normalen Trefferwucht.", "30 s"),
                        passive(Tier.TWO, "Inner Peace", "Nach 5 Sekunden ohne Spielerangriff wird der naechste direkte Treffer um 50% geschwaecht.", "20 s"),
                        active(Tier.THREE, "Sanctuary Field", "Errichte ein heiliges Feld, in dem kein Spieler einem anderen direkten Schaden zufuegen kann.", "60 s"),
                        active(Tier.THREE, "Flight", "Das Himmelssiegel gewaehrt dir jede Stunde bis zu 5 Minuten freien Flug.", "5 min / h"))));
        lore.put(RelicType.YELLOW, new RelicLore("STURMKRONE", "Blitz / Gebietskontrolle",
                "Die Krone eines vergessenen Sturmkoenigs. Jeder Blitz am Himmel erinnert sich an ihren Namen.",
                List.of(
                        active(Tier.ONE, "Chain Lightning", "Schleudere einen Blitz, der auf bis zu zwei weitere Ziele ueberspringt und sie verlangsamt.", "25 s"),
                        passive(Tier.ONE, "Static Charge", "Treffer sammeln bis zu drei Ladungen, deren aufgestaute Spannung einen Impuls entfesselt.", null),
                        active(Tier.TWO, "Thunderclap", "Sprenge Gegner und Projektile mit einer donnernden Druckwelle weit von dir fort.", "20 s"),
                        passive(Tier.TWO, "Electrostatic Drift", "Nach einem Treffer erhaeltst du kurz 20% mehr Tempo und 10% weniger Knockback.", "12 s"),
                        active(Tier.THREE, "Stormcall", "Verfluche einen Bereich mit einem Warnzeichen, bevor der Himmel ihn mit einem Blitz zerreisst.", "45 s"),
                        active(Tier.THREE, "Thunder Cage", "Ein elektrischer Ring haelt Ziele gefangen, weist Eindringlinge ab und verbrennt beide mit Blitzen.", "60 s"))));
        lore.put(RelicType.PINK, new RelicLore("STERNENHERZ", "Solarenergie / Ansturm",
                "Im letzten Atemzug einer purpurfarbenen Sonne verdichtete sich ihr Licht zu einem Herzen, das noch immer nach dem Himmel verlangt.",
                List.of(
                        active(Tier.ONE, "Photon Lance", "Feuere einen 24 Bloecke langen Solarstrahl, der beim ersten Ziel in einer kleineren Explosion aufbricht.", "12 s"),
                        passive(Tier.ONE, "Radiant Core", "Jeder fuenfte Waffentreffer entlaedt die gespeicherte Sonnenenergie als 4 Bonusschaden.", null),
                        active(Tier.TWO, "Comet Rush", "Schiesse als leuchtender Komet durch die Blickrichtung und durchbrich getroffene Gegner.", "25 s"),
                        passive(Tier.TWO, "Energy Absorption", "Projektile, Explosionen, Magie und Hitze verursachen 25% weniger Schaden und speisen einen Solarschild.", "8 s"),
                        active(Tier.THREE, "Nova Burst", "Entfessele eine Sonnenexplosion, die Gegner in 7 Bloecken schwer trifft und fortschleudert.", "55 s"),
                        active(Tier.THREE, "Solar Ascension", "Steige 10 Sekunden auf: Fliege frei, verursache 35% mehr Waffenschaden und erleide 25% weniger Schaden.", "90 s"))));
        lore.put(RelicType.BLUE, new RelicLore("GEZEITENHERZ", "Wasser / Kontrolle",
                "Aus dem ersten Tropfen des Urozeans geformt. In seinem blauen Ring kreist eine Flut, die niemals das Ufer fand.",
                List.of(
                        active(Tier.ONE, "Water Whip", "Schlage ein Ziel innerhalb von 18 Bloecken mit einer Wasserpeitsche und reisse es zu dir.", "10 s"),
                        passive(Tier.ONE, "Waterborne", "Atme unter Wasser, schwimme schneller und baue untergetaucht mit normaler Geschwindigkeit ab.", null),
                        active(Tier.TWO, "Riptide Surge", "Reite eine schnelle Welle in deine Blickrichtung und stosse getroffene Gegner mit Wassergewalt fort.", "22 s"),
                        passive(Tier.TWO, "Living Current", "Solange du im Wasser bist, heilt dich die lebendige Stroemung alle 4 Sekunden um ein halbes Herz.", null),
                        active(Tier.THREE, "Tidal Prison", "Schliesse ein Ziel 4 Sekunden in einer schwebenden Wassersphaere ein, die Bewegung und Atem kontrolliert.", "40 s"),
                        active(Tier.THREE, "Maelstrom", "Erschaffe 6 Sekunden einen gewaltigen Wirbel, der Gegner hineinzieht und fortlaufend verletzt.", "75 s"))));
        return lore;
    }

    private static EffectEntry active(Tier tier, String name, String description, String cooldown) {
        // Marks the entry as active, so it takes the next A slot and an input hint.
        return new EffectEntry(tier, false, name, description, cooldown);
    }

    private static EffectEntry passive(Tier tier, String name, String description, String cooldown) {
        // Marks the entry as passive; it takes no A slot, and its cooldown may be null when the
        // effect has none.
        return new EffectEntry(tier, true, name, description, cooldown);
    }

    /**
     * Per-relic display data; `entries` is ordered by unlock tier and holds the relic's effects in
     * list order.
     */
    private record RelicLore(String epithet, String role, String flavor, List<EffectEntry> entries) {
    }

    /**
     * A null cooldown means the effect has none, and both the lore and the book then omit the
     * cooldown line.
     */
    private record EffectEntry(Tier unlockTier, boolean passive, String name, String description, String cooldown) {
    }

    /**
     * Start and end are full RGB colours for the lore title; the accent is a named colour used for
     * headings and unlocked text.
     */
    private record RelicPalette(TextColor start, TextColor end, NamedTextColor accent) {
    }
}
