/*
 * Builds a written "chronicle" book that a player reads before their first relic selection, and
 * holds that selection back until they click the book's start seal. showBeforeSelection either
 * runs the selection at once or parks it in pendingSelections and opens the book once the resource
 * pack service reports the player settled. The seal makes the player run COMPLETE_COMMAND;
 * completeIntro then marks the player in persistent data and runs the parked selection a short
 * delay later. openGuide reopens the book at any time, showing the seal only while a selection is
 * pending, and the quit handler and cancelAll discard parked selections.
 */
package left.relicsmp.intro;

import static net.kyori.adventure.text.Component.newline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import left.relicsmp.hud.AbilityResourcePackService;
import left.relicsmp.item.RelicLoreService;
import left.relicsmp.relic.RelicType;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/** Guides a player through the full relic chronicle before their first relic selection. */
public final class RelicIntroService implements Listener {

    private static final String COMPLETE_COMMAND = "/relicsmp begin";
    /**
     * Book pages are 1-based, matching ClickEvent.changePage targets. These constants must stay in
     * step with the order createPages adds pages in, which is checked only by the final page
     * count.
     */
    private static final int PAGE_START = 2;
    private static final int PAGE_SYSTEM_INDEX = 3;
    private static final int PAGE_RELIC_INDEX = 4;
    private static final int PAGE_RULES = 5;
    private static final int PAGE_TIERS = 6;
    private static final int PAGE_CONTROLS = 7;
    private static final int PAGE_SELECTION = 8;
    private static final int PAGE_UPGRADERS = 9;
    private static final int PAGE_HUD = 10;
    private static final int PAGE_ALLIES = 11;
    private static final int PAGE_COMBAT = 12;
    private static final int PAGE_LIMITS = 13;
    private static final int PAGE_CHANGER_RECIPE = 14;
    private static final int PAGE_ALPHA_RECIPE = 15;
    private static final int PAGE_BETA_RECIPE = 16;
    private static final int PAGE_FIRST_RELIC = 17;
    /**
     * Each playable relic contributes exactly this many pages, produced by RelicLoreService and
     * verified in createPages.
     */
    private static final int PAGES_PER_RELIC = 7;
    private static final List<RelicType> PLAYABLE_RELICS = RelicType.playableValues();
    /**
     * With N playable relics the relic section spans pages 17 to 16 + 7N, so the final page is 17
     * + 7N, which is also the total page count; for example nine relics give 17 + 63 = 80.
     */
    private static final int PAGE_FINAL = PAGE_FIRST_RELIC + PLAYABLE_RELICS.size() * PAGES_PER_RELIC;

    private final JavaPlugin plugin;
    private final AbilityResourcePackService resourcePackService;
    private final NamespacedKey completedKey;
    /**
     * Holds at most one deferred selection per player; the presence of an entry is also what makes
     * the book show the start seal.
     */
    private final Map<UUID, Runnable> pendingSelections = new HashMap<>();

    public RelicIntroService(JavaPlugin plugin, AbilityResourcePackService resourcePackService) {
        this.plugin = plugin;
        this.resourcePackService = resourcePackService;
        // The marker is written to the player's persistent data, so a completed intro is
        // remembered across sessions.
        this.completedKey = new NamespacedKey(plugin, "intro_completed");
    }

    /**
     * Runs the selection right away if the intro is disabled or already completed; otherwise opens
     * the book and defers the selection until the intro is completed.
     */
    public void showBeforeSelection(Player player, Runnable selection) {
        // The intro is on unless the config explicitly sets intro.enabled to false.
        if (!plugin.getConfig().getBoolean("intro.enabled", true) || hasCompletedIntro(player)) {
            selection.run();
            return;
        }
        // putIfAbsent keeps the first deferred selection if this is called again before
        // completion; the later selection is discarded, though the book is still reopened.
        pendingSelections.putIfAbsent(player.getUniqueId(), selection);
        // The book opens only after the resource pack service reports the player settled. By then
        // the player may have left, or the entry may have been removed by onQuit, cancelAll or
        // completeIntro, hence the re-check before opening.
        resourcePackService.runWhenSettled(player, () -> {
            if (player.isOnline() && pendingSelections.containsKey(player.getUniqueId())) {
                player.openBook(createBook(true));
            }
        });
    }

