/*
 * Loads translation templates from the plugin's bundled "languages/<locale>.properties" resource
 * into a static locale-keyed map, and formats messages from it for command senders and players.
 * initialize must run before lookups; until it does, or for any key absent from the file, the key
 * string itself is returned as the template. Only the en_us table is ever loaded, and every text
 * and component call reads that table regardless of the viewer passed in.
 */
package left.relicsmp.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** Lightweight Minecraft-style translations with an English fallback. */
public final class TranslationService {

    private static final String FALLBACK_LOCALE = "en_us";
    /**
     * Maps a locale name to an immutable key-to-template table; this static state is shared by
     * every caller and rebuilt by initialize.
     */
    private static final Map<String, Map<String, String>> TRANSLATIONS = new HashMap<>();

    private TranslationService() {
    }

    public static void initialize(JavaPlugin plugin) {
        // Clearing first means a repeated initialize starts from an empty map rather than merging
        // with the previous load.
        TRANSLATIONS.clear();
        load(plugin, FALLBACK_LOCALE);
    }

    public static String text(CommandSender viewer, String key, Object... arguments) {
        return text(key, arguments);
    }

    public static String text(Player viewer, String key, Object... arguments) {
        return text(key, arguments);
    }

    public static Component component(CommandSender viewer, String key, NamedTextColor color, Object... arguments) {
        return Component.text(text(viewer, key, arguments), color);
    }

    /**
     * A missing template falls back to the raw key so the message still renders. Arguments go
     * through String.format with Locale.ROOT so numbers look the same on every server. With no
     * arguments the template is returned untouched, so a literal % in an argument-free message is
     * never parsed as a format specifier.
     */
    private static String text(String key, Object... arguments) {
        Map<String, String> fallback = TRANSLATIONS.getOrDefault(FALLBACK_LOCALE, Map.of());
        String template = fallback.getOrDefault(key, key);
        return arguments.length == 0 ? template : String.format(Locale.ROOT, template, arguments);
    }

    private static void load(JavaPlugin plugin, String locale) {
        String resource = "languages/" + locale + ".properties";
        try (InputStream stream = plugin.getResource(resource)) {
            // getResource yields null when the file is absent from the plugin jar; throwing here
            // makes the problem visible at startup.
            if (stream == null) throw new IllegalStateException("Missing translation resource " + resource);
            Properties properties = new Properties();
            // An explicit UTF-8 reader is used because Properties.load on a raw stream assumes
            // ISO-8859-1 and would garble non-ASCII text.
            properties.load(new InputStreamReader(stream, StandardCharsets.UTF_8));
            Map<String, String> values = new HashMap<>();
            for (String key : properties.stringPropertyNames()) {
                values.put(key, properties.getProperty(key));
            }
            // Map.copyOf stores an immutable snapshot, so the table cannot change after loading.
            TRANSLATIONS.put(locale, Map.copyOf(values));
        } catch (IOException exception) {
            throw new IllegalStateException("Could not load translation resource " + resource, exception);
        }
    }
}
