/*
 * Drives a ServerHarness with scripted join, chat, input and console lines to check the /relicsmp
 * subcommands forceroll, reroll, give, controls and ability, and tab completion for /relicsmp and
 * /ally. Each test opens a fresh harness on its own temporary folder and sends commands through
 * h.run. It then checks stored relic data, the off-hand item, cooldowns and the harness's captured
 * output lines. The helpers data, displays and offHand come from SelectionJobsTest, and
 * completions compares every tab line of one player with an expected list, in order.
 */
package left.relicsmp;

import static left.relicsmp.SelectionJobsTest.data;
import static left.relicsmp.SelectionJobsTest.displays;
import static left.relicsmp.SelectionJobsTest.offHand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import left.relicsmp.ability.CooldownManager;
import left.relicsmp.player.PlayerRelicData;
import left.relicsmp.relic.RelicType;
import left.relicsmp.relic.Tier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;

/** J06 forceroll, J07 reroll, J08 give, J11 controls, J12 ability, J13 tab completion. */
class CommandJobsTest {

    /**
     * JUnit gives each test a new empty directory, so the plugin folder and any saved player data
     * never carry over from one test to the next.
     */
    @TempDir
    Path folder;

    @Test
    void forcerollRollsTheNamedRelicAtTheCurrentTier() throws Exception {
        // Try-with-resources closes the harness after each test, even when an assertion inside
        // fails.
        try (ServerHarness h = new ServerHarness(folder)) {
            // Steve joins as op and Alex does not; the wait gives the roll time to finish before
            // its result is read.
            h.run("join Steve op", "join Alex", "Steve /relicsmp forceroll pink", "wait 130");
            // No upgrader has been used yet, so the forced roll is stored at Tier.ONE.
            assertEquals(new PlayerRelicData(RelicType.PINK, Tier.ONE), data(h, "Steve").orElseThrow());
            // The alpha upgrader in hotbar slot 0 first raises Steve to tier two, so the second
            // forceroll keeps that tier; the mixed-case Light_Green still matches the type.
            h.run("Steve /relicsmp give alpha", "hold Steve 0", "right Steve", "Steve /relicsmp forceroll Light_Green", "wait 130");
            assertEquals(new PlayerRelicData(RelicType.LIGHT_GREEN, Tier.TWO), data(h, "Steve").orElseThrow());
            // The off-hand relic item is rebuilt so that its name shows the new type and the kept
            // tier.
            assertTrue(offHand(h, "Steve").startsWith("NETHER_STAR x1 name=\"Light Green Relic (Tier 2)\""));
            // Unknown and dormant names, non-admins and the console roll nothing.
            h.output.clear();
            h.run("Steve /relicsmp forceroll nosuch", "Steve /relicsmp forceroll gold", "Alex /relicsmp forceroll red",
                    "/relicsmp forceroll red", "wait 1");
            // No roll display entities exist after a tick, so none of the four attempts started a
            // roll.
            assertEquals(0, displays(h));
            // These refusals send no reply at all, neither to a player's chat nor to the console;
            // the output is printed if the check fails.
            assertTrue(h.output.stream().noneMatch(line -> line.contains("chat:") || line.contains("[CONSOLE]")), h.output.toString());
        }
    }

    @Test
    void rerollFromPlayerAndConsoleAndItsMessages() throws Exception {
        try (ServerHarness h = new ServerHarness(folder)) {
            // Steve rolls red, raises it to tier two with an alpha upgrader, then rerolls himself
            // as an op.
            h.run("join Steve op", "join Alex", "Steve /relicsmp forceroll red", "wait 130", "Steve /relicsmp give alpha", "hold Steve 0",
                    "right Steve", "Steve /relicsmp reroll Steve", "wait 1");
            assertTrue(h.saw("[Steve] chat: Rerolling the relic of Steve."));
            // One tick after the reroll starts, displays(h) counts 9 roll display entities.
            assertEquals(9, displays(h));
            // The console reroll is sent only after the first roll has finished.
            h.run("wait 130", "/relicsmp reroll Steve", "wait 130");
            assertTrue(h.saw("[CONSOLE] Rerolling the relic of Steve."));
            // Neither reroll resets the tier: Steve ends at Tier.TWO, the tier the upgrader gave
            // him.
            assertEquals(Tier.TWO, data(h, "Steve").orElseThrow().tier());
            assertTrue(offHand(h, "Steve").contains("(Tier 2)"));
            // The rejected cases are an offline name, a missing argument, a non-op caller, and an
            // op targeting Alex, who never rolled a relic.
            h.run("/relicsmp reroll Nobody", "/relicsmp reroll", "Alex /relicsmp reroll Steve", "Steve /relicsmp reroll Alex");
            assertTrue(h.saw("[CONSOLE] That player is not online."));
            assertTrue(h.saw("[CONSOLE] Usage: /relicsmp reroll <player>"));
            assertTrue(h.saw("[Alex] chat: You do not have permission to do that."));
            assertFalse(h.saw("Rerolling the relic of Alex"));
        }
    }

