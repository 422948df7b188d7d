/*
 * Exercises the black relic through the scripted harness: its abilities by input and tier, the
 * fracture passive that procs every third hit, the bedrock layer that softens one hit and the
 * foundation that freezes its owner. Locked inputs are tried first, then the relic is raised with
 * the upgrader items. Health values are compared exactly, within a tiny tolerance, so each figure
 * traces back to a fixed damage number.
 */
package left.relicsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J19 Black (ability/blackrelic/BlackModule) and the rules it rests on. */
class BlackModuleTest {

    @TempDir
    Path folder;

    @Test
    void everyAbilityFromItsInputAtItsTier() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "black", 1, null)) {
            Player steve = harness.server.player("Steve");
            // Sneak plus right is locked at tier I: no cooldown, no block displays and the zombie
            // keeps its full 20 health.
            harness.run("spawn zombie Z 0.5 64 4.5", "sneak Steve on", "right Steve", "sneak Steve off", "wait 30");
            assertTrue(harness.ready("crushing_weight") && harness.count(EntityType.BLOCK_DISPLAY) == 0, "tier I: crushing weight locked");
            assertEquals(20, harness.living("Z").getHealth());
            harness.run("right Steve", "wait 12");
            // 20 minus the 8 fault line damage leaves 12.
            assertEquals(12, harness.living("Z").getHealth(), "fault line 8");
            assertTrue(harness.living("Z").getLocation().getY() > 65, "lifted");
            assertFalse(harness.ready("fault_line"));
            // The alpha, then the beta upgrader are each used from hotbar slot 1, which unlocks
            // crushing weight for the later sneak plus right.
            harness.run("Steve /relicsmp give alpha", "hold Steve 1", "right Steve", "hold Steve 0", "Steve /relicsmp give beta",
                    "hold Steve 1", "right Steve", "hold Steve 0", "wait 30", "tp Z 0.5 64 3.5", "look Steve 0 20",
                    "sneak Steve on", "right Steve", "wait 2");
            // Two ticks after the cast, the falling block and its four fragments are five block
            // displays.
            assertEquals(5, harness.count(EntityType.BLOCK_DISPLAY), "bedrock block and four fragments fall");
            harness.run("wait 20");
            assertTrue(harness.saw("Crushing Weight Charging 1s"));
            assertEquals(0, harness.count(EntityType.BLOCK_DISPLAY));
            // 12 after the fault line, minus 9 at the centre, leaves 3; amplifier 1 is Slowness
            // II.
            assertEquals(3, harness.living("Z").getHealth(), 1e-9, "crushing weight 9 at the centre");
            assertEquals(1, harness.living("Z").getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
            harness.run("spawn zombie Y 0.5 64 6.5", "left Steve", "wait 31");
            assertNull(harness.living("Z"), "core collapse 10 at the centre kills");
            // Three blocks out of six the falloff is 0.35 × 3 / 6 = 0.175, so 10 × 0.825 = 8.25
            // damage and health 11.75.
            assertEquals(20 - 10 * (1 - 0.35 * 3 / 6), harness.living("Y").getHealth(), 1e-9, "falloff 3 blocks out");
            assertTrue(harness.living("Y").getVelocity().getY() > 0.5, "thrown up");
            harness.run("sneak Steve off", "swap Steve", "hurt Steve ENTITY_ATTACK 5");
            assertTrue(harness.saw("[Steve] damage cancelled"));
            assertEquals(0, steve.getWalkSpeed());
            assertEquals(0, steve.getFlySpeed());
        }
    }

    @Test
    void fractureStacksProcOnTheThirdHitAndFeedCoreCollapse() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "black", 3, null)) {
            harness.run("join Alex", "tp Alex 0.5 64 3.5", "attack Steve Alex 2", "attack Steve Alex 2", "attack Steve Alex 2",
                    "attack Steve Alex 2", "wait 10");
            // Hits one and two deal 2, the third procs for 2 plus 3 = 5, and the fourth starts the
            // count again at 2.
            assertEquals(List.of("[Alex] took 2.00 damage, health 18.00", "[Alex] took 2.00 damage, health 16.00",
                    "[Alex] took 5.00 damage, health 11.00", "[Alex] took 2.00 damage, health 9.00"), harness.lines("[Alex] took"));
            assertTrue(((Player) harness.living("Alex")).getCooldown(Material.SHIELD) > 0, "shield disabled on the proc");
            // Two stacks on Z, then core collapse pays 2 per stack; ability damage builds none.
            harness.run("spawn zombie Z 0.5 64 3.5", "attack Steve Z 2", "attack Steve Z 2", "wait 40");
            assertTrue(harness.saw("Fracture 2/3"));
            harness.run("tp Z 0.5 64 3.5", "look Steve 0 20", "sneak Steve on", "left Steve", "wait 31", "sneak Steve off");
            // Two hits of 2 leave 16; core collapse deals 10 plus 2 for each of two stacks, so 16
            // - 10 - 4 = 2.
            assertEquals(16 - 10 - 4, harness.living("Z").getHealth(), 1e-9);
            harness.run("attack Steve Z 1");
            assertTrue(harness.saw("[Z] took 1.00 damage, health 1.00"), "stacks were consumed");
        }
    }

    @Test
    void bedrockLayerTakesOneHeavyHitAndFoundationLocksEverything() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "black", 3, null,
                "balance:", "  black:", "    abilities:", "      absolute-foundation:", "        duration-seconds: 2")) {
            Player steve = harness.server.player("Steve");
            harness.run("hurt Steve ENTITY_ATTACK 7", "hurt Steve ENTITY_ATTACK 8", "hurt Steve ENTITY_ATTACK 8");
            // The 7 passes whole, the first 8 is cut by 40 % to 4.80, and the next 8 passes whole,
            // so the layer took one hit only.
            assertEquals(List.of("[Steve] took 7.00 damage, health 13.00", "[Steve] took 4.80 damage, health 8.20",
                    "[Steve] took 8.00 damage, health 0.20"), harness.lines("[Steve] took"));
            // Foundation: no damage, no push from Alex's fault line, no teleport, move or mount; then released.
            harness.run("join Alex op", "tp Alex 0.5 64 4.5", "look Alex 180 0", "Alex /relicsmp forceroll black", "wait 135",
                    "give Alex IRON_AXE 1 hand", "swap Steve", "right Alex", "wait 6");
            // Foundation leaves the incoming fault line no push and no damage.
            assertEquals(0, steve.getVelocity().length());
            assertEquals(0.2, steve.getHealth(), 1e-9);
            harness.run("tp Steve 5 64 5", "move Steve 1 64 1", "mount Steve");
            // Neither the teleport to x 5 nor the move to x 1 shifts x from 0.5.
            assertEquals(0.5, steve.getLocation().getX());
            assertTrue(harness.saw("[Steve] mount cancelled"));
            assertFalse(steve.isInsideVehicle());
            harness.run("swap Steve", "wait 36", "move Steve 1 64 1");
            // 6 plus 36 ticks since the cast make 42, past the 40-tick foundation, so the move
            // lands and walk and fly speed are back to 0.2 and 0.1.
            assertEquals(1, steve.getLocation().getX(), "released after 2 s (40 ticks)");
            assertEquals(0.2F, steve.getWalkSpeed());
            assertEquals(0.1F, steve.getFlySpeed());
            assertEquals(2, harness.lines("[Steve] swap cancelled").size(), "cast, then swallowed by the cooldown");
        }
    }
}
