/*
 * Checks relic selection from the sealed book to the award: start opens a guide book whose begin
 * link runs the animation, and the relic is handed over when it ends. The animation is watched
 * through the count of item displays, the award through the relic data manager and the off-hand
 * item text. The tests cover refusals at start, restart and animation end (no room, a relic still
 * held, a changer relic moved away, the player leaving) and the rolls given on join.
 */
package left.relicsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import left.relicsmp.item.RelicItemService;
import left.relicsmp.player.PlayerRelicData;
import left.relicsmp.relic.RelicType;
import left.relicsmp.relic.Tier;
import org.bukkit.Material;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;
import standin.StandinPlayer;

/** J03 start and begin, J04 guide, J05 restart, J14 join, and the checks at the end of the animation. */
class SelectionJobsTest {

    @TempDir
    Path folder;

    /**
     * Counts item display entities; the tests read 9 while a selection animation runs and 0
     * outside it.
     */
    static long displays(ServerHarness h) {
        return h.server.world().getEntities().stream().filter(entity -> entity instanceof ItemDisplay).count();
    }

    /**
     * Describes the off-hand item in the console's text form, reading "empty" when nothing is
     * held.
     */
    static String offHand(ServerHarness h, String name) {
        return Console.describe(h.server.player(name).getInventory().getItemInOffHand());
    }

    static Optional<PlayerRelicData> data(ServerHarness h, String name) {
        return h.plugin.getPlayerRelicDataManager().get(h.server.player(name));
    }

    @Test
    void startShowsSealedBookAndBeginAwardsTierOneRelicAfter130Ticks() throws Exception {
        try (ServerHarness h = new ServerHarness(folder)) {
            // start opens the 80-page sealed book with the begin link on two pages and records
            // selection as started in config.yml.
            h.run("join Steve op", "wait 25", "pack Steve SUCCESSFULLY_LOADED", "Steve /relicsmp start", "book Steve 2", "book Steve 80");
            assertTrue(h.saw("[Steve] book: Chronicle of Relics (80 pages)"));
            assertEquals(2, h.lines("[Steve]   click: run_command /relicsmp begin").size());
            assertTrue(Files.readString(folder.resolve("plugins/RelicSMP/config.yml")).matches("(?s).*selection:\\s+started: true.*"));
            // After begin the book closes at once; 9 displays appear on tick 10, one is left on
            // tick 139, and on tick 140 it goes as the Tier 1 relic is recorded.
            h.run("Steve /relicsmp begin", "wait 9");
            assertNull(h.server.player("Steve").openBook);
            assertEquals(0, displays(h));
            h.run("wait 1");
            assertEquals(9, displays(h));
            h.run("wait 129");
            assertTrue(data(h, "Steve").isEmpty());
            assertEquals(1, displays(h));
            h.run("wait 1");
            assertEquals(0, displays(h));
            PlayerRelicData data = data(h, "Steve").orElseThrow();
            assertEquals(Tier.ONE, data.tier());
            String relic = offHand(h, "Steve");
            // The relic is one nether star named by type and tier, with a per-type tier 1 model
            // and data keys for relic, type, tier and owner UUID.
            assertTrue(relic.startsWith("NETHER_STAR x1 name=\"" + data.relicType().displayName() + " Relic (Tier 1)\" model=relicsmp:relic_"
                    + data.relicType().id() + "_tier_1 data=relicsmp:relic_item=1, relicsmp:relic_type=" + data.relicType().id()
                    + ", relicsmp:relic_tier=1, relicsmp:relic_owner=" + h.server.player("Steve").getUniqueId()), relic);
            assertTrue(relic.contains("TIER I  AWAKENED"), relic);

            // Already holding a relic, or no room at all: nothing happens.
            h.output.clear();
            // Alex's 2304 stone fills all 36 main slots (36 × 64) and dirt fills the off hand, so
            // no relic fits; Steve already holds one.
            h.run("join Alex", "give Alex stone 2304", "give Alex dirt 1 offhand", "wait 25", "pack Alex SUCCESSFULLY_LOADED",
                    "Steve /relicsmp start", "Alex /relicsmp start", "wait 140");
            assertFalse(h.saw("book:"));
            assertEquals(relic, offHand(h, "Steve"));
            assertTrue(data(h, "Alex").isEmpty());
        }
    }

    @Test
    void guideShowsTheSealOnlyWhileASelectionWaits() throws Exception {
        try (ServerHarness h = new ServerHarness(folder)) {
            // Without op and with the pack declined, the guide is the plain book; only after start
            // does it carry the begin link.
            h.run("join Steve", "wait 25", "pack Steve DECLINED", "Steve /relicsmp guide", "book Steve 2");
            assertTrue(h.saw("[Steve] book: Chronicle of Relics (80 pages)"));
            assertFalse(h.saw("run_command /relicsmp begin"));
            h.run("close Steve", "Steve /relicsmp start", "close Steve", "Steve /relicsmp guide", "book Steve 80");
            assertTrue(h.saw("[Steve]   click: run_command /relicsmp begin"));
            h.run("/relicsmp guide");
            assertTrue(h.saw("[CONSOLE] Only players can use this command."));
        }
    }

