/*
 * Checks combat tagging and combat item limits through the scripted harness, with config overrides
 * passed as YAML lines. Damage between players who are not allies tags both; the tag shows on the
 * action bar and blocks pearls, gliding and listed commands until it runs out or the player dies.
 * The other tests limit mace cooldown, density, breach and wind burst enchants, netherite armour
 * and golden apples carried.
 */
package left.relicsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CombatTest {

    @TempDir
    Path folder;

    /** J30: PvP tags both (not allies), the HUD shows it, pearls, gliding and commands are refused, death clears it. */
    @Test
    void pvpTagRestrictsPlayersUntilDeath() throws Exception {
        try (ServerHarness harness = new ServerHarness(folder, "combat:", "  restrictions:", "    blocked-commands: [spawn]")) {
            harness.run("join Steve", "join Alex", "join Bob", "Steve /ally Alex", "Alex /ally Steve", "attack Steve Alex 2",
                    "give Alex ENDER_PEARL 2 hand", "pearl Alex 10 64 10", "wait 10");
            assertTrue(harness.saw("[Alex] pearl landed at 10.00 64.00 10.00"));
            assertFalse(harness.saw("actionbar: Combat"));
            harness.run("attack Steve Bob 2", "wait 10", "give Bob ENDER_PEARL 2 hand", "pearl Bob 5 64 5", "right Bob",
                    "glide Bob", "Bob /spawn");
            assertTrue(harness.saw("[Steve] actionbar: Combat 15s"));
            assertTrue(harness.saw("[Bob] actionbar: Combat 15s"));
            assertTrue(harness.saw("[Bob] pearl cancelled"));
            assertTrue(harness.saw("[Bob] interact cancelled (HAND)"));
            assertEquals(2, harness.server.player("Bob").getInventory().getItemInMainHand().getAmount());
            assertTrue(harness.saw("[Bob] glide cancelled"));
            assertTrue(harness.saw("[Bob] command cancelled: /spawn"));
            // 40 damage kills Bob and clears the tag, so /spawn reaches the server, which knows no
            // such command, and gliding works.
            harness.run("hurt Bob CUSTOM 40", "Bob /spawn", "glide Bob");
            assertTrue(harness.saw("[Bob] chat: Unknown or incomplete command: spawn"));
            assertTrue(harness.saw("[Bob] gliding"));
        }
    }

    @Test
    void tagFollowsDurationProjectilesAndAllyOption() throws Exception {
        try (ServerHarness harness = new ServerHarness(folder, "combat:", "  ignore-allies: false",
                "  tag-duration-seconds: 0.5")) {
            harness.run("join Steve", "join Bob", "Steve /ally Bob", "Bob /ally Steve",
                    "give Steve ENDER_PEARL 1 hand", "pearl Steve 0 64 20", "wait 15", "glide Steve");
            // Your own pearl's damage tags no one.
            assertTrue(harness.saw("[Steve] pearl landed at 0.00 64.00 20.00, health 15.00"));
            // Steve's own pearl cost him 5 health, 20 to 15, yet he can still glide.
            assertTrue(harness.saw("[Steve] gliding"));
            // An ally's arrow tags when ignore-allies is off, and stops a glide.
            harness.run("give Bob ENDER_PEARL 1 hand", "pearl Bob 0 64 20", "shoot Steve Bob 2", "wait 15", "glide Steve");
            // Bob's arrow tags Steve mid-glide and stops it; Bob's pearl lands after the tag, so
            // its teleport is cancelled.
            assertFalse(harness.server.player("Steve").isGliding());
            assertTrue(harness.saw("[Bob] pearl teleport cancelled"));
            assertTrue(harness.saw("[Steve] glide cancelled"));
            // 600 ms outlasts the 0.5 s tag.
            Thread.sleep(600);
            harness.run("glide Bob");
            assertTrue(harness.saw("[Bob] gliding"));
        }
    }

    @Test
    void blockedCommandsMatchTheWholeFirstWordIgnoringCaseAndSlash() throws Exception {
        try (ServerHarness harness = new ServerHarness(folder, "combat:", "  restrictions:",
                "    blocked-commands: ['/Home', spawn]")) {
            // Only the first word is matched, without its slash and ignoring case: "/HOME now" and
            // "/Spawn" are blocked, "/spawner" is not, and /ally is not listed.
            harness.run("join Steve", "join Bob", "attack Steve Bob 1", "Bob /HOME now", "Bob /Spawn", "Bob /spawner",
                    "Bob /ally");
            assertTrue(harness.saw("[Bob] command cancelled: /HOME now"));
            assertTrue(harness.saw("[Bob] command cancelled: /Spawn"));
            assertTrue(harness.saw("[Bob] chat: Unknown or incomplete command: spawner"));
            assertTrue(harness.saw("[Bob] chat: Allies: none"));
        }
    }

    /** J31: mace cooldown, clamped offers, anvil results and inventories, no netherite armour, apple cap. */
    @Test
    void combatRulesLimitMaceEnchantsNetheriteAndApples() throws Exception {
        try (ServerHarness harness = new ServerHarness(folder)) {
            // With defaults the swing starts a mace cooldown, so the second attack is cancelled;
            // density is clamped to 3 while breach and wind burst are taken away, on the held mace
            // and in table and anvil results.
            harness.run("join Steve", "join Alex", "give Steve MACE 1 hand", "enchant Steve DENSITY 5",
                    "enchant Steve BREACH 2", "attack Steve Alex 3", "attack Steve Alex 3",
                    "give Steve DIAMOND_SWORD 1 slot 1", "hold Steve 1", "enchanttable Steve sharpness:3 density:5 wind_burst:1",
                    "give Steve BOOK 1 slot 2", "hold Steve 2", "enchant Steve density 4", "enchant Steve wind_burst 2",
                    "anvil Steve", "smith Steve NETHERITE_CHESTPLATE", "smith Steve NETHERITE_SWORD",
                    "craft Steve NETHERITE_BOOTS", "give Steve GOLDEN_APPLE 10", "pickup Steve GOLDEN_APPLE 8",
                    "give Steve GOLDEN_APPLE 5 slot 20", "wait 21", "inv Steve", "entities");
            assertTrue(harness.saw("[Alex] took 3.00 damage"));
            assertTrue(harness.saw("[Steve] attack cancelled"));
            // More than 70 ticks, or 3.5 s, remain.
            assertTrue(harness.server.player("Steve").getCooldown(Material.MACE) > 70);
            assertTrue(harness.saw("[Steve] slot 0: MACE x1 enchants=density:3"));
            assertTrue(harness.saw("[Steve] enchanted: DIAMOND_SWORD x1 enchants=sharpness:3,density:3"));
            assertTrue(harness.saw("[Steve] anvil result: BOOK x1 enchants=density:3"));
            assertTrue(harness.saw("[Steve] smithing result: empty"));
            assertTrue(harness.saw("[Steve] smithing result: NETHERITE_SWORD x1"));
            assertTrue(harness.saw("[Steve] crafting result: empty"));
            // The slot held 10 apples; the pickup of 8 adds 6 to reach the cap of 16, and 2 stay
            // on the ground.
            assertTrue(harness.saw("[Steve] pickup cancelled, on the ground: GOLDEN_APPLE x2"));
            assertTrue(harness.saw("[Steve] slot 3: GOLDEN_APPLE x16"));
            assertFalse(harness.saw("[Steve] slot 20:"));
            // After 21 ticks the 5 apples past the cap in slot 20 are gone from it and lie on the
            // ground as an item entity.
            assertTrue(harness.saw("entity: ITEM", "GOLDEN_APPLE x5"));
        }
    }

    @Test
    void configuredLimitsClampRemoveOrFreeEnchantsAndCountApples() throws Exception {
        // -1 lifts the density limit, breach is clamped to 2 even when level 5 is applied later,
        // wind burst is still removed, and enchanted apples count toward the cap.
        try (ServerHarness harness = new ServerHarness(folder, "combat:", "  mace-cooldown-seconds: 0.1",
                "  max-density-level: -1", "  max-breach-level: 2", "  count-enchanted-golden-apples: true",
                "  netherite-armor-craftable: true")) {
            harness.run("join Steve", "join Alex", "give Steve MACE 1 hand", "enchanttable Steve density:7 breach:4 wind_burst:2",
                    "enchant Steve breach 5", "enchant Steve wind_burst 1", "attack Steve Alex 1");
            assertTrue(harness.saw("[Steve] enchanted: MACE x1 enchants=density:7,breach:2"));
            // 150 ms outlasts the 0.1 s mace cooldown, so both attacks land.
            Thread.sleep(150);
            harness.run("attack Steve Alex 1", "smith Steve NETHERITE_HELMET", "give Steve GOLDEN_APPLE 10 slot 5",
                    "give Steve ENCHANTED_GOLDEN_APPLE 10 slot 6", "wait 21", "inv Steve", "pickup Steve GOLDEN_APPLE 1");
            assertEquals(2, harness.lines("[Alex] took 1.00 damage").size());
            assertTrue(harness.saw("[Steve] slot 0: MACE x1 enchants=density:7,breach:2"));
            assertTrue(harness.saw("[Steve] smithing result: NETHERITE_HELMET x1"));
            assertTrue(harness.saw("[Steve] slot 5: GOLDEN_APPLE x10"));
            // 10 golden apples fill 10 of the 16, so only 6 enchanted ones stay and the further
            // pickup is refused.
            assertTrue(harness.saw("[Steve] slot 6: ENCHANTED_GOLDEN_APPLE x6"));
            assertTrue(harness.saw("[Steve] pickup cancelled, on the ground: GOLDEN_APPLE x1"));
        }
    }
}
