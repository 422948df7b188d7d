/*
 * Starts the harness and checks the enable message, the relicsmp executor, the ally tab completer
 * and the written default config; it then stops the server and checks the disable message.
 */
package left.relicsmp;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LifecycleTest {

    @TempDir
    Path folder;

    @Test
    void enablesWithCommandsAndConfigAndDisablesCleanly() throws Exception {
        try (ServerHarness harness = new ServerHarness(folder)) {
            assertTrue(harness.saw("RelicSMP core systems enabled."));
            assertNotNull(harness.plugin.getCommand("relicsmp").getExecutor());
            assertNotNull(harness.plugin.getCommand("ally").getTabCompleter());
            // The default config is written under plugins/RelicSMP inside the harness folder.
            String config = Files.readString(folder.resolve("plugins/RelicSMP/config.yml"));
            assertTrue(config.contains("intro:") && config.contains("blocked-items"), config);
            harness.run("stop");
            assertTrue(harness.saw("RelicSMP disabled."));
            // The pack server has let its port go.
            new ServerSocket(harness.packPort).close();
        }
    }
}
