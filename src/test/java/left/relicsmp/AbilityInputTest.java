/*
 * Drives a pink relic through the scripted server harness and checks how clicks, sneaking and the
 * swap key map onto its four abilities, what the action-bar HUD shows, and when an input is
 * swallowed or left to vanilla. Each test starts the relic at a given tier, runs input commands,
 * then asserts on recorded output lines and on per-ability cooldowns. A cooldown above zero is the
 * sign that an ability was cast.
 */
package left.relicsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J17 inputs, J27 HUD and J28 cast visuals, with the rules they rest on. */
class AbilityInputTest {

    /**
     * Ability ids in slot order: index 0 is the plain right click, 1 sneak plus right, 2 sneak
     * plus left and 3 the swap key, matching the HUD labels [R], [S+R], [S+L] and [F].
     */
    private static final List<String> PINK = List.of("photon_lance", "comet_rush", "nova_burst", "solar_ascension");

    @TempDir
    Path folder;

    private static long[] cooldowns(ServerHarness harness) {
        // Keeps PINK's order, so callers index the result by slot.
        return PINK.stream().mapToLong(harness::cooldown).toArray();
    }

    @Test
    void clickSneakClicksAndSwapFireTheFourAbilities() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "pink", 3, null)) {
            // These four inputs cast slots 1 to 4 once each; the three clicks give three cancelled
            // hand interactions and the swap is cancelled, which is why the sword stays in the
            // main hand.
            harness.run("right Steve", "sneak Steve on", "right Steve", "left Steve", "sneak Steve off", "swap Steve");
            assertEquals(3, harness.lines("[Steve] interact cancelled (HAND)").size());
            assertTrue(harness.saw("[Steve] swap cancelled"));
            for (long remaining : cooldowns(harness)) {
                assertTrue(remaining > 0, harness.output.toString());
            }
            Player steve = harness.server.player("Steve");
            assertEquals(Material.DIAMOND_SWORD, steve.getInventory().getItemInMainHand().getType());
            assertTrue(steve.isFlying());
        }
    }

    @Test
    void hudListsUnlockedAbilitiesInSlotOrderWithCooldownCombatTagAndKeybindLabels() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "pink", 3, null)) {
            harness.run("wait 10");
            assertTrue(harness.lastBar("Steve").contains("actionbar: [R] Photon Lance Ready | [S+R] Comet Rush Ready"
                    + " | [S+L] Nova Burst Ready | [F] Solar Ascension Ready"), harness.lastBar("Steve"));
            harness.run("join Alex", "right Steve", "attack Steve Alex", "wait 10");
            // Ten ticks after the cast and the hit, the photon lance cooldown and the combat tag
            // have each dropped by about half a second, so the pattern accepts either rounding: 11
            // or 12 s, 14 or 15 s.
            assertTrue(harness.lastBar("Steve").matches(".*\\[R] Photon Lance 1[12]s \\|.*Combat 1[45]s"), harness.lastBar("Steve"));
            harness.run("Steve /relicsmp controls keybinds", "wait 10");
            assertTrue(harness.lastBar("Steve").contains("[A1] Photon Lance") && harness.lastBar("Steve").contains("[A4] Solar Ascension"));
        }
    }

    @Test
    void aCastPlaysItsParticlesAndAccentSound() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "pink", 1, null)) {
            harness.run("right Steve", "wait 10", "fx");
            String fx = harness.lines("fx: ").get(0);
            assertTrue(fx.contains("particle DUST") && fx.contains("sound block.respawn_anchor.charge x1"), fx);
        }
    }

    @Test
    void aLockedTierOrRunningCooldownSwallowsTheInputWithoutCasting() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "pink", 1, null)) {
            harness.run("sneak Steve on", "right Steve", "left Steve", "sneak Steve off", "swap Steve", "fx");
            assertEquals(2, harness.lines("[Steve] interact cancelled (HAND)").size());
            assertTrue(harness.saw("[Steve] swap cancelled") && harness.saw("fx: none"));
            assertEquals(List.of(0L, 0L, 0L), List.of(cooldowns(harness)[1], cooldowns(harness)[2], cooldowns(harness)[3]));
            assertEquals(Material.NETHER_STAR, harness.server.player("Steve").getInventory().getItemInOffHand().getType());
            harness.run("wait 10");
            assertTrue(harness.lastBar("Steve").contains("[R] Photon Lance Ready |") && !harness.lastBar("Steve").contains("[S+"),
                    harness.lastBar("Steve"));

            harness.output.clear();
            // The first right click casts; the second falls on the running cooldown, so it is
            // cancelled yet plays no effect.
            harness.run("right Steve", "fx", "right Steve", "fx");
            assertEquals(2, harness.lines("[Steve] interact cancelled (HAND)").size());
            assertTrue(harness.lines("fx: ").get(0).contains("block.beacon.power_select"));
            assertEquals("fx: none", harness.lines("fx: ").get(1));
        }
    }

    @Test
    void withoutWeaponWithUtilityItemOnABlockOrInKeybindModeVanillaKeepsTheInput() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "pink", 3, null)) {
            // A stone pickaxe is no weapon ("_AXE" does not match "_PICKAXE" in WeaponSupport),
            // the changer is a utility item, a click on a block is left alone and keybind mode
            // turns click casting off; nothing is cancelled and no cooldown starts.
            harness.run("give Steve STONE_PICKAXE 1 hand", "right Steve", "sneak Steve on", "left Steve", "sneak Steve off",
                    "swap Steve", "swap Steve",
                    "Steve /relicsmp give changer", "hold Steve 1", "sneak Steve on", "left Steve", "sneak Steve off",
                    "swap Steve", "swap Steve", "hold Steve 0",
                    "give Steve DIAMOND_SWORD 1 hand", "right Steve block",
                    "Steve /relicsmp controls keybinds", "right Steve", "sneak Steve on", "left Steve", "sneak Steve off",
                    "swap Steve", "swap Steve");
            assertFalse(harness.saw("cancelled"), harness.output.toString());
            assertEquals(List.of(0L, 0L, 0L, 0L), java.util.Arrays.stream(cooldowns(harness)).boxed().toList());
            harness.run("Steve /relicsmp controls vanilla", "right Steve");
            assertTrue(harness.saw("[Steve] interact cancelled (HAND)") && cooldowns(harness)[0] > 0);
        }
    }

    @Test
    void abilityCommandTakesSlotAliasesAndIdsOfTheEquippedRelicOnly() throws Exception {
        try (ServerHarness harness = ServerHarness.withRelic(folder, "pink", 3, null)) {
            // "a2" is a slot alias and "3" a slot number, so slots 2 and 3 cast; "dash" matches
            // none of the four ids and casts nothing.
            harness.run("Steve /relicsmp ability a2", "Steve /relicsmp ability 3", "Steve /relicsmp ability dash");
            long[] remaining = cooldowns(harness);
            assertTrue(remaining[0] == 0 && remaining[1] > 0 && remaining[2] > 0 && remaining[3] == 0);
            // A mixed-case name with an underscore still resolves to solar_ascension.
            harness.run("Steve /relicsmp ability Solar_Ascension");
            assertTrue(cooldowns(harness)[3] > 0);
        }
    }
}