    @Test
    void giveAddsUtilityItemsOnlyForAdminsWithRoom() throws Exception {
        try (ServerHarness h = new ServerHarness(folder)) {
            // Only Steve's give lines name real items; nosuch names none, Alex is not an op, and
            // the console line has no player to receive the item.
            h.run("join Steve op", "join Alex", "Steve /relicsmp give alpha", "Steve /relicsmp give upgrader_alpha", "Steve /relicsmp give beta",
                    "Steve /relicsmp give changer", "Steve /relicsmp give nosuch", "Alex /relicsmp give alpha", "/relicsmp give alpha");
            var inventory = h.server.player("Steve").getInventory();
            // alpha and upgrader_alpha name the same item, so both gives stack into slot 0 as two
            // shards.
            assertTrue(Console.describe(inventory.getItem(0)).startsWith("AMETHYST_SHARD x2 name=\"Alpha Upgrader\" model=relicsmp:upgrader_alpha"));
            assertTrue(Console.describe(inventory.getItem(1)).startsWith("NETHERITE_INGOT x1 name=\"Beta Upgrader\""));
            assertTrue(Console.describe(inventory.getItem(2)).startsWith("FIREWORK_STAR x1 name=\"Relic Changer\""));
            // Slot 3 stays empty, so the unknown name added nothing.
            assertEquals(null, inventory.getItem(3));
            // 2304 stones are 36 stacks of 64, which fills every storage slot and leaves Bob no
            // room for a changer.
            h.run("join Bob op", "give Bob stone 2304", "Bob /relicsmp give changer", "inv Alex", "inv Bob");
            // Alex has no inventory lines, which shows that his earlier give was refused.
            assertFalse(h.saw("[Alex] slot"));
            assertFalse(h.saw("[Bob] slot", "Relic Changer"));
        }
    }

    @Test
    void controlsSwitchBetweenKeybindsAndVanillaInputs() throws Exception {
        try (ServerHarness h = new ServerHarness(folder)) {
            // Steve reports the resource pack as loaded, rolls light green, holds a diamond sword,
            // and switches to keybind mode before he right-clicks.
            h.run("join Steve op", "wait 25", "pack Steve SUCCESSFULLY_LOADED", "Steve /relicsmp forceroll light_green", "wait 130",
                    "give Steve diamond_sword 1 hand", "Steve /relicsmp controls keybinds", "right Steve", "wait 10");
            CooldownManager cooldowns = h.plugin.getAbilityManager().cooldownManager();
            assertTrue(h.saw("[Steve] chat: Keybind mode enabled"));
            // In keybind mode a right click does not fire dash, so its cooldown is still ready.
            assertTrue(cooldowns.isReady(h.server.player("Steve"), "dash"));
            // The newest action bar line shows the [A1] key label.
            assertTrue(h.lines("[Steve] actionbar:").get(h.lines("[Steve] actionbar:").size() - 1).contains("[A1]"));
            h.run("Steve /relicsmp controls VANILLA", "right Steve");
            assertTrue(h.saw("[Steve] chat: Vanilla inputs enabled"));
            // After the switch to vanilla mode (the upper-case VANILLA is accepted), a right click
            // with the sword fires dash and starts its cooldown.
            assertFalse(cooldowns.isReady(h.server.player("Steve"), "dash"));
            h.run("Steve /relicsmp controls sideways", "Steve /relicsmp controls", "/relicsmp controls vanilla");
            // The unknown mode and the missing mode each print the usage line once, which makes
            // two; the console gets a players-only refusal instead.
            assertEquals(2, h.lines("[Steve] chat: Usage: /relicsmp controls <vanilla|keybinds>").size());
            assertTrue(h.saw("[CONSOLE] Only players can use this command."));
        }
    }

