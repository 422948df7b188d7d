package left.relicsmp;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import standin.Console;
import standin.StandinServer;

/**
 * RelicSMP enabled in the stand-in server from target/classes, as the server loads the jar,
 * driven by console lines. Every printed line and log line lands in output.
 */
final class ServerHarness implements AutoCloseable {

    final List<String> output = new ArrayList<>();
    final StandinServer server;
    final RelicSMP plugin;
    final int packPort;
    private final Console console;
    private final Handler logCapture = new Handler() {
        @Override
        public void publish(LogRecord record) {
            output.add("[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    /** Starts in folder; configLines (YAML) go into plugins/RelicSMP/config.yml with a free pack port. */
    ServerHarness(Path folder, String... configLines) throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            packPort = socket.getLocalPort();
        }
        Path config = folder.resolve("plugins/RelicSMP/config.yml");
        if (!Files.exists(config)) {
            Files.createDirectories(config.getParent());
            Files.writeString(config, String.join("\n", configLines) + "\nresource-pack:\n  port: " + packPort + "\n");
        }
        Logger.getLogger("RelicSMP").addHandler(logCapture);
        server = new StandinServer(folder.toFile(), output::add);
        plugin = (RelicSMP) server.load(new File("target/classes"));
        console = new Console(server);
    }

    /** Runs console lines; "wait N" advances N ticks. */
    ServerHarness run(String... lines) {
        for (String line : lines) {
            if (line.startsWith("wait ")) {
                server.ticks(Integer.parseInt(line.substring(5).trim()));
            } else {
                console.run(line);
            }
        }
        return this;
    }

    /** The output lines containing every fragment. */
    List<String> lines(String... fragments) {
        return output.stream().filter(line -> List.of(fragments).stream().allMatch(line::contains)).toList();
    }

    boolean saw(String... fragments) {
        return !lines(fragments).isEmpty();
    }

    @Override
    public void close() throws IOException {
        if (!console.isStopped()) {
            console.run("stop");
        }
        Logger.getLogger("RelicSMP").removeHandler(logCapture);
    }
}
