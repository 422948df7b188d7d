package left.relicsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J23 Orange (ability/orange/OrangeModule) and the rules it rests on. */
class OrangeModuleTest {

    @TempDir
    Path folder;

    @Test
    void everyAbilityFromItsInputAtItsTier() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "orange", 1, null)) {
            Player steve = harness.server.player("Steve");
            // At tier I, sneak with a right click launches nothing.
            harness.run("spawn zombie Z 0.5 64 3.5", "spawn zombie Y 2.5 64 3.5", "sneak Steve on", "right Steve", "sneak Steve off");
            assertEquals(0, steve.getVelocity().length(), "rocket burst locked at tier I");
            // A right click arms fireslam; the first hit on Z explodes, and the second is a plain
            // hit.
            harness.run("right Steve", "wait 10", "attack Steve Z 2", "attack Steve Z 2");
            assertTrue(harness.saw("[Steve] actionbar: [R] Fireslam Hit ready"));
            // Z loses 6 to the explosion and 2 to each hit, ending at 10; Y, two blocks aside,
            // loses only the 6 and is thrown along +x at 1.25.
            assertEquals(20 - 6 - 2 - 2, harness.living("Z").getHealth(), "fireslam explodes once on the next hit");
            assertEquals(14, harness.living("Y").getHealth());
            assertEquals(1.25, harness.living("Y").getVelocity().getX(), 1e-9);
            // Two upgrades raise the relic to tier III, and then sneak with a right click bursts
            // Steve along +z at 1.75.
            harness.run("Steve /relicsmp give alpha", "hold Steve 1", "right Steve", "hold Steve 0", "Steve /relicsmp give beta",
                    "hold Steve 1", "right Steve", "hold Steve 0", "sneak Steve on", "right Steve");
            assertEquals(new Vector(0, 0, 1.75), steve.getVelocity());
            // Sneak is still on, so the left click starts flameguard, which cancels the 5 attack
            // damage.
            harness.run("wait 20", "left Steve", "hurt Steve ENTITY_ATTACK 5", "wait 10");
            assertTrue(harness.saw("[Steve] damage cancelled"), "flameguard");
            // One charge is spent, so the bar shows 2/3 next to the active flameguard.
            assertTrue(harness.saw("Rocket Burst 2/3 | [S+L] Flameguard Active 5s"));
        }
    }

    @Test
    void rocketChargesThermalWakeAndGroundslam() throws Exception {
        // The extra lines set groundslam-damage to 5 under balance.orange.abilities.rocket-burst.
        try (ServerHarness harness = ServerHarness.withRelic(folder, "orange", 3, null,
                "balance:", "  orange:", "    abilities:", "      rocket-burst:", "        groundslam-damage: 5")) {
            Player steve = harness.server.player("Steve");
            harness.run("spawn zombie Z 0.5 64 1.5", "sneak Steve on", "right Steve", "wait 20");
            // Z, one block ahead of the burst, takes 2 thermal wake damage and is pushed to
            // negative x.
            assertEquals(18, harness.living("Z").getHealth(), "thermal wake 2");
            assertTrue(harness.living("Z").getLocation().getX() < 0, "pushed to its side of the trail");
            // Looking up and bursting lifts Steve above y 72; bursting while looking down lands
            // him back at 64.
            harness.run("tp Steve 0.5 64 0.5", "spawn zombie G 2.5 64 0.5", "look Steve 0 -90", "right Steve", "wait 20");
            assertTrue(steve.getLocation().getY() > 72);
            harness.run("look Steve 0 90", "right Steve", "wait 5");
            assertEquals(64, steve.getLocation().getY());
            // The landing slam hits G for the configured 5, from 20 to 15, and gives Slowness
            // amplifier 9.
            assertEquals(15, harness.living("G").getHealth(), "groundslam on landing");
            assertEquals(9, harness.living("G").getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
            harness.run("look Steve 0 0", "right Steve", "wait 10");
            // All three charges are spent, so a fourth right click leaves Steve still and the bar
            // shows 0/3 with 30s.
            assertEquals(new Vector(), steve.getVelocity(), "no fourth charge");
            assertTrue(harness.saw("Rocket Burst 0/3 30s"));
        }
    }

    @Test
    void moltenAffinityAndFireslamNeedTheRelicInTheOffHand() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "orange", 2, null)) {
            Player steve = harness.server.player("Steve");
            // At tier II, fire and lava damage are cancelled, and so is the ignition.
            harness.run("hurt Steve FIRE 4", "hurt Steve LAVA 4", "ignite Steve 100");
            assertEquals(List.of("[Steve] damage cancelled", "[Steve] damage cancelled", "[Steve] combust cancelled"),
                    harness.lines("[Steve] "));
            // In lava with forward and jump held, block break speed is 5 and Steve swims up and
            // ahead; leaving the lava resets the speed to 1 and ends the swimming.
            harness.run("block 0 64 0 LAVA", "input Steve forward jump", "wait 1");
            assertEquals(5, steve.getAttribute(Attribute.BLOCK_BREAK_SPEED).getValue(), 1e-9, "mining x5 in lava");
            assertTrue(steve.getVelocity().getY() > 0 && steve.getVelocity().getZ() > 0.1 && steve.isSwimming(), "swims up and ahead");
            harness.run("tp Steve 0.5 64 0.5", "block 0 64 0 AIR", "wait 1");
            assertEquals(1, steve.getAttribute(Attribute.BLOCK_BREAK_SPEED).getValue(), 1e-9);
            assertFalse(steve.isSwimming());
            // An armed fireslam stays armed through a hit without the relic in the off hand.
            harness.run("input Steve", "wait 20", "spawn zombie Z 0.5 64 2.5", "right Steve", "swap Steve", "attack Steve Z 2",
                    "swap Steve", "attack Steve Z 2");
            assertEquals(List.of("[Z] took 2.00 damage, health 18.00", "[Z] took 2.00 damage, health 10.00"), harness.lines("[Z] took"));
            // A downward burst below tier III lands without a slam.
            harness.run("wait 20", "tp Z 0.5 64 3.5", "look Steve 0 90", "sneak Steve on", "right Steve", "wait 3");
            assertEquals(10, harness.living("Z").getHealth());
        }
    }
}
