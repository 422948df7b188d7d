/*
 * Loads a zip bundled with the plugin, hashes it with SHA-1, can serve it over a small built-in
 * HTTP server, and offers it to each player a second after joining. start must run first: it reads
 * the resource-pack config, prepares the bytes and server, registers this listener, and offers the
 * pack to players already online; stop undoes all of this. Status events then record who loaded
 * the pack for hasIcons, and release any callback queued by runWhenSettled once the request ends
 * in a load, failure, decline or discard. Player state sits in concurrent sets and maps keyed by
 * player id.
 */
package left.relicsmp.hud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import left.relicsmp.RelicSMP;
import left.relicsmp.i18n.TranslationService;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;

public final class AbilityResourcePackService implements Listener {

    /**
     * Sent with every offer and matched in status events, so events for other packs are ignored.
     */
    private static final UUID PACK_ID = UUID.fromString("4ebf4c78-0e75-4a39-948b-d75a739f38b2");
    private static final String PACK_RESOURCE = "relicsmp-ability-pack.zip";
    private static final String PACK_PATH = "/" + PACK_RESOURCE;

    private final RelicSMP plugin;
    /**
     * Players whose client reported a successful load of this pack.
     */
    private final Set<UUID> loadedPlayers = ConcurrentHashMap.newKeySet();
    /**
     * Players with an offer scheduled or still unanswered; while a player is here, runWhenSettled
     * holds their callback.
     */
    private final Set<UUID> pendingPlayers = ConcurrentHashMap.newKeySet();
    /**
     * Holds one callback per player; a second runWhenSettled call replaces the first.
     */
    private final Map<UUID, Runnable> settledCallbacks = new ConcurrentHashMap<>();
    private byte[] packBytes;
    private byte[] sha1;
    private HttpServer httpServer;
    private ExecutorService httpExecutor;
    private int httpPort;
    private boolean required;
    private boolean active;

    public AbilityResourcePackService(RelicSMP plugin) {
        this.plugin = plugin;
    }

