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
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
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

    /**
     * Steve (op) with a relic of that tier in the off hand (raised with the upgraders) and a sword in the main hand;
     * Alex joins first at alex ("x y z") unless null. The effects and output of the set-up are dropped.
     */
    static ServerHarness withRelic(Path folder, String relic, int tier, String alex, String... config) throws Exception {
        ServerHarness harness = new ServerHarness(folder, config);
        harness.run("join Steve op");
        if (alex != null) {
            harness.run("join Alex", "tp Alex " + alex);
        }
        harness.relic("Steve", relic, tier);
        harness.run("fx");
        harness.output.clear();
        return harness;
    }

    /** Gives the (op) player that relic, raised to that tier with the upgraders, and a sword in the main hand. */
    void relic(String player, String relic, int tier) {
        run(player + " /relicsmp forceroll " + relic, "wait 140", "give " + player + " DIAMOND_SWORD 1 hand");
        for (String upgrader : List.of("alpha", "beta").subList(0, tier - 1)) {
            run(player + " /relicsmp give " + upgrader, "hold " + player + " 1", "right " + player, "hold " + player + " 0");
        }
    }

    long count(EntityType type) {
        return server.world().getEntities().stream().filter(entity -> entity.getType() == type).count();
    }

    LivingEntity living(String name) {
        return (LivingEntity) server.world().entityNamed(name);
    }

    /** Ticks left on Steve's cooldown of that ability. */
    long cooldown(String abilityId) {
        return plugin.getAbilityManager().cooldownManager().remainingTicks(server.player("Steve"), abilityId);
    }

    boolean ready(String abilityId) {
        return plugin.getAbilityManager().cooldownManager().isReady(server.player("Steve"), abilityId);
    }

    /** The player's last action bar line. */
    String lastBar(String player) {
        List<String> bars = lines("[" + player + "] actionbar: ");
        return bars.get(bars.size() - 1);
    }

    @Override
    public void close() throws IOException {
        if (!console.isStopped()) {
            console.run("stop");
        }
        Logger.getLogger("RelicSMP").removeHandler(logCapture);
    }
}
