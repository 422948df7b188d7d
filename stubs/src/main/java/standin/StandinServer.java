// Stand-in server (not Minecraft): holds the world, players, plug-ins, commands and recipes, and
// runs ticks. Console drives it from standard input; tests drive it directly.
package standin;

import io.papermc.paper.plugin.loader.PluginClasspathBuilder;
import io.papermc.paper.plugin.loader.PluginLoader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.logging.Logger;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandinServer implements Server {

    private final File root;
    private final Consumer<String> output;
    private final Logger logger = Logger.getLogger("Server");
    private final StandinWorld world = new StandinWorld("world");
    private final Map<UUID, StandinPlayer> players = new LinkedHashMap<>();
    private final Map<String, UUID> knownNames = new LinkedHashMap<>();
    /** What the server keeps of a player who left (its player data): the last player object. */
    private final Map<UUID, StandinPlayer> playerData = new LinkedHashMap<>();
    /** Names of players seen, by id, kept in usercache.yml across restarts as a server's user cache is. */
    private final YamlConfiguration userCache;
    private final StandinPluginManager pluginManager = new StandinPluginManager();
    private final StandinScheduler scheduler = new StandinScheduler();
    private final StandinItemFactory itemFactory = new StandinItemFactory();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();
    private final List<Recipe> recipes = new ArrayList<>();
    private final ConsoleSender console = new ConsoleSender();

    /** A server rooted at a folder (plug-ins go to root/plugins), printing what players see to output. */
    public StandinServer(File root, Consumer<String> output) {
        this.root = root;
        this.output = output;
        userCache = YamlConfiguration.loadConfiguration(new File(root, "usercache.yml"));
        userCache.getKeys(false).forEach(id -> knownNames.put(userCache.getString(id).toLowerCase(Locale.ROOT), UUID.fromString(id)));
        Bukkit.setServer(this);
    }

    /** Prints one line of what a player or the console sees. */
    public void print(String line) {
        output.accept(line);
    }

    /** Loads a plug-in from its jar (or a folder with the same layout) and enables it. */
    public JavaPlugin load(File jar) throws IOException, ReflectiveOperationException {
        YamlConfiguration description;
        try (InputStream input = open(jar, "plugin.yml")) {
            description = YamlConfiguration.loadConfiguration(new java.io.InputStreamReader(input, java.nio.charset.StandardCharsets.UTF_8));
        }
        String name = description.getString("name");
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        String loaderClass = description.getString("paper-plugin-loader");
        // The plug-in's loader gets a classpath builder that does nothing, so libraries it adds
        // never reach the class loader, while Paper resolves them onto the plug-in's classpath.
        if (loaderClass != null) {
            Constructor<?> constructor = Class.forName(loaderClass, true, loader).getDeclaredConstructor();
            constructor.setAccessible(true);
            ((PluginLoader) constructor.newInstance()).classloader(new PluginClasspathBuilder() {
            });
        }
        Map<String, PluginCommand> pluginCommands = new LinkedHashMap<>();
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main"), true, loader).getDeclaredConstructor().newInstance();
        ConfigurationSection commandSection = description.getConfigurationSection("commands");
        for (String command : commandSection == null ? List.<String>of() : commandSection.getKeys(false)) {
            PluginCommand pluginCommand = new PluginCommand(command, plugin);
            // Only usage and permission are read here, while Bukkit also sets aliases, description
            // and permission-message from plugin.yml.
            pluginCommand.setUsage(description.getString("commands." + command + ".usage"));
            pluginCommand.setPermission(description.getString("commands." + command + ".permission"));
            pluginCommands.put(command.toLowerCase(Locale.ROOT), pluginCommand);
        }
        ConfigurationSection permissions = description.getConfigurationSection("permissions");
        for (String permission : permissions == null ? List.<String>of() : permissions.getKeys(false)) {
            // Only each permission's default is kept, while Bukkit also reads its children.
            permissionDefaults.put(permission, description.getString("permissions." + permission + ".default", "op"));
        }
        commands.putAll(pluginCommands);
        File dataFolder = new File(new File(root, "plugins"), name);
        plugin.init(this, name, jar, dataFolder, pluginCommands);
        pluginManager.add(plugin);
        logger.info("Enabling " + name + " v" + description.getString("version"));
        plugin.setEnabled(true);
        return plugin;
    }

    private static InputStream open(File jar, String entry) throws IOException {
        if (jar.isDirectory()) {
            return new java.io.FileInputStream(new File(jar, entry));
        }
        JarFile file = new JarFile(jar);
        return new java.io.ByteArrayInputStream(file.getInputStream(file.getJarEntry(entry)).readAllBytes());
    }

    /** Advances one tick: scheduled tasks, then the world (movement, effects, fire, ages). */
    public void tick() {
        scheduler.tick();
        world.tick();
    }

    public void ticks(int count) {
        for (int i = 0; i < count; i++) {
            tick();
        }
    }

    /** A player joins at the world's spawn; the same name keeps its id, inventory and persistent data across joins. */
    public StandinPlayer join(String name, boolean op) {
        UUID id = knownNames.computeIfAbsent(name.toLowerCase(Locale.ROOT),
                key -> UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        if (!name.equals(userCache.getString(id.toString()))) {
            userCache.set(id.toString(), name);
            try {
                userCache.save(new File(root, "usercache.yml"));
            } catch (IOException exception) {
                logger.warning("Could not save usercache.yml: " + exception.getMessage());
            }
        }
        StandinPlayer player = new StandinPlayer(this, world, id, name);
        StandinPlayer saved = playerData.get(id);
        // Only inventory contents and persistent data carry over, and only for this run since
        // playerData lives in memory, while a server also restores position, health and more from
        // saved player data.
        if (saved != null) {
            player.getInventory().setContents(saved.getInventory().getContents());
            ((StandinDataContainer) player.getPersistentDataContainer()).putAll((StandinDataContainer) saved.getPersistentDataContainer());
        }
        player.setOp(op);
        players.put(id, player);
        world.addEntity(player);
        // Only PlayerJoinEvent is called here, while a server calls the pre-login and login events
        // before it.
        pluginManager.callEvent(new PlayerJoinEvent(player, Component.text(name + " joined the game")));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player, Component.text(player.getName() + " left the game")));
        players.remove(player.getUniqueId());
        ((StandinPlayer) player).disconnect();
        playerData.put(player.getUniqueId(), (StandinPlayer) player);
    }

    /** Disables every plug-in and lets the players go, as a server stop does. */
    public void stop() {
        // Players quit before plug-ins are disabled here, while a server disables plug-ins first
        // and then disconnects players.
        for (StandinPlayer player : List.copyOf(players.values())) {
            quit(player);
        }
        // Plug-ins are disabled in load order, while Bukkit disables them in reverse load order.
        for (Plugin plugin : pluginManager.plugins()) {
            logger.info("Disabling " + plugin.getName());
            ((JavaPlugin) plugin).setEnabled(false);
            scheduler.cancelTasks(plugin);
            pluginManager.unregister(plugin);
        }
    }

    /** A player's chat line starting with '/': PlayerCommandPreprocessEvent first, then the command. */
    public void chat(Player player, String message) {
        // Plain chat calls no chat event here, while a server calls AsyncChatEvent first.
        if (!message.startsWith("/")) {
            print("<" + player.getName() + "> " + message);
            return;
        }
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            print("[" + player.getName() + "] command cancelled: " + message);
        } else {
            dispatchCommand(player, event.getMessage().substring(1));
        }
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = command(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown or incomplete command: " + parts[0]);
            return false;
        }
        String[] args = java.util.Arrays.copyOfRange(parts, 1, parts.length);
        if (args.length == 1 && args[0].isEmpty()) {
            args = new String[0];
        }
        return command.execute(sender, parts[0], args);
    }

    /** The completions a client would show for a partly typed command line (without the '/'). */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = command(parts[0]);
        if (command == null || parts.length < 2) {
            return List.of();
        }
        return command.tabComplete(sender, parts[0], java.util.Arrays.copyOfRange(parts, 1, parts.length));
    }

    private PluginCommand command(String label) {
        String name = label.toLowerCase(Locale.ROOT);
        // Any prefix before ':' is dropped, so "x:spawn" finds "spawn" whatever x is, while Bukkit
        // only accepts a namespace a command was registered under, such as its plug-in's name.
        return commands.get(name.contains(":") ? name.substring(name.indexOf(':') + 1) : name);
    }

    /** Whether a permission holds for a sender with or without op, by its plugin.yml default. */
    boolean permits(String permission, boolean op) {
        return switch (permissionDefaults.getOrDefault(permission, "op").toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            // Only "not op" and "!op" give the not-op default here, while Bukkit also reads
            // spellings such as "notop" and "!operator" that way, which fall to the op default in
            // this code.
            case "not op", "!op" -> !op;
            default -> op;
        };
    }

    public StandinWorld world() {
        return world;
    }

    public List<Recipe> recipes() {
        return List.copyOf(recipes);
    }

    public StandinPlayer player(String name) {
        StandinPlayer player = (StandinPlayer) getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("No player online named " + name);
        }
        return player;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    @Override
    public Player getPlayerExact(String name) {
        return players.values().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = players.get(id);
        if (online != null) {
            return online;
        }
        String name = userCache.getString(id.toString());
        return new OfflinePlayer() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public UUID getUniqueId() {
                return id;
            }

            @Override
            public boolean isOnline() {
                return false;
            }

        };
    }

    @Override
    public List<World> getWorlds() {
        return List.of(world);
    }

    @Override
    public StandinPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandinScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ItemFactory getItemFactory() {
        return itemFactory;
    }

    @Override
    public boolean addRecipe(Recipe recipe) {
        // Every recipe is added and true returned, even when its key was already added, while
        // Bukkit does not accept a second recipe with the same key.
        recipes.add(recipe);
        return true;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        // The owner argument is ignored, while in Bukkit the new inventory's holder is that owner.
        return new StandinInventory(size, title);
    }

    @Override
    public BlockData createBlockData(Material material) {
        return new StandinBlockData(material);
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** The console: op, every permission, messages printed as [CONSOLE]. */
    private final class ConsoleSender implements ConsoleCommandSender {

        @Override
        public void sendMessage(String message) {
            print("[CONSOLE] " + org.bukkit.ChatColor.stripColor(message));
        }

        @Override
        public void sendMessage(Component message) {
            sendMessage(Text.plain(message));
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public Server getServer() {
            return StandinServer.this;
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }

        /**
         * The call does nothing here, while Bukkit's console throws UnsupportedOperationException.
         */
        @Override
        public void setOp(boolean op) {
        }
    }
}
