/*
 * Drives the white relic through scripted ServerHarness commands at tiers 1, 2 and 3. It checks
 * the results through health values, cooldowns, item display counts and logged lines. Each test
 * builds its harness in a fresh JUnit temporary folder and closes it through try-with-resources.
 * Within a test the commands run in order and rely on what earlier ones left behind, such as
 * lowered health, a running cooldown or an unspent halving, so moving a step changes later
 * expectations.
 */
package left.relicsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J25 White (ability/white/WhiteModule) and the rules it rests on. */
class WhiteModuleTest {

    @TempDir
    Path folder;

    @Test
    void benedictionHealsTheLookedAtPlayerAndMonstersLeaveTheBearerAlone() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "white", 1, "0.5 64 3.5")) {
            Player alex = harness.server.player("Alex");
            harness.run("right Steve");
            // A zero cooldown is the proof that benediction did not fire.
            assertEquals(0, harness.cooldown("benediction"), "everyone at full health: no cast");
            harness.run("hurt Alex FALL 12", "right Steve");
            // From 20, a 12-point fall leaves 8, so ending at 18 means the heal gave back 10.
            assertEquals(18, alex.getHealth(), 1e-9);
            assertTrue(harness.cooldown("benediction") > 0);

            harness.run("spawn zombie Z 5.5 64 0.5", "spawn zombie Q 8.5 64 0.5", "target Z Steve", "target Z Alex");
            // Only lines starting with "[Z] target" are compared, in order: the target on the
            // bearer is cancelled and the one on Alex goes through.
            assertEquals(List.of("[Z] target cancelled", "[Z] targets Alex"), harness.lines("[Z] target"));
            ((Mob) harness.living("Q")).setTarget(harness.server.player("Steve"));
            harness.run("wait 20");
            assertNull(((Mob) harness.living("Q")).getTarget(), "a target set without the event is dropped each second");
            // Steve hitting Z first is what lets the later target on Steve stand.
            harness.run("attack Steve Z 1", "target Z Steve");
            assertTrue(harness.saw("[Z] targets Steve"), "a provoked monster may target the bearer");
        }
    }

    @Test
    void innerPeaceHalvesOnceAndTheArsenalFiresItsStrongestSwordByCharge() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "white", 2, "0.5 64 3.5")) {
            // From 20, the first 8 is halved to 4 (16 left) and the second lands in full (8 left).
            harness.run("spawn zombie Z 0.5 64 -2.5", "attack Z Steve 8", "attack Z Steve 8");
            assertEquals(List.of("[Steve] took 4.00 damage, health 16.00", "[Steve] took 8.00 damage, health 8.00"),
                    harness.lines("[Steve] took"));

            // With only a diamond axe and no sword anywhere, sneak plus right click must summon
            // nothing and start no cooldown.
            harness.run("give Steve DIAMOND_AXE 1 hand", "sneak Steve on", "right Steve", "sneak Steve off");
            assertEquals(0, harness.count(EntityType.ITEM_DISPLAY), "no sword in the inventory: no arsenal");
            assertEquals(0, harness.cooldown("sacred_arsenal"));
            harness.run("wait 40", "tp Steve 0.5 64 0.5", "give Steve IRON_SWORD 1 slot 5", "give Steve DIAMOND_SWORD 1 hand", "enchant Steve SHARPNESS 5",
                    "tp Alex 9.5 64 0.5", "tp Z 0.5 64 6.5", "sneak Steve on", "right Steve", "sneak Steve off", "wait 2");
            assertEquals(3, harness.count(EntityType.ITEM_DISPLAY));
            // The attack's own swing fires a sword; the direct hit is blocked.
            harness.run("attack Steve Z 5", "wait 10");
            assertTrue(harness.saw("[Z] damage cancelled"));
            // The diamond sword's base 7 plus Sharpness V's 0.5 × 5 + 0.5 makes 10, and scaling by
            // 0.75 gives 7.5. Z goes from 20 to 12.5, so the diamond sword was fired rather than
            // the iron one.
            assertEquals(12.5, harness.living("Z").getHealth(), 1e-9, "(7 + 0.5 x 5 + 0.5) x 0.75");
            assertEquals(2, harness.count(EntityType.ITEM_DISPLAY));
            assertTrue(harness.saw("Sacred Arsenal Active 2/3"));
            harness.run("sneak Steve on", "left Steve", "sneak Steve off", "wait 10");
            assertEquals(2, harness.count(EntityType.ITEM_DISPLAY), "a sneaking swing fires nothing");
            harness.run("left Steve", "wait 10", "left Steve", "wait 30");
            // Two more shots at 7.5 each take Z from 12.5 to 5 and then below zero, so the harness
            // no longer finds it.
            assertNull(harness.living("Z"), "the third sword kills Z");
            assertEquals(0, harness.count(EntityType.ITEM_DISPLAY));
        }
    }

    @Test
    void sanctuaryStopsPvpInsideAndFlightEndsWithItsHourlyBudget() throws Exception {
        // The extra config lines cut the flight budget to one second an hour.
        try (ServerHarness harness = ServerHarness.withRelic(folder, "white", 3, "0.5 64 3.5",
                "balance:", "  white:", "    abilities:", "      flight:", "        duration-per-hour-seconds: 1")) {
            Player steve = harness.server.player("Steve");
            // Sneak plus left click raises the sanctuary. Alex's first hit lands inside it, and
            // the second comes after Alex is moved to x 10.5.
            harness.run("sneak Steve on", "left Steve", "sneak Steve off", "attack Alex Steve 4", "tp Alex 10.5 64 0.5",
                    "attack Alex Steve 4");
            // The blocked hit leaves inner peace to halve the next one.
            assertEquals(List.of("[Steve] damage cancelled", "[Steve] took 2.00 damage, health 18.00"),
                    harness.lines("[Steve] ", "damage"));

            harness.run("swap Steve");
            assertTrue(steve.isFlying() && steve.getAllowFlight());
            harness.run("swap Steve");
            assertFalse(steve.isFlying() || steve.getAllowFlight(), "the same input lands");
            // The third swap starts flight again, and 20 ticks use up the whole one-second budget.
            harness.run("swap Steve", "wait 20");
            assertFalse(steve.isFlying() || steve.getAllowFlight(), "the 1 s budget is spent");
            harness.run("swap Steve");
            assertFalse(steve.getAllowFlight(), "no budget left this hour");
        }
    }
}
