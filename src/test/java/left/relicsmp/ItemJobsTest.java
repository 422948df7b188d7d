/*
 * Checks the rules for relic items through scripted harness runs. The relic changer rerolls only
 * the holder's own off-hand relic, and each upgrader raises one tier when the item and the stored
 * data agree. Relics stay out of drops and chests and are kept on death, and the three crafting
 * recipes produce the utility items. The tests build the odd cases with data and setItem calls,
 * then read the off-hand description, the stored PlayerRelicData, stack amounts and the captured
 * output.
 */
package left.relicsmp;

import static left.relicsmp.SelectionJobsTest.data;
import static left.relicsmp.SelectionJobsTest.displays;
import static left.relicsmp.SelectionJobsTest.offHand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import left.relicsmp.player.PlayerRelicData;
import left.relicsmp.relic.RelicType;
import left.relicsmp.relic.Tier;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;

/** J09 relic changer, J10 upgraders, J15 relic guard, J16 recipes. */
class ItemJobsTest {

    @TempDir
    Path folder;

    @Test
    void changerRerollsAnOwnOffHandRelicAndIsUsedUp() throws Exception {
        try (ServerHarness h = new ServerHarness(folder)) {
            // Both players roll relics; Steve stacks two changers in slot 0 and right-clicks once.
            h.run("join Steve op", "join Alex op", "Steve /relicsmp forceroll red", "Alex /relicsmp forceroll blue", "wait 130",
                    "Steve /relicsmp give changer", "Steve /relicsmp give changer", "hold Steve 0", "right Steve", "wait 1");
            // One tick after the click, the reroll is already showing 9 display entities.
            assertEquals(9, displays(h));
            // One use consumes one changer, leaving one of the two.
            assertEquals(1, h.server.player("Steve").getInventory().getItem(0).getAmount());
            h.run("wait 130");
            // Once the roll finishes, the new off-hand relic keeps tier one and Steve still has
            // stored data.
            assertTrue(offHand(h, "Steve").contains("(Tier 1)") && data(h, "Steve").isPresent());
            // Someone else's relic in the off hand: no reroll, the changer stays.
            PlayerInventory steve = h.server.player("Steve").getInventory();
            // Steve's own relic moves to slot 5, and Alex's relic goes into Steve's off hand.
            steve.setItem(5, steve.getItemInOffHand());
            steve.setItemInOffHand(h.server.player("Alex").getInventory().getItemInOffHand());
            h.run("right Steve", "wait 1");
            // Nothing rolls, and the changer amount stays at 1.
            assertEquals(0, displays(h));
            assertEquals(1, steve.getItem(0).getAmount());
        }
    }

    @Test
    void upgradersRaiseTheirTierOnlyAndAreUsedUp() throws Exception {
        try (ServerHarness h = new ServerHarness(folder)) {
            // Slot 0 holds the beta upgrader and slot 1 holds two alpha upgraders; the first click
            // uses beta on a tier-one relic.
            h.run("join Steve op", "Steve /relicsmp forceroll white", "wait 130", "Steve /relicsmp give beta", "Steve /relicsmp give alpha",
                    "Steve /relicsmp give alpha", "hold Steve 0", "right Steve");
            PlayerInventory inventory = h.server.player("Steve").getInventory();
            assertEquals(Tier.ONE, data(h, "Steve").orElseThrow().tier());
            // Beta does not apply at tier one, so the tier is unchanged and the ingot is kept.
            assertTrue(Console.describe(inventory.getItem(0)).startsWith("NETHERITE_INGOT x1"));
            // Stored tier and item tier must both match: an item at tier II with data at I takes neither.
            h.run("data Steve 40 relicsmp:relic_tier 2", "right Steve", "hold Steve 1", "right Steve", "data Steve 40 relicsmp:relic_tier 1");
            assertEquals(Tier.ONE, data(h, "Steve").orElseThrow().tier());
            // Both alpha upgraders remain.
            assertEquals(2, inventory.getItem(1).getAmount());
            // An unowned relic of another type takes neither.
            h.run("data Steve 40 relicsmp:relic_type red", "data Steve 40 relicsmp:relic_owner -", "right Steve");
            // The item keeps relic_tier=1 and the alpha stack keeps both upgraders.
            assertTrue(offHand(h, "Steve").contains("relic_tier=1"));
            assertEquals(2, inventory.getItem(1).getAmount());
            // With the type back to white and the owner still as set above, alpha applies, and the
            // data and the item both move to tier two.
            h.run("data Steve 40 relicsmp:relic_type white", "right Steve");
            assertEquals(new PlayerRelicData(RelicType.WHITE, Tier.TWO), data(h, "Steve").orElseThrow());
            String relic = offHand(h, "Steve");
            // The rebuilt item has the tier-2 name, model and lore.
            assertTrue(relic.startsWith("NETHER_STAR x1 name=\"White Relic (Tier 2)\" model=relicsmp:relic_white_tier_2"), relic);
            assertTrue(relic.contains("relic_tier=2") && relic.contains("TIER II  AWAKENED"), relic);
            assertEquals(1, inventory.getItem(1).getAmount());
            // A second alpha click at tier two does nothing, and then beta from slot 0 raises the
            // relic to three.
            h.run("right Steve", "hold Steve 0", "right Steve");
            assertEquals(Tier.THREE, data(h, "Steve").orElseThrow().tier());
            assertTrue(offHand(h, "Steve").contains("(Tier 3)") && offHand(h, "Steve").contains("relic_tier=3"));
            // The single beta was used up, which empties slot 0, while the alpha refused at tier
            // two stays.
            assertNull(inventory.getItem(0));
            assertEquals(1, inventory.getItem(1).getAmount());
        }
    }

