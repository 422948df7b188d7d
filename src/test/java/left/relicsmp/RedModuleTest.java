package left.relicsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J21 Red (ability/red/RedModule) and the rules it rests on. */
class RedModuleTest {

    @TempDir
    Path folder;

    @Test
    void everyAbilityFromItsInputAndEveryPassiveInItsEvent() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "red", 3, "30 64 30")) {
            Player steve = harness.server.player("Steve");
            // Direct counter (hit from behind: no knockback, attacker stunned), retaliatory focus (x0.9).
            harness.run("spawn zombie B 0.5 64 -1.5", "attack B Steve 2");
            assertEquals(0, steve.getVelocity().length());
            assertEquals(10, harness.living("B").getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
            // B's second hit is cut by focus to 2 × 0.9 = 1.8, leaving 18 − 1.8 = 16.2; Steve's 2
            // on the stunned B lands as 3 and clears its effects.
            harness.run("attack B Steve 2", "attack Steve B 2");
            assertTrue(harness.saw("[Steve] took 1.80 damage, health 16.20"));
            assertTrue(harness.saw("[B] took 3.00 damage"), "counter hit x1.5");
            assertTrue(harness.living("B").getActivePotionEffects().isEmpty());
            // Pain mark on Z, then Z hits W for 10, so Steve's 2 on Z carries 0.3 × 10 = 3 more;
            // sneak-right gives blood rush for W, and sneak-left links Alex, whose 2 becomes 6 and
            // splashes 3 onto Y nearby.
            harness.run("tp Steve 0.5 64 0.5", "spawn zombie Z 0.5 64 3.5", "spawn zombie W 3.5 64 3.5", "right Steve",
                    "attack Z W 10", "attack Steve Z 2", "sneak Steve on", "right Steve", "sneak Steve off",
                    "attack Steve W 1", "attack Steve W 1", "tp Alex 0.5 64 6.5", "spawn zombie Y 1.5 64 7.5",
                    "sneak Steve on", "left Steve", "sneak Steve off", "attack Steve Alex 2", "wait 1");
            assertTrue(harness.saw("[Z] took 5.00 damage"), "pain mark stores 0.3 of Z's hit");
            assertTrue(harness.saw("[W] took 9.00 damage"), "blood rush +8");
            assertTrue(harness.saw("[Alex] took 6.00 damage"), "crimson rupture +4");
            assertEquals(17, harness.living("Y").getHealth(), 1e-9, "splash half the hit");
            // With last word on, Y's 30 would kill: it is cancelled, Steve is left at 2, and Y
            // drops from 17 to 13 with slowness amplifier 9.
            harness.run("swap Steve", "attack Y Steve 30");
            assertTrue(harness.saw("[Steve] damage cancelled"));
            assertEquals(2, steve.getHealth(), 1e-9, "last word leaves one heart");
            assertEquals(13, harness.living("Y").getHealth(), 1e-9, "4 reflected");
            assertEquals(9, harness.living("Y").getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
        }
    }

    @Test
    void painMarkStoresUpToItsCapForOneHitAndFocusKeepsToOneAttacker() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "red", 1, "30 64 30")) {
            harness.run("right Steve");
            assertEquals(0, harness.cooldown("pain_mark"), "no target in range");
            harness.run("spawn zombie Z 0.5 64 3.5", "spawn zombie W 3.5 64 3.5", "right Steve", "attack Z W 100",
                    "attack Steve Z 1", "attack Steve Z 0.5", "sneak Steve on", "right Steve", "sneak Steve off",
                    "attack Steve Z 0.25");
            assertEquals(List.of("[Z] took 19.00 damage, health 1.00", "[Z] took 0.50 damage, health 0.50",
                    "[Z] took 0.25 damage, health 0.25"), harness.lines("[Z] "));
            assertEquals(0, harness.cooldown("blood_rush"), "locked at tier I");
            // A and C stand in front, so no counter; A's and C's first hits land whole, and only
            // A's second is cut to 1.8.
            harness.run("spawn zombie A 0.5 64 2.5", "spawn zombie C 0.5 64 2.5",
                    "attack A Steve 2", "attack C Steve 2", "attack A Steve 2");
            assertEquals(List.of("[Steve] took 2.00 damage, health 18.00", "[Steve] took 2.00 damage, health 16.00",
                    "[Steve] took 1.80 damage, health 14.20"), harness.lines("[Steve] took"));
        }
    }

    @Test
    void bloodRushAndRuptureSpendTheirChargesAndSplashIsCappedAndSparesAllies() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "red", 3, "30 64 30")) {
            // No player is in front, so the sneak-left starts no rupture cooldown, while the
            // sneak-right still starts blood rush, as Z's next hits show.
            harness.run("sneak Steve on", "left Steve", "right Steve", "sneak Steve off");
            assertEquals(0, harness.cooldown("crimson_rupture"), "no player in front");
            // Blood rush holds two +8 charges: 1 becomes 9 twice, then the third hit is a plain 1.
            harness.run("spawn zombie Z 3.5 64 0.5", "attack Steve Z 1", "attack Steve Z 1", "attack Steve Z 1");
            assertEquals(List.of("[Z] took 9.00 damage, health 11.00", "[Z] took 9.00 damage, health 2.00",
                    "[Z] took 1.00 damage, health 1.00"), harness.lines("[Z] "));
            // Steve and Bob ally each other; the rupture links to Alex, so Y's direct 1 stays 1
            // while Alex's 1 becomes 5 and splashes 0.5 × 5 = 2.5 on Y but nothing on Bob.
            harness.run("join Bob", "Steve /ally Bob", "Bob /ally Steve", "tp Alex 0.5 64 5.5", "tp Bob 1.5 64 6.5",
                    "spawn zombie Y 1.5 64 4.5", "sneak Steve on", "left Steve", "sneak Steve off", "attack Steve Y 1",
                    "attack Steve Alex 1", "wait 1");
            assertEquals(20, harness.server.player("Bob").getHealth(), 1e-9, "allies take no splash");
            assertEquals(List.of("[Y] took 1.00 damage, health 19.00"), harness.lines("[Y] "), "only the linked target counts");
            assertEquals(16.5, harness.living("Y").getHealth(), 1e-9, "splash 0.5 x 5");
            // 20 absorption keeps Alex alive through 20 + 4 = 24; that hit's splash of 12 is
            // capped at 10, taking Y from 16.5 to 6.5, and the rupture adds 4 to three hits before
            // Alex's last 1 lands plain.
            harness.server.player("Alex").setAbsorptionAmount(20);
            harness.run("attack Steve Alex 20", "wait 1", "attack Steve Alex 1", "attack Steve Alex 1");
            assertEquals(6.5, harness.living("Y").getHealth(), 1e-9, "splash capped at 10");
            assertEquals(List.of("[Alex] took 5.00 damage", "[Alex] took 24.00 damage", "[Alex] took 5.00 damage",
                    "[Alex] took 1.00 damage"), harness.lines("[Alex] took").stream().map(line -> line.substring(0, line.indexOf(','))).toList());
        }
    }

    @Test
    void lastWordWaitsForALethalHitOnceAndTheCounterNeedsTheBackAndBreaksOnAnotherHit() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "red", 3, "30 64 30")) {
            Player steve = harness.server.player("Steve");
            // Last word is on; F in front hits for 4, then Alex shoots 30 twice from z 3.5: the
            // first lethal shot is cancelled, the second goes through and the log then shows
            // health 20.
            harness.run("swap Steve", "spawn zombie F 0.5 64 2.5", "attack F Steve 4", "tp Alex 0.5 64 3.5",
                    "shoot Alex Steve 30", "shoot Alex Steve 30");
            assertEquals(List.of("[Steve] took 4.00 damage, health 16.00", "[Steve] damage cancelled", "[Steve] took 30.00 damage, health 20.00"),
                    harness.lines("[Steve] ", " damage"), "the second lethal hit kills");
            assertFalse(harness.server.player("Alex").hasPotionEffect(PotionEffectType.SLOWNESS), "no reflection on ranged hits");
            assertTrue(harness.living("F").getActivePotionEffects().isEmpty(), "no counter from the front");
            // B's hit from behind stuns it, and F's hit on B clears the stun.
            harness.run("spawn zombie B 0.5 64 -1.5", "attack B Steve 1", "attack F B 1");
            assertTrue(harness.living("B").getActivePotionEffects().isEmpty(), "another hit breaks the stun");
            // Back at 0.5 64 0.5, B's next hit from behind finds the counter on cooldown: Steve is
            // pushed toward +z and B gets no effects.
            harness.run("tp Steve 0.5 64 0.5", "attack B Steve 1");
            assertTrue(steve.getVelocity().getZ() > 0 && harness.living("B").getActivePotionEffects().isEmpty(), "20 s cooldown");
        }
    }
}
