/*
 * Exercises the blue relic through the scripted harness: the water whip pull, the riptide surge
 * ride, the prison, the maelstrom storm, the living-current heal in water and the attribute boosts
 * that hold only while the relic is equipped. Health, velocity and attribute values are compared
 * exactly within a tiny tolerance. The last test gives two players storms so that one storm kills
 * the other's owner.
 */
package left.relicsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J24 Blue (ability/blue/BlueModule) and the rules it rests on. */
class BlueModuleTest {

    @TempDir
    Path folder;

    private static double value(Player player, Attribute attribute) {
        // The current value after modifiers, so relic bonuses show up here.
        return player.getAttribute(attribute).getValue();
    }

    @Test
    void waterWhipPullsAndWaterborneFollowsTheRelic() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "blue", 1, null)) {
            Player steve = harness.server.player("Steve");
            harness.run("right Steve", "sneak Steve on", "right Steve", "sneak Steve off");
            // With no target in reach the whip does not cast, and sneak plus right is locked at
            // tier I, so both cooldowns stay zero and the caster does not move.
            assertEquals(0, harness.cooldown("water_whip"), "no target in range: no cast");
            assertEquals(0, harness.cooldown("riptide_surge"), "riptide surge is locked at tier I");
            assertTrue(steve.getVelocity().isZero());
            harness.run("spawn zombie Z 0.5 64 5.5", "right Steve");
            LivingEntity zombie = harness.living("Z");
            // 5 whip damage takes the zombie at z 5.5 from 20 to 15, and the pull points along
            // negative z toward the caster.
            assertEquals(15, zombie.getHealth(), 1e-9);
            assertEquals(-1.0, zombie.getVelocity().getZ(), 1e-9, "pulled toward Steve");
            assertEquals(0.25, zombie.getVelocity().getY(), 1e-9, "lifted at least 0.25");
            assertTrue(harness.cooldown("water_whip") > 0);
            assertEquals(0.6, value(steve, Attribute.WATER_MOVEMENT_EFFICIENCY), 1e-9);
            assertEquals(1.0, value(steve, Attribute.SUBMERGED_MINING_SPEED), 1e-9, "five times the base 0.2");
            harness.run("hurt Steve FALL 5", "block 0 64 0 WATER", "wait 2");
            assertTrue(steve.hasPotionEffect(PotionEffectType.WATER_BREATHING));
            assertEquals(15, steve.getHealth(), 1e-9, "living current waits for tier II");
            // A stone in the off hand takes the relic's place, and within a tick both attributes
            // fall back to 0 and 0.2.
            harness.run("give Steve STONE 1 offhand", "wait 1");
            assertEquals(0, value(steve, Attribute.WATER_MOVEMENT_EFFICIENCY), 1e-9);
            assertEquals(0.2, value(steve, Attribute.SUBMERGED_MINING_SPEED), 1e-9);
        }
    }

    @Test
    void surgeHitsOncePrisonHoldsMaelstromHitsAllAndCurrentHealsByInterval() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "blue", 3, null)) {
            Player steve = harness.server.player("Steve");
            harness.run("hurt Steve FALL 5", "block 0 64 0 WATER", "wait 1");
            // Fall damage 5 leaves 15; the first tick in water heals 1 at once, and 20 ticks later
            // the 80-tick interval has not yet run.
            assertEquals(16, steve.getHealth(), 1e-9, "the first heal is at once");
            harness.run("wait 20");
            assertEquals(16, steve.getHealth(), 1e-9, "then once every 4 s");
            // The zombie is shifted one block east after the prison forms, so the prison has a
            // reason to pull it back west.
            harness.run("block 0 64 0 AIR", "spawn zombie Y 0.5 64 8.5", "sneak Steve on", "left Steve", "sneak Steve off",
                    "tp Y 1.5 64 8.5", "wait 1");
            LivingEntity prisoner = harness.living("Y");
            // One 2-damage tick leaves 18; amplifier 6 is Slowness VII.
            assertEquals(18, prisoner.getHealth(), 1e-9);
            assertEquals(6, prisoner.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
            assertTrue(prisoner.getVelocity().getX() < 0, "drawn back to the prison's centre");
            harness.run("wait 5");
            assertEquals(18, prisoner.getHealth(), 1e-9, "2 damage a second");

            // Looking down, the storm sits about 3 blocks ahead; both zombies take the first hit.
            harness.run("look Steve 0 30", "spawn zombie X 3.5 64 6.5", "spawn zombie W -2.5 64 4.5", "swap Steve", "wait 1");
            for (String name : List.of("X", "W")) {
                assertEquals(18, harness.living(name).getHealth(), 1e-9, name);
            }
            // X at x 3.5 is drawn west and W at x -2.5 east, toward a centre between them.
            assertTrue(harness.living("X").getVelocity().getX() < 0 && harness.living("W").getVelocity().getX() > 0, "pulled in");
            assertEquals(16, steve.getHealth(), 1e-9, "the owner is spared");

            harness.run("look Steve 180 0", "spawn zombie Z 0.5 64 -5.5", "sneak Steve on", "right Steve", "sneak Steve off");
            // Yaw 180 faces negative z; the surge launches at 1.05 blocks a tick.
            assertEquals(-1.05, steve.getVelocity().getZ(), 1e-9);
            harness.run("wait 10");
            assertTrue(steve.getLocation().getZ() < -8, "Steve rode past Z");
            // 20 - 6 = 14: the ride passes through Z yet hits it only once.
            assertEquals(14, harness.living("Z").getHealth(), 1e-9, "hit once in the whole surge");
            assertTrue(harness.saw("Riptide Surge Active"));
        }
    }

    @Test
    void aStormKillingAnotherStormOwnerEndsTheirStormsOnly() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "blue", 3, null)) {
            harness.run("join Alex op");
            harness.relic("Alex", "blue", 3);
            // Alex is left on 1 health and both cast storms within reach of each other, so the
            // first storm hit kills him.
            harness.run("tp Alex 2.5 64 0.5", "look Alex 0 30", "look Steve 0 30",
                    "hurt Alex FALL 19", "swap Alex", "swap Steve", "wait 1");
            assertEquals(20, harness.server.player("Alex").getHealth(), 1e-9, "Alex died and respawned");
            // The survivor loses 2 to the first hit of the dead owner's storm, and none after it.
            assertEquals(18, harness.server.player("Steve").getHealth(), 1e-9);
            assertFalse(harness.saw("exception"));
            harness.run("wait 20");
            assertEquals(18, harness.server.player("Steve").getHealth(), 1e-9, "Alex's storm ended with him");
        }
    }
}
