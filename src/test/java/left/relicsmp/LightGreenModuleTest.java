/*
 * Runs the light green relic module in harnesses that start Steve with the relic at a chosen tier,
 * alongside Alex. Each ability is checked through the input that fires it, and each passive
 * through the damage or movement event it changes. Results are read from Steve's position,
 * velocity, health and potion effects, from the cooldown lookup, and from the captured damage
 * lines.
 */
package left.relicsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J18 Light Green (ability/lightgreen/LightGreenModule) and the rules it rests on. */
class LightGreenModuleTest {

    @TempDir
    Path folder;

    /**
     * Returns -1 when the effect is absent, so that a missing effect is told apart from level one,
     * which has amplifier 0.
     */
    private static int amplifier(LivingEntity entity, PotionEffectType type) {
        return entity.getPotionEffect(type) == null ? -1 : entity.getPotionEffect(type).getAmplifier();
    }

    @Test
    void everyAbilityFromItsInputAndEveryPassiveInItsEvent() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "light_green", 3, "30 64 30")) {
            Player steve = harness.server.player("Steve");
            // A plain right click dashes Steve forward along +z by more than three blocks in three
            // waits.
            harness.run("right Steve", "wait 3");
            assertTrue(steve.getLocation().getZ() > 3 && steve.getVelocity().getZ() > 0.5, steve.getLocation().toString());
            assertTrue(harness.cooldown("dash") > 0);
            // Steve stands 5 blocks behind Alex on the same line, and slipstream gives him Speed
            // amplifier 0.
            harness.run("wait 10", "tp Steve 0.5 64 0.5", "tp Alex 0.5 64 5.5", "wait 5");
            assertEquals(0, amplifier(steve, PotionEffectType.SPEED), "slipstream behind Alex");
            // Sneak with a right click starts overdrive (Speed 3, Haste 1), and sneak with a left
            // click arms the perfect swing.
            harness.run("sneak Steve on", "right Steve", "left Steve", "sneak Steve off");
            assertEquals(3, amplifier(steve, PotionEffectType.SPEED));
            assertEquals(1, amplifier(steve, PotionEffectType.HASTE));
            harness.run("attack Steve Alex 4", "attack Steve Alex 4");
            // The armed hit deals 4 × 1.5 = 6, taking Alex from 20 to 14; the next hit deals a
            // plain 4, down to 10.
            assertTrue(harness.saw("[Alex] took 6.00 damage, health 14.00"), "perfect swing x1.5");
            assertTrue(harness.saw("[Alex] took 4.00 damage, health 10.00"), "one swing only");
            // The fall and the hit from the zombie behind Steve are both cancelled at tier III, so
            // he stays at 20 health, and the zombie gets Weakness amplifier 0.
            harness.run("hurt Steve FALL 5", "spawn zombie Z 0.5 64 -1.5", "attack Z Steve 3");
            assertEquals(List.of("[Steve] damage cancelled", "[Steve] damage cancelled"), harness.lines("[Steve] damage"));
            assertEquals(0, amplifier(harness.living("Z"), PotionEffectType.WEAKNESS));
            assertEquals(20, steve.getHealth());
        }
    }

    @Test
    void refusedDashesCostNothingAndPassivesWaitForTheirTier() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "light_green", 1, "30 64 30")) {
            Player steve = harness.server.player("Steve");
            // A stone block right ahead refuses the first dash, and looking straight down leaves
            // no horizontal heading for the second.
            harness.run("block 0 64 1 STONE", "right Steve", "block 0 64 1 AIR", "look Steve 0 -90", "right Steve", "wait 5");
            assertEquals(0.5, steve.getLocation().getZ(), 1e-9);
            assertEquals(0, harness.cooldown("dash"), "a dash with no room or no heading is refused");
            harness.run("sneak Steve on", "right Steve", "sneak Steve off", "hurt Steve FALL 3",
                    "spawn zombie Z 0.5 64 -1.5", "attack Z Steve 2");
            assertEquals(-1, amplifier(steve, PotionEffectType.SPEED), "overdrive locked at tier I");
            assertEquals(15, steve.getHealth(), 1e-9);
            // After the alpha upgrade to tier II, Steve is hit from the front (z 2.5), then twice
            // from behind (z -1.5), and then takes a fall; subList skips the two earlier damage
            // lines.
            harness.run("Steve /relicsmp give alpha", "hold Steve 1", "right Steve", "hold Steve 0", "look Steve 0 0",
                    "tp Steve 0.5 64 0.5", "tp Z 0.5 64 2.5", "attack Z Steve 1", "tp Steve 0.5 64 0.5", "tp Z 0.5 64 -1.5",
                    "attack Z Steve 1", "tp Steve 0.5 64 0.5", "attack Z Steve 1", "hurt Steve FALL 1");
            // From the front it lands, from behind it is dodged once, then the 45 s cooldown runs.
            assertEquals(List.of("[Steve] took 1.00 damage, health 14.00", "[Steve] damage cancelled",
                    "[Steve] took 1.00 damage, health 13.00", "[Steve] took 1.00 damage, health 12.00"),
                    harness.lines("[Steve] ", "damage").subList(2, 6));
        }
    }

    @Test
    void perfectSwingIsSpentByTheNextHitAndSlipstreamLeavesOverdrivesSpeed() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "light_green", 3, "30 64 30")) {
            Player steve = harness.server.player("Steve");
            // Armed, then the relic leaves the off hand: the next hit uses the charge without the bonus.
            harness.run("tp Alex 0.5 64 3.5", "sneak Steve on", "left Steve", "sneak Steve off", "swap Steve",
                    "attack Steve Alex 4", "swap Steve", "attack Steve Alex 4");
            assertEquals(2, harness.lines("[Alex] took 4.00 damage").size());
            harness.run("wait 5");
            // With Alex three blocks ahead, slipstream gives Speed amplifier 0.
            assertEquals(0, amplifier(steve, PotionEffectType.SPEED));
            harness.run("look Steve 180 0", "wait 5");
            // Facing away from Alex removes the slipstream Speed.
            assertNull(steve.getPotionEffect(PotionEffectType.SPEED), "not following: the boost goes");
            harness.run("sneak Steve on", "right Steve", "sneak Steve off", "wait 10");
            // After overdrive and ten waits, Speed is still at amplifier 3.
            assertEquals(3, amplifier(steve, PotionEffectType.SPEED));
        }
    }
}