    @Test
    void abilityFiresOnlyUnlockedAbilitiesOfTheEquippedRelicWithAWeapon() throws Exception {
        try (ServerHarness h = new ServerHarness(folder)) {
            // Steve has no weapon in hand yet, so this dash does not fire.
            h.run("join Steve op", "Steve /relicsmp forceroll light_green", "wait 130", "Steve /relicsmp ability dash");
            CooldownManager cooldowns = h.plugin.getAbilityManager().cooldownManager();
            var steve = h.server.player("Steve");
            assertTrue(cooldowns.isReady(steve, "dash"));
            // With an axe in hand, none of these four names fires at tier one; the later check
            // shows that Steve has not moved and that overdrive's cooldown is still ready.
            h.run("give Steve iron_axe 1 hand", "Steve /relicsmp ability overdrive", "Steve /relicsmp ability 2",
                    "Steve /relicsmp ability fault_line", "Steve /relicsmp ability nosuch");
            assertTrue(cooldowns.isReady(steve, "overdrive"));
            assertEquals(0.0, steve.getVelocity().length());
            // Ability names match without regard to case, so DASH fires and starts the dash
            // cooldown.
            h.run("Steve /relicsmp ability DASH");
            assertFalse(cooldowns.isReady(steve, "dash"));
            // The alpha upgrader in slot 1 raises the relic to tier two, and the a2 name then
            // fires overdrive and starts its cooldown.
            h.run("Steve /relicsmp give alpha", "hold Steve 1", "right Steve", "hold Steve 0", "Steve /relicsmp ability a2");
            assertFalse(cooldowns.isReady(steve, "overdrive"));
        }
    }

    @Test
    void tabCompletesOptionsByPermissionAndState() throws Exception {
        try (ServerHarness h = new ServerHarness(folder)) {
            h.run("join Steve op", "join Alex", "join Bob", "tab Steve /relicsmp ", "tab Alex /relicsmp ", "tab Steve /relicsmp R",
                    "tab Steve /relicsmp reroll ", "tab Alex /relicsmp reroll ", "tab Steve /relicsmp forceroll p", "tab Steve /relicsmp give ",
                    "tab Steve /relicsmp controls ", "tab Steve /relicsmp ability ", "tab Steve /ally ", "tab Alex /ally b");
            // The expected lists follow the order of Steve's tab requests above; ability offers
            // nothing while Steve has no relic, and /ally lists the other two players.
            completions(h, "Steve", "ability, controls, forceroll, give, guide, reroll, restart, start", "reroll, restart", "Alex, Bob, Steve",
                    "pink, purple", "alpha, beta, changer", "keybinds, vanilla", "", "Alex, Bob");
            // Alex is not an op, so he sees five subcommands, no player names after reroll, and
            // Bob for /ally b.
            assertEquals(List.of("[Alex] tab: ability, controls, guide, restart, start", "[Alex] tab: ", "[Alex] tab: Bob"),
                    h.lines("[Alex] tab:"));
            h.output.clear();
            // Once light green is rolled, ability lists its unlocked names and forceroll lists
            // nine types, with no gold among them.
            h.run("Steve /relicsmp forceroll light_green", "wait 130", "tab Steve /relicsmp ability ", "tab Steve /relicsmp forceroll ");
            completions(h, "Steve", "a1, dash", "black, blue, light_green, orange, pink, purple, red, white, yellow");
        }
    }

    /**
     * Adds the player's tab tag in front of each expected string and compares the whole list, so
     * an extra or a missing tab line also fails.
     */
    private static void completions(ServerHarness h, String name, String... completions) {
        assertEquals(List.of(completions).stream().map(line -> "[" + name + "] tab: " + line).toList(), h.lines("[" + name + "] tab:"));
    }
}
