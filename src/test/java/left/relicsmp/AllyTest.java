/*
 * Checks the /ally command through the scripted server harness: a request answered by a request
 * back forms an alliance, the list survives a restart through allies.yml, and /ally between
 * existing allies ends it on both sides. Misuse, offline targets and requests older than the
 * configured timeout form nothing.
 */
package left.relicsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AllyTest {

    @TempDir
    Path folder;

    /** J29: request, accept, list, then after a restart the alliance is still there and can be ended. */
    @Test
    void allianceIsMadeListedKeptAcrossRestartAndEnded() throws Exception {
        try (ServerHarness harness = new ServerHarness(folder)) {
            // Each alliance forms when the target sends /ally back, so the first player ends with
            // two allies; the file is read only after this first harness closes.
            harness.run("join Steve", "join Alex", "join Bob", "Steve /ally Alex", "Alex /ally Steve",
                    "Bob /ally Steve", "Steve /ally Bob", "Steve /ally", "stop");
            assertTrue(harness.saw("[Alex] chat: Steve wants to be your ally. Type /ally Steve to accept."));
            assertTrue(harness.saw("[Steve] chat: You are now allied with Alex."));
            assertTrue(harness.saw("[Alex] chat: You are now allied with Steve."));
            assertTrue(harness.saw("[Steve] chat: Allies: Alex, Bob"));
        }
        String stored = Files.readString(folder.resolve("plugins/RelicSMP/allies.yml"));
        assertTrue(stored.startsWith("players:"), stored);
        try (ServerHarness harness = new ServerHarness(folder)) {
            // Alex and Bob are offline: their names still resolve.
            harness.run("join Steve", "Steve /ally", "join Alex", "Alex /ally Steve", "Steve /ally", "Alex /ally");
            assertTrue(harness.saw("[Steve] chat: Allies: Alex, Bob"));
            // A second /ally aimed at a current ally ends the alliance for both players.
            assertTrue(harness.saw("[Steve] chat: You are no longer allied with Alex."));
            assertTrue(harness.saw("[Alex] chat: You are no longer allied with Steve."));
            assertTrue(harness.saw("[Steve] chat: Allies: Bob"));
            assertTrue(harness.saw("[Alex] chat: Allies: none"));
        }
    }

    @Test
    void mistakesAndExpiredRequestsMakeNoAlliance() throws Exception {
        try (ServerHarness harness = new ServerHarness(folder, "allies:", "  request-timeout-seconds: 0.5")) {
            // Self, an unknown name and a player who quit each fail; the console is refused, two
            // names get the usage line, and lowercase "alex" still reaches Alex as a request.
            harness.run("join Steve", "join Alex", "join Bob", "quit Bob", "Steve /ally Steve", "Steve /ally Nobody",
                    "Steve /ally Bob", "/ally Steve", "Steve /ally Alex Bob", "Steve /ally alex");
            assertTrue(harness.saw("[Steve] chat: You cannot ally with yourself."));
            assertEquals(2, harness.lines("[Steve] chat: That player is not online.").size());
            assertTrue(harness.saw("[CONSOLE] Only players can use this command."));
            assertTrue(harness.saw("[Steve] chat: Usage: /ally [player]"));
            assertTrue(harness.saw("[Alex] chat: Steve wants to be your ally."));
            // 600 ms outlasts the 0.5 s request timeout.
            Thread.sleep(600);
            // The expired request is used up: Alex's answer becomes a request of his own.
            harness.run("Alex /ally Steve", "Steve /ally");
            assertTrue(harness.saw("[Alex] chat: Ally request sent to Steve."));
            assertTrue(harness.saw("[Steve] chat: Allies: none"));
            assertFalse(harness.saw("now allied"));
            // A fresh request is accepted in time.
            harness.run("Steve /ally Alex");
            assertTrue(harness.saw("[Steve] chat: You are now allied with Alex."));
        }
    }
}