    public boolean start() {
        // Writes the default config if none exists, so the resource-pack keys below resolve.
        plugin.saveDefaultConfig();
        if (!plugin.getConfig().getBoolean("resource-pack.enabled", true)) {
            plugin.getLogger().info("Ability resource pack is disabled; HUD names remain visible.");
            return false;
        }

        // The zip is read into memory once, and its hash is sent with each offer so clients can
        // check the download.
        try (InputStream input = plugin.getResource(PACK_RESOURCE)) {
            if (input == null) {
                plugin.getLogger().severe("Embedded ability resource pack is missing.");
                return false;
            }
            packBytes = input.readAllBytes();
            sha1 = MessageDigest.getInstance("SHA-1").digest(packBytes);
        } catch (IOException | NoSuchAlgorithmException exception) {
            plugin.getLogger().severe("Could not load the ability resource pack: " + exception.getMessage());
            return false;
        }

        required = plugin.getConfig().getBoolean("resource-pack.required", false);
        httpPort = plugin.getConfig().getInt("resource-pack.port", 8123);
        boolean serveLocally = plugin.getConfig().getBoolean("resource-pack.serve-locally", true);
        String publicUrl = configuredPublicUrl();
        // Without local serving the public URL is the only source, so a blank one stops startup.
        if (!serveLocally && publicUrl.isBlank()) {
            plugin.getLogger().severe("Set resource-pack.public-url when local serving is disabled.");
            return false;
        }
        if (serveLocally && !startHttpServer()) {
            return false;
        }

        // Set before the offers below, because schedulePack does nothing while inactive.
        active = true;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            schedulePack(player);
        }
        plugin.getLogger().info("Resource pack ready with custom HUD icons and item textures.");
        return true;
    }

    public void stop() {
        // Releases the server and thread only if start created them, then clears all tracking so
        // queued callbacks are discarded.
        if (httpServer != null) {
            httpServer.stop(0);
            httpServer = null;
        }
        if (httpExecutor != null) {
            httpExecutor.shutdownNow();
            httpExecutor = null;
        }
        loadedPlayers.clear();
        pendingPlayers.clear();
        settledCallbacks.clear();
        active = false;
    }

    public boolean hasIcons(Player player) {
        return loadedPlayers.contains(player.getUniqueId());
    }

    public void runWhenSettled(Player player, Runnable callback) {
        UUID playerId = player.getUniqueId();
        // Runs the callback at once when the service is off or no request is outstanding;
        // otherwise it waits for completeRequest.
        if (!active || !pendingPlayers.contains(playerId)) {
            callback.run();
            return;
        }
        settledCallbacks.put(playerId, callback);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        schedulePack(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID playerId = event.getPlayer().getUniqueId();
        loadedPlayers.remove(playerId);
        pendingPlayers.remove(playerId);
        settledCallbacks.remove(playerId);
    }

    @EventHandler
    public void onPackStatus(PlayerResourcePackStatusEvent event) {
        if (!PACK_ID.equals(event.getID())) {
            return;
        }
        Player player = event.getPlayer();
        switch (event.getStatus()) {
            // Loaded and terminal statuses end the request; ACCEPTED and DOWNLOADED are steps
            // along the way, so they only clear the loaded flag and keep the callback waiting.
            case SUCCESSFULLY_LOADED -> {
                loadedPlayers.add(player.getUniqueId());
                completeRequest(player);
            }
            case FAILED_DOWNLOAD, DECLINED, INVALID_URL, DISCARDED -> {
                loadedPlayers.remove(player.getUniqueId());
                // DISCARDED ends the request without a log line; the other failures are logged
                // first.
                if (event.getStatus() == PlayerResourcePackStatusEvent.Status.DISCARDED) {
                    completeRequest(player);
                    return;
                }
                plugin.getLogger().warning("Resource pack status for " + player.getName()
                        + ": " + event.getStatus());
                completeRequest(player);
            }
            case ACCEPTED, DOWNLOADED -> loadedPlayers.remove(player.getUniqueId());
            case FAILED_RELOAD -> {
                loadedPlayers.remove(player.getUniqueId());
                plugin.getLogger().warning("Resource pack status for " + player.getName()
                        + ": " + event.getStatus());
                completeRequest(player);
            }
            default -> {
            }
        }
    }

    private void schedulePack(Player player) {
        if (!active) {
            return;
        }
        pendingPlayers.add(player.getUniqueId());
        // Delayed 20 ticks; the loaded flag is cleared so hasIcons stays false until the client
        // confirms this offer.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // A player who left before the offer is dropped from all tracking.
            if (!player.isOnline()) {
                pendingPlayers.remove(player.getUniqueId());
                settledCallbacks.remove(player.getUniqueId());
                return;
            }
            loadedPlayers.remove(player.getUniqueId());
            player.setResourcePack(
                    PACK_ID,
                    packUrl(player),
                    sha1,
                    TranslationService.component(player, "resource_pack.prompt", NamedTextColor.WHITE),
                    required);
        }, 20L);
    }

    /**
     * Ends the request and runs any queued callback 10 ticks later, but only if the player is
     * still online.
     */
    private void completeRequest(Player player) {
        UUID playerId = player.getUniqueId();
        pendingPlayers.remove(playerId);
        Runnable callback = settledCallbacks.remove(playerId);
        if (callback == null) {
            return;
        }
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (player.isOnline()) {
                callback.run();
            }
        }, 10L);
    }

    private boolean startHttpServer() {
        // Defaults to every local interface.
        String bindAddress = plugin.getConfig().getString("resource-pack.bind-address", "0.0.0.0");
        try {
            // A backlog of 0 lets the system choose its default queue length.
            httpServer = HttpServer.create(new InetSocketAddress(bindAddress, httpPort), 0);
            httpServer.createContext(PACK_PATH, this::servePack);
            // One daemon thread handles every download, so it does not keep the JVM alive on
            // shutdown.
            httpExecutor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "RelicSMP-ResourcePack");
                thread.setDaemon(true);
                return thread;
            });
            httpServer.setExecutor(httpExecutor);
            httpServer.start();
            return true;
        } catch (IOException exception) {
            plugin.getLogger().severe("Could not start resource-pack server on port "
                    + httpPort + ": " + exception.getMessage());
            return false;
        }
    }

    /**
     * Answers GET and HEAD only, and other methods get 405. HEAD sends the headers with length -1,
     * meaning no body, while GET sends the cached zip. The exchange is closed in finally on every
     * path.
     */
    private void servePack(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                byte[] response = "Method Not Allowed".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(405, response.length);
                exchange.getResponseBody().write(response);
                return;
            }

            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            exchange.sendResponseHeaders(200, "HEAD".equals(method) ? -1L : packBytes.length);
            if ("GET".equals(method)) {
                exchange.getResponseBody().write(packBytes);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Players who connected through a loopback host get the local URL whenever the built-in server
     * runs; others get the public URL if set, falling back to the local one.
     */
    private String packUrl(Player player) {
        if (httpServer != null && isLocalVirtualHost(player)) {
            return localPackUrl(player);
        }
        String publicUrl = configuredPublicUrl();
        return publicUrl.isBlank() ? localPackUrl(player) : publicUrl;
    }

    /**
     * Builds the URL from the host the player used to connect, falling back to loopback, so the
     * client fetches from the same machine it joined. A host containing a colon that is not
     * already bracketed is treated as an IPv6 literal and wrapped in square brackets.
     */
    private String localPackUrl(Player player) {
        String host = "127.0.0.1";
        InetSocketAddress virtualHost = player.getVirtualHost();
        if (virtualHost != null && !virtualHost.getHostString().isBlank()) {
            host = virtualHost.getHostString();
        }
        if (host.contains(":") && !host.startsWith("[")) {
            host = "[" + host + "]";
        }
        return "http://" + host + ":" + httpPort + PACK_PATH;
    }

    /**
     * Matches loopback hosts in the spellings a client may report, IPv6 with and without brackets
     * included.
     */
    private static boolean isLocalVirtualHost(Player player) {
        InetSocketAddress virtualHost = player.getVirtualHost();
        if (virtualHost == null) {
            return false;
        }
        String host = virtualHost.getHostString();
        return host.equalsIgnoreCase("localhost")
                || host.equals("127.0.0.1")
                || host.equals("0:0:0:0:0:0:0:1")
                || host.equals("::1")
                || host.equals("[::1]");
    }

    /**
     * Treats a missing value as empty and trims spaces, so a value of only spaces counts as blank.
     */
    private String configuredPublicUrl() {
        String url = plugin.getConfig().getString("resource-pack.public-url", "");
        return url == null ? "" : url.trim();
    }
}
