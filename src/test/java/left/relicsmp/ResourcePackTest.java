/*
 * Checks the HUD pack: the harness picks a free port for the pack's HTTP server, and each test
 * joins Steve, then sends pack statuses as console lines or as a raw status event. The guide book
 * and the ability icons follow the client's answer: the book waits for a final status on the pack
 * that was sent, and icons show only while the last status is SUCCESSFULLY_LOADED. A disabled pack
 * opens no server and keeps ability names as text.
 */
package left.relicsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent.Status;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J02: the HUD pack served over HTTP, sent on join, and the statuses the client answers with. */
class ResourcePackTest {

    @TempDir
    Path folder;

    /**
     * True when the ability manager returns the icon glyph the test expects for Steve's dash in
     * its ready state.
     */
    private static boolean icons(ServerHarness harness) {
        Player steve = harness.server.player("Steve");
        return harness.plugin.getAbilityManager().statusIcon(steve, "dash", "hud.ready").equals("\ue101");
    }

    @Test
    void servesThePackWithTheSentHashAndShowsIconsOnceLoaded() throws Exception {
        try (ServerHarness harness = new ServerHarness(folder)) {
            URI uri = URI.create("http://127.0.0.1:" + harness.packPort + "/relicsmp-ability-pack.zip");
            HttpClient http = HttpClient.newHttpClient();
            HttpResponse<byte[]> get = http.send(HttpRequest.newBuilder(uri).build(), BodyHandlers.ofByteArray());
            HttpResponse<byte[]> head = http.send(HttpRequest.newBuilder(uri).method("HEAD", BodyPublishers.noBody()).build(),
                    BodyHandlers.ofByteArray());
            HttpResponse<byte[]> post = http.send(HttpRequest.newBuilder(uri).POST(BodyPublishers.noBody()).build(),
                    BodyHandlers.ofByteArray());
            assertEquals(200, get.statusCode());
            assertEquals(200, head.statusCode());
            assertEquals(0, head.body().length);
            assertEquals(405, post.statusCode());
            // The SHA-1 of the GET body must equal the hash in the offer below, so the served
            // bytes and the advertised hash agree.
            String sha1 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(get.body()));

            // The offer goes out on the 20th tick after joining, not the 19th, naming localhost,
            // the chosen port, that hash and required=false.
            harness.run("join Steve op", "wait 19");
            assertFalse(harness.saw("resource pack"));
            harness.run("wait 1");
            assertTrue(harness.saw("[Steve] resource pack: http://localhost:" + harness.packPort
                    + "/relicsmp-ability-pack.zip sha1=" + sha1 + " required=false"), harness.output.toString());

            // Before the pack is reported loaded the action bar shows the plain ability name and
            // the guide book is held back; 10 ticks after SUCCESSFULLY_LOADED the book opens and
            // the bar shows the glyph.
            harness.run("Steve /relicsmp forceroll pink", "wait 140", "Steve /relicsmp guide", "wait 20");
            assertTrue(harness.saw("[Steve] actionbar: [R] Photon Lance Ready"));
            assertFalse(harness.saw("[Steve] book:"));
            harness.run("pack Steve SUCCESSFULLY_LOADED", "wait 10");
            assertTrue(harness.saw("[Steve] book: Chronicle of Relics"));
            assertTrue(harness.saw("[Steve] actionbar: [R] \\uE11F Ready"));
        }
    }

    @Test
    void onlyAFinalStatusForThisPackSettlesTheRequest() throws Exception {
        try (ServerHarness harness = new ServerHarness(folder)) {
            // ACCEPTED and DOWNLOADED are not final, so the guide book still waits after 20 ticks.
            harness.run("join Steve op", "wait 20", "Steve /relicsmp guide", "pack Steve ACCEPTED", "pack Steve DOWNLOADED", "wait 20");
            Player steve = harness.server.player("Steve");
            // A SUCCESSFULLY_LOADED event with a random pack id belongs to no sent pack and
            // changes nothing.
            harness.server.getPluginManager().callEvent(new PlayerResourcePackStatusEvent(steve, UUID.randomUUID(), Status.SUCCESSFULLY_LOADED));
            harness.run("wait 20");
            assertFalse(harness.saw("[Steve] book:") || icons(harness));

            // DECLINED is final: the held book opens 10 ticks later and the status is logged.
            harness.run("pack Steve DECLINED", "wait 9");
            assertFalse(harness.saw("[Steve] book:"));
            harness.run("wait 1");
            assertTrue(harness.saw("[Steve] book:") && harness.saw("Resource pack status for Steve: DECLINED"));

            harness.run("pack Steve SUCCESSFULLY_LOADED");
            assertTrue(icons(harness));
            harness.run("pack Steve DOWNLOADED");
            assertFalse(icons(harness));
            // A later guide opens at once: the request is settled.
            harness.output.clear();
            harness.run("Steve /relicsmp guide");
            assertTrue(harness.saw("[Steve] book:"));
        }
    }

    @Test
    void aDisabledPackStartsNoServerAndKeepsNames() throws Exception {
        // The harness keeps an existing config.yml, so this file with the pack disabled and a
        // known free port is used as written.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path config = folder.resolve("plugins/RelicSMP/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "resource-pack:\n  enabled: false\n  port: " + port + "\n");
        try (ServerHarness harness = new ServerHarness(folder)) {
            // Binding that port after start succeeds only if the plugin opened no server on it.
            new ServerSocket(port).close();
            harness.run("join Steve op", "Steve /relicsmp guide", "wait 25", "pack Steve SUCCESSFULLY_LOADED");
            assertTrue(harness.saw("[Steve] book:"));
            assertFalse(harness.saw("resource pack:") || icons(harness));
        }
    }
}