    @Test
    void relicsCannotBeDroppedOrStoredAndStayOnDeath() throws Exception {
        try (ServerHarness h = new ServerHarness(folder)) {
            // Dirt lands in slot 0 and stone in slot 1; the relic is dropped from the off hand
            // (40), swapped into hand slot 2 and dropped again, and then the stone is dropped.
            h.run("join Steve op", "Steve /relicsmp forceroll red", "wait 130", "give Steve dirt 5", "give Steve stone 3", "hold Steve 2",
                    "drop Steve 40", "swap Steve", "drop Steve 2", "drop Steve 1", "chest Steve");
            // Both relic drops are cancelled; the stone drop goes through.
            assertEquals(2, h.lines("[Steve] drop cancelled").size());
            // Shift-click, number key, cursor place and drag into the chest (raw 54-62 = hotbar 0-8) are refused.
            h.run("click Steve 56 shift", "click Steve 3 key 3", "click Steve 56", "click Steve 4", "drag Steve 5", "click Steve 56",
                    "view Steve", "close Steve");
            // Three of the five clicks and the one drag into the chest are refused.
            assertEquals(3, h.lines("[Steve] click cancelled").size());
            assertEquals(1, h.lines("[Steve] drag cancelled").size());
            // view prints no indented slot line, so no item reached the chest.
            assertFalse(h.saw("  slot "));
            // After 100 custom damage kills Steve, his inventory holds only the relic, still in
            // slot 2.
            h.run("hurt Steve custom 100", "inv Steve");
            assertEquals(List.of("[Steve] slot 2: NETHER_STAR x1 name=\"Red Relic (Tier 1)\""),
                    h.lines("[Steve] slot ").stream().map(line -> line.substring(0, line.indexOf(" model"))).toList());
            // The dirt is not kept like the relic; it lies in the world as a dropped item.
            assertTrue(h.server.world().getEntities().stream().anyMatch(entity -> entity instanceof Item item
                    && item.getItemStack().getType() == Material.DIRT));
        }
    }

    @Test
    void recipesAreRegisteredAndCraftTheUtilityItems() throws Exception {
        try (ServerHarness h = new ServerHarness(folder)) {
            // recipes prints every registered recipe; each craft fills the 3x3 grid row by row, as
            // the first craft matches AQA/QFQ/AQA.
            h.run("recipes", "join Steve op",
                    "craft Steve amethyst_shard quartz amethyst_shard quartz firework_star quartz amethyst_shard quartz amethyst_shard",
                    "craft Steve amethyst_shard amethyst_shard amethyst_shard diamond dune_armor_trim_smithing_template diamond diamond"
                            + " golden_dandelion diamond",
                    "craft Steve disc_fragment_5 flow_armor_trim_smithing_template disc_fragment_5 ominous_bottle"
                            + " netherite_upgrade_smithing_template netherite_ingot disc_fragment_5 heart_of_the_sea disc_fragment_5",
                    "craft Steve amethyst_shard quartz amethyst_shard quartz diamond quartz amethyst_shard quartz amethyst_shard");
            assertTrue(h.saw("recipe: relicsmp:relic_changer shape AQA/QFQ/AQA with A=AMETHYST_SHARD Q=QUARTZ F=FIREWORK_STAR -> FIREWORK_STAR"));
            assertTrue(h.saw("recipe: relicsmp:relic_upgrader_alpha shape AAA/DUD/DGD with A=AMETHYST_SHARD D=DIAMOND"
                    + " U=DUNE_ARMOR_TRIM_SMITHING_TEMPLATE G=GOLDEN_DANDELION -> AMETHYST_SHARD"));
            assertTrue(h.saw("recipe: relicsmp:relic_upgrader_beta shape DFD/BON/DHD with D=DISC_FRAGMENT_5 F=FLOW_ARMOR_TRIM_SMITHING_TEMPLATE"
                    + " B=OMINOUS_BOTTLE O=NETHERITE_UPGRADE_SMITHING_TEMPLATE N=NETHERITE_INGOT H=HEART_OF_THE_SEA -> NETHERITE_INGOT"));
            // The last craft puts a diamond where the firework star belongs, so no recipe matches
            // and its result line ends in empty; names come from the quoted text, or else from the
            // line's last word.
            assertEquals(List.of("Relic Changer", "Alpha Upgrader", "Beta Upgrader", "empty"), h.lines("[Steve] crafting result:").stream()
                    .map(line -> line.contains("name=\"") ? line.split("\"")[1] : line.substring(line.lastIndexOf(' ') + 1)).toList());
            // A crafted changer works as one.
            h.run("Steve /relicsmp forceroll pink", "wait 130", "hold Steve 0", "right Steve", "wait 1");
            assertEquals(9, displays(h));
            assertNull(h.server.player("Steve").getInventory().getItem(0));
        }
    }
}
