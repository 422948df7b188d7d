/*
 * Runs the yellow relic's abilities and passives through a ServerHarness at tiers 1 to 3. It
 * checks health, velocities, potion effects and the action bar text. Each test starts a fresh
 * harness in a JUnit temporary folder and closes it with try-with-resources. Charges, cooldowns
 * and positions carry forward within a test, so later numbers depend on earlier commands.
 */
package left.relicsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J22 Yellow (ability/yellow/YellowModule) and the rules it rests on. */
class YellowModuleTest {

    @TempDir
    Path folder;

    @Test
    void everyAbilityFromItsInputAndEveryPassiveInItsEvent() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "yellow", 3, "20.5 64 0.5")) {
            harness.run("spawn zombie Z 0.5 64 5.5", "spawn zombie Z2 3.5 64 6.5", "spawn zombie Z3 6.5 64 7.5", "right Steve");
            // Z is struck first for 6 (20 to 14), and Z2 and Z3 each take 4 as the chain jumps on.
            assertEquals(List.of(14.0, 16.0, 16.0), List.of(harness.living("Z").getHealth(), harness.living("Z2").getHealth(),
                    harness.living("Z3").getHealth()), "chain lightning 6, then 4 a jump");
            assertEquals(2, harness.living("Z").getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
            // Three hits on Steve give three charges, and ten ticks pass before the bar is read.
            harness.run("attack Z Steve 1", "attack Z Steve 1", "attack Z Steve 1", "wait 10");
            assertTrue(harness.lastBar("Steve").endsWith("Charge 3/3"), harness.lastBar("Steve"));
            assertEquals(0, harness.server.player("Steve").getPotionEffect(PotionEffectType.SPEED).getAmplifier(), "drift");
            harness.run("attack Steve Z 1", "wait 1");
            assertTrue(harness.living("Z").getVelocity().getZ() > 0.9, "static pulse");
            harness.run("tp Steve 0.5 64 0.5", "spawn zombie W 2.5 64 0.5", "sneak Steve on", "right Steve");
            assertEquals(2.35, harness.living("W").getVelocity().getX(), 1e-9, "thunderclap");
            // F stands 24 blocks out along z. Sneak plus left click starts stormcall, and 25 ticks
            // are not yet enough for it to land.
            harness.run("spawn zombie F 0.5 64 24.5", "left Steve", "sneak Steve off", "fx", "wait 25");
            assertEquals(20, harness.living("F").getHealth(), 1e-9, "stormcall still charging");
            harness.run("wait 10", "fx", "spawn zombie O 4.7 64 0.5", "swap Steve", "wait 10");
            // After 35 ticks in all, F has dropped from 20 to 6, a 14-point strike.
            assertEquals(6, harness.living("F").getHealth(), 1e-9);
            assertTrue(harness.lines("fx: ").get(1).contains("lightning x1"));
            // O at x 4.7 sits outside the cage; it takes 3 (20 to 17) and is pushed past x 5.
            assertEquals(17, harness.living("O").getHealth(), 1e-9, "thunder cage");
            assertTrue(harness.living("O").getLocation().getX() > 5);
            // The earlier pulse spent the charges, so the bar reads 0/3 beside the cage timer.
            assertTrue(harness.lastBar("Steve").contains("[F] Thunder Cage Active 8s | Charge 0/3"), harness.lastBar("Steve"));
        }
    }

    @Test
    void chainJumpsOnceEachWithinRangeAndNothingRunsWithoutTargetOrTier() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "yellow", 1, "20.5 64 0.5")) {
            harness.run("right Steve");
            assertEquals(0, harness.cooldown("chain_lightning"), "no target");
            // Z is 4 blocks off, Z2 is 5 past Z and Z3 is 7 past Z2. The second right click, made
            // with sneak on, asks for thunderclap.
            harness.run("spawn zombie Z 0.5 64 4.5", "spawn zombie Z2 0.5 64 9.5", "spawn zombie Z3 0.5 64 16.5", "right Steve",
                    "sneak Steve on", "right Steve");
            // Z3 keeps 20 because the 7-block gap from Z2 is not jumped, while the 5-block jump to
            // Z2 lands.
            assertEquals(List.of(14.0, 16.0, 20.0), List.of(harness.living("Z").getHealth(), harness.living("Z2").getHealth(),
                    harness.living("Z3").getHealth()));
            assertEquals(20, harness.server.player("Steve").getHealth(), 1e-9, "the caster is never struck");
            assertEquals(0, harness.cooldown("thunderclap"), "locked at tier I");
        }
    }

    @Test
    void staticChargeCapsAtThreeAndOnlyAFullSetPulses() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "yellow", 1, "20.5 64 0.5")) {
            // Two hits on Steve give two charges, which are not enough for a pulse when Steve
            // strikes A.
            harness.run("spawn zombie A 0.5 64 2.5", "attack A Steve 1", "attack A Steve 1", "attack Steve A 1", "wait 1");
            assertTrue(harness.living("A").getVelocity().length() < 0.5, "two charges: no pulse");
            harness.run("attack A Steve 1", "attack A Steve 1", "wait 10");
            // Four hits in total still show 3/3, because the count stops at three.
            assertTrue(harness.lastBar("Steve").endsWith("Charge 3/3"), harness.lastBar("Steve"));
            harness.run("attack Steve A 1", "wait 1");
            assertTrue(harness.living("A").getVelocity().length() > 0.9, "a full set pulses");
            harness.run("wait 10");
            assertTrue(harness.lastBar("Steve").endsWith("Charge 0/3"), harness.lastBar("Steve"));
        }
    }

    @Test
    void driftDampsKnockbackOnlyInsideItsWindow() throws Exception {
        // Drift lasts 0.05 s here, short enough to end during the sleep below.
        try (ServerHarness harness = ServerHarness.withRelic(folder, "yellow", 2, "20.5 64 0.5",
                "balance:", "  yellow:", "    passives:", "      storm-drift:", "        duration-seconds: 0.05")) {
            Player steve = harness.server.player("Steve");
            harness.run("attack Alex Steve 1");
            assertEquals(-0.36, steve.getVelocity().getX(), 1e-9);
            // A 100 ms sleep with no tick wait ends the window, so drift is timed by the clock
            // rather than by server ticks.
            Thread.sleep(100);
            harness.run("attack Alex Steve 1");
            // Without drift, the same hit pushes Steve to -0.76.
            assertEquals(-0.76, steve.getVelocity().getX(), 1e-9, "drift over, 12 s cooldown");
        }
    }

    @Test
    void cageKeepsInsidersInAndOutsidersOut() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "yellow", 3, "20.5 64 0.5")) {
            harness.run("spawn zombie I 1.5 64 0.5", "spawn zombie O 4.7 64 0.5", "swap Steve", "wait 4", "tp I 4.4 64 0.5", "wait 4");
            assertTrue(harness.living("I").getVelocity().getX() < 0 && harness.living("I").getHealth() == 17);
            assertTrue(harness.living("O").getVelocity().getX() > 0 && harness.living("O").getHealth() == 17);
        }
    }
}