    public void openGuide(Player player) {
        resourcePackService.runWhenSettled(player, () -> {
            // Players with no pending selection get a read-only guide without the start seal.
            if (player.isOnline()) player.openBook(createBook(pendingSelections.containsKey(player.getUniqueId())));
        });
    }

    /** Called when the player runs the starting command from the book. */
    public boolean completeIntro(Player player) {
        // remove makes completion one-shot: clicking the seal a second time finds no entry and
        // returns false without running the selection again.
        Runnable selection = pendingSelections.remove(player.getUniqueId());
        if (selection == null) return false;
        // The flag is written before the delayed run, so a player who leaves during the delay
        // still counts as having finished; their selection is skipped by the online check, and
        // next time showBeforeSelection runs it directly.
        player.getPersistentDataContainer().set(completedKey, PersistentDataType.BYTE, (byte) 1);
        // Closes the book screen so the player is not left inside it when the selection runs.
        player.closeInventory();
        // The selection runs 10 ticks later, half a second at the normal 20 ticks per second.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (player.isOnline()) selection.run();
        }, 10L);
        return true;
    }

    public void cancelAll() {
        pendingSelections.clear();
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Dropping the entry on quit keeps the map from holding absent players; after rejoining,
        // showBeforeSelection has to be called again to park a new selection.
        pendingSelections.remove(event.getPlayer().getUniqueId());
    }

    private boolean hasCompletedIntro(Player player) {
        return player.getPersistentDataContainer().has(completedKey, PersistentDataType.BYTE);
    }

    private ItemStack createBook(boolean showStartSeal) {
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta meta = (BookMeta) book.getItemMeta();
        meta.title(Component.text("Chronicle of Relics", NamedTextColor.DARK_PURPLE));
        meta.author(Component.text("The Nine Echoes", NamedTextColor.GOLD));
        meta.setGeneration(BookMeta.Generation.ORIGINAL);
        meta.pages(createPages(showStartSeal));
        // getItemMeta hands out a copy, so the edited meta has to be written back for the changes
        // to take effect.
        book.setItemMeta(meta);
        return book;
    }

    private List<Component> createPages(boolean showStartSeal) {
        List<Component> pages = new ArrayList<>();
        pages.add(coverPage());                       // 1
        pages.add(startPage(showStartSeal));          // 2
        pages.add(systemIndexPage());                 // 3
        pages.add(relicIndexPage());                  // 4
        pages.add(rulePage());                        // 5
        pages.add(tierPage());                        // 6
        pages.add(controlPage());                     // 7
        pages.add(selectionPage());                   // 8
        pages.add(upgraderPage());                    // 9
        pages.add(hudPage());                         // 10
        pages.add(allyPage());                        // 11
        pages.add(combatPage());                      // 12
        pages.add(combatLimitsPage());                // 13
        pages.add(recipePage("RELIC CHANGER", "1x Relic Changer",
                List.of("A Q A", "Q F Q", "A Q A"),
                List.of("A  Amethyst Shard", "Q  Nether Quartz", "F  Firework Star"))); // 14
        pages.add(recipePage("ALPHA UPGRADER", "1x Alpha Upgrader",
                List.of("A A A", "D U D", "D G D"),
                List.of("A  Amethyst Shard", "D  Diamond", "U  Dune Trim", "G  Golden Dandelion"))); // 15
        pages.add(recipePage("BETA UPGRADER", "1x Beta Upgrader",
                List.of("D F D", "B U N", "D H D"),
                List.of("D  Disc Fragment 5", "F  Flow Trim", "B  Ominous Bottle",
                        "U  Upgrade Template", "N  Netherite Ingot", "H  Heart of the Sea"))); // 16

        // Relic pages are appended in PLAYABLE_RELICS order, the same order relicOverviewPage
        // uses, so the relic index links land on each relic's first page. Each relic's lore is
        // given its expected start page and the relic index page number.
        for (RelicType relic : PLAYABLE_RELICS) {
            int expectedPage = relicOverviewPage(relic);
            List<Component> relicPages = RelicLoreService.createBookPages(
                    relic, expectedPage, PAGE_RELIC_INDEX);
            // A relic with a different page count would shift every later page and break the link
            // targets, so the build fails instead.
            if (relicPages.size() != PAGES_PER_RELIC) {
                throw new IllegalStateException(relic + " must have " + PAGES_PER_RELIC
                        + " chronicle pages, found " + relicPages.size());
            }
            pages.addAll(relicPages);
        }

        pages.add(finalPage(showStartSeal));

        // 16 fixed pages, 7 per relic and 1 final page must add up to PAGE_FINAL; a mismatch means
        // the constants and the page list have drifted apart.
        if (pages.size() != PAGE_FINAL) {
            throw new IllegalStateException("Chronicle page map expected " + PAGE_FINAL
                    + " pages, found " + pages.size());
        }
        // Returns an immutable copy of the finished page list.
        return List.copyOf(pages);
    }

    private static Component coverPage() {
        return root()
                .append(header("RELIC CHRONICLE", NamedTextColor.DARK_PURPLE)).append(newline())
                .append(line(NamedTextColor.GOLD, "The Nine Echoes")).append(newline()).append(newline())
                .append(quote("Nine powers await the bearer they will choose.")).append(newline())
                .append(newline()).append(link("[ QUICK START ]", PAGE_START, NamedTextColor.DARK_GREEN))
                .append(newline()).append(link("[ CONTENTS ]", PAGE_SYSTEM_INDEX, NamedTextColor.DARK_AQUA));
    }

    private static Component startPage(boolean showStartSeal) {
        Component page = root()
                .append(header("YOUR FIRST OATH", NamedTextColor.DARK_PURPLE)).append(newline()).append(newline());
        // The seal sits on page 2, so a new player can begin straight from the quick start without
        // reading further.
        if (showStartSeal) page = page.append(startSeal()).append(newline()).append(newline());
        return page.append(body("\u2022 Your relic remains in your inventory.")).append(newline())
                .append(body("\u2022 Offhand relic + main-hand weapon.")).append(newline())
                .append(body("\u2022 3 tiers, 6 powers.")).append(newline()).append(newline())
                .append(link("Continue reading", PAGE_SYSTEM_INDEX, NamedTextColor.DARK_AQUA));
    }

    private static Component systemIndexPage() {
        return root()
                .append(header("CONTENTS", NamedTextColor.DARK_PURPLE)).append(newline()).append(newline())
                .append(link("Core laws", PAGE_RULES, NamedTextColor.DARK_AQUA)).append(newline())
                .append(link("Tiers & awakening", PAGE_TIERS, NamedTextColor.DARK_AQUA)).append(newline())
                .append(link("Controls", PAGE_CONTROLS, NamedTextColor.DARK_AQUA)).append(newline())
                .append(link("Selection", PAGE_SELECTION, NamedTextColor.DARK_AQUA)).append(newline())
                .append(link("Upgraders", PAGE_UPGRADERS, NamedTextColor.DARK_AQUA)).append(newline())
                .append(link("HUD", PAGE_HUD, NamedTextColor.DARK_AQUA)).append(newline())
                .append(link("Allies", PAGE_ALLIES, NamedTextColor.DARK_AQUA)).append(newline())
                .append(link("Combat rules", PAGE_COMBAT, NamedTextColor.DARK_AQUA)).append(newline())
                .append(link("Server limits", PAGE_LIMITS, NamedTextColor.DARK_AQUA)).append(newline())
                .append(link("Recipes", PAGE_CHANGER_RECIPE, NamedTextColor.DARK_AQUA)).append(newline())
                .append(link("The nine relics", PAGE_RELIC_INDEX, NamedTextColor.DARK_PURPLE));
    }

    private static Component relicIndexPage() {
        Component page = root()
                .append(header("THE NINE ECHOES", NamedTextColor.DARK_PURPLE)).append(newline()).append(newline());
        // Each relic gets one linked line, named and coloured by the switch tables below, pointing
        // at its first chronicle page.
        for (RelicType relic : PLAYABLE_RELICS) {
            page = page.append(link(relicBookName(relic), relicOverviewPage(relic), relicColor(relic)))
                    .append(newline());
        }
        return page.append(link("< SYSTEME", PAGE_SYSTEM_INDEX, NamedTextColor.DARK_AQUA));
    }

    private static Component rulePage() {
        return infoPage("CORE LAWS",
                "\u2022 Exactly one relic per player.",
                "\u2022 It cannot be dropped or stored in containers.",
                "\u2022 It remains in your inventory on death.",
                "\u2022 Powers work only from the offhand.");
    }

    private static Component tierPage() {
        return infoPage("THREE AWAKENINGS",
                "TIER I\nAbility A1 + Passive I",
                "TIER II\nAbility A2 + Passive II",
                "TIER III\nThe final two powers",
                "Alpha: I > II   Beta: II > III");
    }

    private static Component controlPage() {
        return infoPage("CONTROLS",
                "Relic: Offhand\nWeapon: Main hand",
                "A1  Right Click",
                "A2  Sneak + Right Click",
                "A3  Sneak + Left Click",
                "A4  Swap Hands (F)",
                "Blocks, food and usable items take priority.");
    }

    private static Component selectionPage() {
        return infoPage("THE SELECTION",
                "First choice: random, with the relic animation.",
                "Changer: rolls again; the same relic is possible.",
                "Your current tier carries over when changing.");
    }

    private static Component upgraderPage() {
        return infoPage("UPGRADERS",
                "Alpha: Tier I > II",
                "Beta: Tier II > III",
                "Relic and upgrader must be held correctly.",
                "The item is consumed only after a successful use.");
    }

    private static Component hudPage() {
        return infoPage("THE SIGNS",
                "HUD: inputs, cooldowns, duration, charges and status.",
                "/relicsmp ability <name> activates an unlocked power.",
                "Optional Fabric mod: custom A1-A4 keys.",
                "/relicsmp controls keybinds disables default inputs.");
    }

    private static Component allyPage() {
        return infoPage("ALLIED OATHS",
                "/ally <player> sends or confirms an alliance.",
                "Red recognizes confirmed allies.",
                "/ally shows your ally list.");
    }

    private Component combatPage() {
        // The config is read each time a book is built, so edits show up in the next opened book.
        // The duration is rounded to whole seconds: 15.0 gives 15, 7.5 gives 8.
        long seconds = Math.round(plugin.getConfig().getDouble("combat.tag-duration-seconds", 15.0));
        return infoPage("COMBAT SEAL",
                "PvP damage tags both players for " + seconds + " seconds.",
                "In combat: no ender pearls or elytra.",
                "Entering combat before a pearl lands cancels its teleport.",
                "Confirmed allies do not tag each other.");
    }

    private Component combatLimitsPage() {
        // Each value comes from the config with a default, so a missing key still produces a full
        // page; the numbers are turned into text by number, enchantmentLimit and limit.
        double maceCooldown = plugin.getConfig().getDouble("combat.mace-cooldown-seconds", 5.0);
        int maxDensity = plugin.getConfig().getInt("combat.max-density-level", 3);
        int maxBreach = plugin.getConfig().getInt("combat.max-breach-level", 0);
        int maxWindBurst = plugin.getConfig().getInt("combat.max-wind-burst-level", 0);
        int maxGoldenApples = plugin.getConfig().getInt("combat.max-golden-apples", 16);
        boolean netheriteCraftable = plugin.getConfig().getBoolean("combat.netherite-armor-craftable", false);
        return infoPage("SERVER LIMITS",
                "Mace cooldown  " + number(maceCooldown) + " s",
                "Density  " + enchantmentLimit(maxDensity),
                "Breach  " + enchantmentLimit(maxBreach),
                "Wind Burst  " + enchantmentLimit(maxWindBurst),
                "Netherite armor  " + (netheriteCraftable ? "CRAFTABLE" : "SEALED"),
                "Golden apples  " + limit(maxGoldenApples));
    }

    private static Component recipePage(String title, String result, List<String> grid, List<String> legend) {
        // The recipe title links back to the contents page like the info page headlines.
        Component page = root().append(link(title, PAGE_SYSTEM_INDEX, NamedTextColor.GOLD)
                        .decorate(TextDecoration.BOLD)).append(newline())
                .append(line(NamedTextColor.DARK_GREEN, result)).append(newline());
        for (String row : grid) {
            // Grid rows use line rather than body, so they are not word-wrapped and each crafting
            // row stays on one line.
            page = page.append(line(NamedTextColor.DARK_PURPLE, "      " + row)
                    .decorate(TextDecoration.BOLD)).append(newline());
        }
        for (String entry : legend) page = page.append(body(entry)).append(newline());
        return page;
    }

    private static Component finalPage(boolean showStartSeal) {
        Component page = root()
                .append(header("CHRONICLE'S END", NamedTextColor.DARK_PURPLE)).append(newline()).append(newline())
                .append(quote("Knowledge reveals the path. The relic chooses who may walk it.")).append(newline()).append(newline());
        if (showStartSeal) page = page.append(startSeal()).append(newline());
        // The closing page always links back to contents; the seal appears only when a selection
        // is pending.
        return page.append(link("< CONTENTS", PAGE_SYSTEM_INDEX, NamedTextColor.DARK_AQUA));
    }

    private static Component infoPage(String headline, String... entries) {
        Component page = root()
                .append(link(headline, PAGE_SYSTEM_INDEX, NamedTextColor.DARK_PURPLE)
                        .decorate(TextDecoration.BOLD)).append(newline());
        // The first entry is preceded by a blank line after the headline; later entries follow on
        // consecutive lines with no gap.
        for (String entry : entries) page = page.append(newline()).append(body(entry));
        return page;
    }

    private static Component root() {
        // A black, non-bold, non-italic base that the page's children inherit unless they set
        // their own style.
        return Component.empty().color(NamedTextColor.BLACK).decoration(TextDecoration.BOLD, false)
                .decoration(TextDecoration.ITALIC, false);
    }

    private static Component header(String text, NamedTextColor color) {
        return line(color, wrapBookText("\u2726 " + text + " \u2726")).decorate(TextDecoration.BOLD);
    }

    private static Component body(String text) {
        return line(NamedTextColor.BLACK, wrapBookText(text));
    }

    private static Component line(NamedTextColor color, String text) {
        // Bold and italic are forced off on every piece, so styling has to be added explicitly
        // afterwards, as header, quote and link do.
        return Component.text(text, color).decoration(TextDecoration.BOLD, false)
                .decoration(TextDecoration.ITALIC, false);
    }

    private static Component quote(String text) {
        return line(NamedTextColor.DARK_GRAY, wrapBookText("\"" + text + "\""))
                .decoration(TextDecoration.ITALIC, true);
    }

    private static Component link(String text, int targetPage, NamedTextColor color) {
        // The click turns the book to the given 1-based page number.
        return line(color, wrapBookText(text)).decorate(TextDecoration.UNDERLINED)
                .clickEvent(ClickEvent.changePage(targetPage));
    }

    private static Component startSeal() {
        return line(NamedTextColor.GOLD, "[ BREAK THE SEAL ]").decorate(TextDecoration.BOLD)
                .decorate(TextDecoration.UNDERLINED).clickEvent(ClickEvent.runCommand(COMPLETE_COMMAND));
    }

    /**
     * Greedy word wrap at 18 characters per line. Each newline-separated paragraph is wrapped on
     * its own, and split with -1 keeps empty paragraphs as blank lines. A single word longer than
     * 18 characters stays unbroken on its own line. Doubled spaces produce empty words that still
     * count, so "Mace cooldown  5 s" stays intact at exactly 18 characters.
     */
    private static String wrapBookText(String text) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            if (paragraph.isEmpty()) {
                lines.add("");
                continue;
            }
            StringBuilder current = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (current.isEmpty()) {
                    current.append(word);
                    continue;
                }
                // Example: "Relic and upgrader must be held correctly." becomes "Relic and
                // upgrader" (18), "must be held" and "correctly.", because adding "must" would
                // reach 23.
                if (current.length() + 1 + word.length() <= 18) {
                    current.append(' ').append(word);
                } else {
                    lines.add(current.toString());
                    current.setLength(0);
                    current.append(word);
                }
            }
            if (!current.isEmpty()) lines.add(current.toString());
        }
        return String.join("\n", lines);
    }

    private static int relicOverviewPage(RelicType relic) {
        // Pages are 1-based, so the first playable relic starts on page 17 and the second on 24. A
        // relic not in the playable list gets index -1 and is rejected.
        int index = PLAYABLE_RELICS.indexOf(relic);
        if (index < 0) {
            throw new IllegalArgumentException(relic + " is not part of the playable chronicle");
        }
        return PAGE_FIRST_RELIC + index * PAGES_PER_RELIC;
    }

    private static String relicBookName(RelicType relic) {
        return switch (relic) {
            case LIGHT_GREEN -> "Stormfeather";
            case BLACK -> "Foundation Heart";
            case PURPLE -> "Voidheart";
            case RED -> "Blood Oath";
            case YELLOW -> "Storm Crown";
            case ORANGE -> "Sun Core";
            case BLUE -> "Tideheart";
            case WHITE -> "Sky Seal";
            case PINK -> "Starheart";
            case GOLD -> "Dormant";
        };
    }

    private static NamedTextColor relicColor(RelicType relic) {
        return switch (relic) {
            case LIGHT_GREEN -> NamedTextColor.DARK_GREEN;
            case BLACK -> NamedTextColor.GRAY;
            case PURPLE -> NamedTextColor.DARK_PURPLE;
            case RED -> NamedTextColor.DARK_RED;
            case YELLOW, ORANGE -> NamedTextColor.GOLD;
            case BLUE -> NamedTextColor.AQUA;
            case WHITE -> NamedTextColor.DARK_AQUA;
            case PINK -> NamedTextColor.LIGHT_PURPLE;
            case GOLD -> NamedTextColor.GOLD;
        };
    }

    private static String number(double value) {
        // Whole values print without decimals and others print with one decimal: 5.0 gives "5",
        // 2.5 gives "2.5".
        if (value == Math.rint(value)) {
            return Long.toString(Math.round(value));
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static String enchantmentLimit(int level) {
        // A negative level means no cap and zero means disallowed; with the defaults, breach 0
        // shows "SEALED" and density 3 shows "MAXIMUM 3".
        if (level < 0) return "UNLIMITED";
        if (level == 0) return "SEALED";
        return "MAXIMUM " + level;
    }

    private static String limit(int value) {
        // Only negative values mean no cap; zero prints as "MAXIMUM 0" rather than "SEALED".
        return value < 0 ? "UNLIMITED" : "MAXIMUM " + value;
    }

}
