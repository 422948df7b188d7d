package left.relicsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J26 Pink (ability/pink/PinkModule) and the rules it rests on. */
class PinkModuleTest {

    @TempDir
    Path folder;

    @Test
    void radiantCoreCountsWeaponHitsOnlyAndPhotonLanceSplashes() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "pink", 1, "20.5 64 0.5")) {
            Player steve = harness.server.player("Steve");
            harness.run("spawn zombie Y 0.5 64 8.5", "spawn zombie W 1.5 64 9.5", "right Steve");
            // Y stands 8 blocks straight ahead and drops from 20 to 13, a lance hit of 7, while W,
            // one block off Y, loses only the splash.
            assertEquals(13, harness.living("Y").getHealth(), 1e-9);
            assertEquals(17, harness.living("W").getHealth(), 1e-9, "3 splash damage beside the target");
            harness.run("tp Y 0.5 64 2.5");
            // Four hits of 1 bring Y from 13 to 9; after 10 ticks the fifth lands as 5 and leaves
            // 4, and the charge line then reads 4/5.
            for (int hit = 0; hit < 4; hit++) {
                harness.run("attack Steve Y 1");
            }
            harness.run("wait 10", "attack Steve Y 1");
            // The lance's hits counted nothing: the bonus comes with the fifth weapon hit.
            assertEquals(4, harness.lines("[Y] took 1.00 damage").size());
            assertTrue(harness.saw("[Y] took 5.00 damage, health 4.00"));
            assertTrue(harness.saw("Charges 4/5"));

            harness.run("sneak Steve on", "right Steve", "sneak Steve off", "shoot Alex Steve 4");
            assertTrue(steve.getVelocity().getZ() <= 0, "comet rush is locked at tier I");
            assertEquals(0, harness.cooldown("comet_rush"));
            assertTrue(harness.saw("[Steve] took 4.00 damage"), "energy absorption waits for tier II");
        }
    }

    @Test
    void energyAbsorptionNovaBurstAndCometRush() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "pink", 3, "20.5 64 0.5")) {
            Player steve = harness.server.player("Steve");
            // At tier III a shot of 8 is cut by a quarter to 6, and the 2 it absorbed becomes a
            // shield of 2 × 0.75 = 1.5.
            harness.run("shoot Alex Steve 8");
            assertEquals(14, steve.getHealth(), 1e-9, "8 x 0.75");
            assertEquals(1.5, steve.getAbsorptionAmount(), 1e-9, "the 2 absorbed x 0.75 as a shield");
            // The second shot again deals 6, but the 1.5 shield soaks part of it, so health falls
            // by 4.5 from 14 to 9.5; the fall of 2 is logged unreduced, leaving 7.5.
            harness.run("shoot Alex Steve 8", "hurt Steve FALL 2");
            assertEquals(List.of("[Steve] took 6.00 damage, health 14.00", "[Steve] took 6.00 damage, health 9.50",
                    "[Steve] took 2.00 damage, health 7.50"), harness.lines("[Steve] took"));
            assertEquals(0, steve.getAbsorptionAmount(), 1e-9, "no new shield within 8 s");

            harness.run("spawn zombie V 3.5 64 3.5", "sneak Steve on", "left Steve", "sneak Steve off");
            LivingEntity struck = harness.living("V");
            assertEquals(10, struck.getHealth(), 1e-9);
            Vector push = struck.getVelocity();
            assertEquals(0.55, push.getY(), 1e-9);
            assertEquals(1.35, Math.hypot(push.getX(), push.getZ()), 1e-9);

            // Comet rush launches Steve at 1.15 along +z toward Z, and over the next 10 ticks Z
            // drops from 20 to 14.
            harness.run("spawn zombie Z 0.5 64 4.5", "sneak Steve on", "right Steve", "sneak Steve off");
            assertEquals(1.15, steve.getVelocity().getZ(), 1e-9);
            harness.run("wait 10");
            assertEquals(14, harness.living("Z").getHealth(), 1e-9, "hit once in the rush");
            assertTrue(harness.saw("Comet Rush Active"));
        }
    }

    @Test
    void solarAscensionFliesScalesDamageAndRestoresFlight() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "pink", 3, "20.5 64 0.5",
                "balance:", "  pink:", "    abilities:", "      solar-ascension:", "        duration-seconds: 1")) {
            Player steve = harness.server.player("Steve");
            // The config lines above cut solar ascension to 1 s; swap starts it, Steve's 4 on V
            // becomes 4 × 1.35 = 5.4 and Alex's 4 on Steve becomes 4 × 0.75 = 3.
            harness.run("swap Steve", "spawn zombie V 0.5 64 2.5", "tp Alex 0.5 64 -1.5", "attack Steve V 4", "attack Alex Steve 4");
            assertTrue(steve.isFlying() && steve.getAllowFlight());
            assertTrue(harness.saw("[V] took 5.40 damage"), "outgoing x1.35");
            assertTrue(harness.saw("[Steve] took 3.00 damage"), "incoming x0.75");
            // Sleeps 1.1 s of real time, past the configured 1 s, then runs two ticks before the
            // flight flags are checked.
            Thread.sleep(1100);
            harness.run("wait 2");
            assertFalse(steve.isFlying() || steve.getAllowFlight(), "survival flight flags come back");
            harness.run("attack Steve V 4");
            assertTrue(harness.saw("[V] took 4.00 damage"));
        }
    }
}