    @Test
    void restartIsRefusedWhileARelicIsHeldAndRollsAgainWithout() throws Exception {
        try (ServerHarness h = new ServerHarness(folder)) {
            // Swap moves the relic into hotbar slot 3, yet restart is still refused: no animation
            // runs and the Red data stays.
            h.run("join Steve op", "Steve /relicsmp forceroll red", "wait 131", "hold Steve 3", "swap Steve", "Steve /relicsmp restart", "wait 5");
            assertEquals(0, displays(h));
            assertEquals(RelicType.RED, data(h, "Steve").orElseThrow().relicType());
            h.server.player("Steve").getInventory().clear();
            h.run("Steve /relicsmp restart");
            assertTrue(data(h, "Steve").isEmpty());
            h.run("wait 25", "pack Steve SUCCESSFULLY_LOADED", "Steve /relicsmp begin", "wait 142");
            assertTrue(data(h, "Steve").isPresent());
            assertTrue(offHand(h, "Steve").contains("(Tier 1)"));
        }
    }

    @Test
    void joinReplacesGoldRelicsWithBlueAndRollsForLateJoiners() throws Exception {
        // With the intro off, joining starts no roll while nobody has started selection.
        try (ServerHarness h = new ServerHarness(folder, "intro:", "  enabled: false")) {
            h.run("join Steve op", "join Bob", "wait 80");
            assertEquals(0, displays(h));
            StandinPlayer steve = h.server.player("Steve");
            // A Gold tier 2 relic in the off hand and slot 4, with Gold data on record: rejoining
            // removes both copies at once, keeps the dirt in slot 5, and 60 ticks later rolls,
            // ending with Blue at tier 2.
            ItemStack gold = RelicItemService.createRelic(new ItemStack(Material.NETHER_STAR), steve, RelicType.GOLD, Tier.TWO);
            steve.getInventory().setItemInOffHand(gold);
            steve.getInventory().setItem(4, gold);
            steve.getInventory().setItem(5, new ItemStack(Material.DIRT));
            h.plugin.getPlayerRelicDataManager().set(steve, RelicType.GOLD, Tier.TWO);
            h.run("quit Steve", "join Steve op");
            assertTrue(offHand(h, "Steve").equals("empty") && h.server.player("Steve").getInventory().getItem(4) == null);
            h.run("wait 59");
            assertEquals(0, displays(h));
            h.run("wait 1");
            assertEquals(9, displays(h));
            h.run("wait 130");
            assertEquals(new PlayerRelicData(RelicType.BLUE, Tier.TWO), data(h, "Steve").orElseThrow());
            assertTrue(offHand(h, "Steve").startsWith("NETHER_STAR x1 name=\"Blue Relic (Tier 2)\""));
            assertEquals(Material.DIRT, h.server.player("Steve").getInventory().getItem(5).getType());

            // Once someone started selection, a joining player without a relic rolls after 60 ticks.
            h.run("Bob /relicsmp start", "wait 131", "join Carl", "wait 59");
            assertEquals(0, displays(h));
            h.run("wait 2");
            assertEquals(9, displays(h));
            h.run("wait 130");
            assertTrue(offHand(h, "Carl").contains("(Tier 1)"));
        }
    }

    @Test
    void animationEndChecksRoomOffHandAndPresence() throws Exception {
        try (ServerHarness h = new ServerHarness(folder, "intro:", "  enabled: false")) {
            // A new relic needs room when the animation ends.
            h.run("join Steve op", "Steve /relicsmp start", "give Steve stone 2304", "give Steve dirt 1 offhand", "wait 131");
            assertTrue(data(h, "Steve").isEmpty());
            assertEquals(0, displays(h));

            // A changer reroll needs the own relic still in the off hand; an admin reroll does not.
            h.server.player("Steve").getInventory().clear();
            // The changer from slot 0 starts a reroll; swapping the relic into slot 1 before the
            // end keeps the Red data, an empty off hand, and slot 0 empty.
            h.run("Steve /relicsmp forceroll red", "wait 131", "Steve /relicsmp give changer", "hold Steve 0", "right Steve", "wait 5");
            assertEquals(9, displays(h));
            h.run("hold Steve 1", "swap Steve", "wait 130");
            assertEquals("empty", offHand(h, "Steve"));
            assertEquals(RelicType.RED, data(h, "Steve").orElseThrow().relicType());
            assertEquals(null, h.server.player("Steve").getInventory().getItem(0));
            // The console reroll still puts a new relic in the off hand though the own relic was
            // swapped away.
            h.run("swap Steve", "/relicsmp reroll Steve", "wait 5", "swap Steve", "wait 130");
            assertTrue(offHand(h, "Steve").startsWith("NETHER_STAR x1 name=\"" + data(h, "Steve").orElseThrow().relicType().displayName()));

            // Leaving or the server stopping ends the animation without an award, its displays gone.
            h.run("join Alex", "Alex /relicsmp start", "wait 20", "quit Alex", "wait 1");
            assertEquals(0, displays(h));
            h.run("join Alex");
            assertTrue(data(h, "Alex").isEmpty());
            h.run("wait 70");
            assertEquals(9, displays(h));
            h.run("stop");
            assertEquals(0, displays(h));
        }
    }
}
