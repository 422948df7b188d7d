// Stand-in for Paper's API (org.bukkit.plugin.java.JavaPlugin); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.plugin.java;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private String name;
    private File dataFolder;
    private File file;
    private Logger logger;
    private Map<String, PluginCommand> commands = Map.of();
    private FileConfiguration config;
    private boolean enabled;

    /**
     * Called by the stand-in server's loader before onEnable, where Paper's class loader would set
     * these fields.
     */
    public final void init(Server server, String name, File file, File dataFolder, Map<String, PluginCommand> commands) {
        this.server = server;
        this.name = name;
        this.file = file;
        this.dataFolder = dataFolder;
        this.commands = commands;
        // A plain java.util.logging logger named after the plug-in; Bukkit's JavaPlugin hands out
        // a PluginLogger that puts the plug-in's name in front of each message. Here the name
        // reaches the console only through the log format's logger column.
        this.logger = Logger.getLogger(name);
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    /** Sets the state and calls onEnable or onDisable, as the plug-in manager does. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Reads an entry of the plug-in's jar (or of a folder laid out like it), or null when there is none. */
    @Override
    public InputStream getResource(String filename) {
        if (file.isDirectory()) {
            File entry = new File(file, filename);
            try {
                return entry.isFile() ? new ByteArrayInputStream(Files.readAllBytes(entry.toPath())) : null;
            } catch (IOException exception) {
                return null;
            }
        }
        try (JarFile jar = new JarFile(file)) {
            JarEntry entry = jar.getJarEntry(filename);
            return entry == null ? null : new ByteArrayInputStream(jar.getInputStream(entry).readAllBytes());
        } catch (IOException exception) {
            return null;
        }
    }

    @Override
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException exception) {
            logger.severe("Could not save config.yml: " + exception.getMessage());
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    public void saveResource(String resourcePath, boolean replace) {
        // Unlike Bukkit's JavaPlugin, this stub does not reject a null or empty path and does not
        // turn backslashes into slashes before the lookup.
        File target = new File(dataFolder, resourcePath);
        try (InputStream input = getResource(resourcePath)) {
            if (input == null) {
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            }
            // When the file already exists and replace is false, this stub skips the copy
            // silently, whereas Bukkit's JavaPlugin logs a warning that the file already exists.
            if (replace || !target.exists()) {
                target.getParentFile().mkdirs();
                Files.copy(input, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            logger.severe("Could not save " + target.getName() + ": " + exception.getMessage());
        }
    }
}
