package left.relicsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J20 Purple (ability/purple/PurpleModule) with its World Gate menu and sign, and the rules it rests on. */
class PurpleModuleTest {

    @TempDir
    Path folder;

    @Test
    void everyAbilityFromItsInputAndTheWorldGateMenu() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "purple", 1, null)) {
            Player steve = harness.server.player("Steve");
            // Pitch 90 aims straight down; with no free spot below, Steve stays at z 0.5 and the
            // rift step cooldown is not spent.
            harness.run("look Steve 0 90", "right Steve");
            assertEquals(0.5, steve.getLocation().getZ(), "no free spot below: no rift step");
            assertTrue(harness.ready("rift_step"));
            harness.run("look Steve 0 0", "right Steve");
            assertEquals(4.5, steve.getLocation().getZ(), 1e-9, "rift step 4 ahead");
            // The alpha and then beta upgrader, used from slot 1, raise the relic to tier III
            // before sneak-right starts dimensional drift with Alex at z 24.5 and Z at 2.5 64
            // 26.5.
            harness.run("Steve /relicsmp give alpha", "hold Steve 1", "right Steve", "hold Steve 0", "Steve /relicsmp give beta",
                    "hold Steve 1", "right Steve", "hold Steve 0", "join Alex", "tp Alex 0.5 64 24.5", "spawn zombie Z 2.5 64 26.5",
                    "sneak Steve on", "right Steve");
            Player alex = harness.server.player("Alex");
            assertTrue(steve.isFlying() && steve.hasPotionEffect(PotionEffectType.INVISIBILITY));
            assertFalse(alex.canSee(steve) || steve.canSee(alex), "dimensional drift hides both ways");
            harness.run("wait 60");
            assertFalse(steve.isFlying() || steve.getAllowFlight() || steve.hasPotionEffect(PotionEffectType.INVISIBILITY));
            assertTrue(alex.canSee(steve) && steve.canSee(alex));
            // The pull point lies 24 blocks ahead on Steve's line x 0.5, about z 28.5, so Z at x
            // 2.5 gets negative x velocity and Alex at z 24.5 positive z.
            harness.run("left Steve", "sneak Steve off");
            assertEquals(1.15, harness.living("Z").getVelocity().length(), 1e-9, "void pull toward the point 24 ahead");
            assertTrue(harness.living("Z").getVelocity().getX() < 0 && alex.getVelocity().getZ() > 0);
            // World Gate: the menu, a sign per axis, the gate from 1 s on.
            harness.run("tp Steve 0.5 64 0.5", "swap Steve", "click Steve 11", "sign Steve 40", "wait 1", "click Steve 15",
                    "sign Steve 30", "wait 1", "view Steve");
            assertTrue(harness.saw("[Steve] sign at 0 62 0"));
            assertTrue(harness.saw("slot 11: OAK_SIGN x1 name=\"X: 40\""));
            assertTrue(harness.saw("slot 15: OAK_SIGN x1 name=\"Z: 30\""));
            // After confirming, the top inventory falls back to the player's own 5-slot crafting
            // grid and the gate cooldown starts.
            harness.run("click Steve 22");
            assertEquals(5, steve.getOpenInventory().getTopInventory().getSize(), "the menu closed");
            assertFalse(harness.ready("world_gate"));
            harness.run("wait 4");
            assertEquals(0.5, steve.getLocation().getX(), "no teleport in the first second");
            Thread.sleep(1100);
            harness.run("wait 4");
            assertEquals(new Location(steve.getWorld(), 40.5, 64, 30.5), steve.getLocation(), "through the gate");
        }
    }

    @Test
    void worldGateMenuKeepsBadInputOut() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "purple", 3, null)) {
            Player steve = harness.server.player("Steve");
            // Stone at 5 64 5 is the blocked destination tried later; abc is no number, so Y keeps
            // Steve's current 64.
            harness.run("block 5 64 5 STONE", "swap Steve", "click Steve 13", "sign Steve abc", "wait 1", "view Steve");
            assertTrue(harness.saw("slot 13: OAK_SIGN x1 name=\"Y: 64\""), "abc leaves Y as it was");
            harness.run("click Steve 13", "sign Steve 500", "wait 1", "click Steve 22", "view Steve");
            assertTrue(harness.saw("slot 13: OAK_SIGN x1 name=\"Y: 500\""), "the menu stays open");
            assertTrue(harness.ready("world_gate"), "y 500 is out of the world: no gate");
            // X 5, Y 64, Z 5 points at the stone block, so the confirm is refused again.
            harness.run("click Steve 11", "sign Steve 5", "wait 1", "click Steve 13", "sign Steve 64", "wait 1", "click Steve 15",
                    "sign Steve 5", "wait 1", "click Steve 22");
            assertTrue(harness.ready("world_gate"), "stone at the destination: no gate");
            // A stick in the off hand replaces the relic, so the confirm closes the menu without a
            // gate.
            harness.run("give Steve STICK 1 offhand", "click Steve 22");
            assertTrue(harness.ready("world_gate"), "relic gone: no gate");
            assertEquals(5, steve.getOpenInventory().getTopInventory().getSize(), "and the menu closes");
        }
    }

    @Test
    void effectNeglectBlocksHarmfulEffectsAndVoidResonanceTakesOneHit() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "purple", 2, null)) {
            Player steve = harness.server.player("Steve");
            assertFalse(steve.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 100, 0)));
            assertTrue(steve.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 0)));
            assertEquals(List.of(PotionEffectType.SPEED), steve.getActivePotionEffects().stream().map(PotionEffect::getType).toList());
            // Z stands behind at z -1.5: its first 4 takes 20 to 16, after rift step the next is
            // halved to 2 (14), the one after is full again (10), and the drift cast later adds no
            // second halving, leaving 6.
            harness.run("spawn zombie Z 0.5 64 -1.5", "attack Z Steve 4", "right Steve", "attack Z Steve 4", "attack Z Steve 4",
                    "sneak Steve on", "right Steve", "sneak Steve off", "attack Z Steve 4");
            assertEquals(List.of("[Steve] took 4.00 damage, health 16.00", "[Steve] took 2.00 damage, health 14.00",
                    "[Steve] took 4.00 damage, health 10.00", "[Steve] took 4.00 damage, health 6.00"), harness.lines("[Steve] took"),
                    "halved once after rift step; drift within the 18 s cooldown opens none");
        }
    }
}
