/*
 * Keeps a two-way ally relation between player UUIDs in memory and mirrors it to allies.yml in the
 * plugin data folder. The constructor loads the file once. addMutual and removeMutual change both
 * directions and then rewrite the whole file. Players whose ally set becomes empty are removed
 * from the map, so saved files hold only non-empty lists.
 */
package left.relicsmp.ally;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class AllyManager {
    /**
     * Top-level YAML key. Each child key is an owner UUID string holding a list of ally UUID
     * strings.
     */
    private static final String ROOT = "players";

    private final JavaPlugin plugin;
    private final File storageFile;
    /**
     * No set here contains its own owner, and no set is empty, as load, addMutual and removeOneWay
     * keep it.
     */
    private final Map<UUID, Set<UUID>> allies = new HashMap<>();

    public AllyManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.storageFile = new File(plugin.getDataFolder(), "allies.yml");
        load();
    }

    /**
     * Checks both directions, so a one-sided entry read from the file still counts as an alliance.
     * Null or identical IDs are never allies.
     */
    public boolean isAlly(UUID first, UUID second) {
        return first != null && second != null && !first.equals(second)
                && (allies.getOrDefault(first, Set.of()).contains(second)
                || allies.getOrDefault(second, Set.of()).contains(first));
    }

    /**
     * Returns an unmodifiable copy, so callers cannot change stored state. An unknown player gets
     * an empty set.
     */
    public Set<UUID> getAllies(UUID playerId) {
        return Set.copyOf(allies.getOrDefault(playerId, Set.of()));
    }

    public void addMutual(UUID first, UUID second) {
        // A self-alliance is ignored without writing the file.
        if (first.equals(second)) {
            return;
        }
        allies.computeIfAbsent(first, ignored -> new HashSet<>()).add(second);
        allies.computeIfAbsent(second, ignored -> new HashSet<>()).add(first);
        // Writes the file even when the two were already allies.
        save();
    }

    public void removeMutual(UUID first, UUID second) {
        removeOneWay(first, second);
        removeOneWay(second, first);
        save();
    }

    private void removeOneWay(UUID owner, UUID ally) {
        Set<UUID> entries = allies.get(owner);
        if (entries == null) {
            return;
        }
        entries.remove(ally);
        // Dropping the emptied set keeps the no-empty-set rule that save relies on.
        if (entries.isEmpty()) {
            allies.remove(owner);
        }
    }

    private void load() {
        // With no file there are no alliances yet, and the map stays empty.
        if (!storageFile.isFile()) {
            return;
        }
        YamlConfiguration storage = YamlConfiguration.loadConfiguration(storageFile);
        ConfigurationSection section = storage.getConfigurationSection(ROOT);
        if (section == null) {
            return;
        }
        // An owner key that is not a UUID is skipped with all its entries. Below, bad or
        // self-referencing ally strings are skipped one by one. One-sided pairs are kept as read.
        for (String rawOwner : section.getKeys(false)) {
            UUID owner;
            try {
                owner = UUID.fromString(rawOwner);
            } catch (IllegalArgumentException ignored) {
                continue;
            }
            Set<UUID> entries = new HashSet<>();
            for (String rawAlly : section.getStringList(rawOwner)) {
                try {
                    UUID ally = UUID.fromString(rawAlly);
                    if (!ally.equals(owner)) {
                        entries.add(ally);
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
            if (!entries.isEmpty()) {
                allies.put(owner, entries);
            }
        }
    }

    private void save() {
        if (!plugin.getDataFolder().isDirectory() && !plugin.getDataFolder().mkdirs()) {
            plugin.getLogger().severe("Could not create the plugin data folder for allies.yml.");
            return;
        }
        // Built fresh from the map, so owners removed in memory also vanish from the file.
        YamlConfiguration storage = new YamlConfiguration();
        for (Map.Entry<UUID, Set<UUID>> entry : allies.entrySet()) {
            // Sorting gives the same file text for the same set, whatever order the HashSet
            // iterates in.
            List<String> values = entry.getValue().stream()
                    .map(UUID::toString)
                    .sorted()
                    .toList();
            storage.set(ROOT + "." + entry.getKey(), values);
        }
        try {
            storage.save(storageFile);
        } catch (IOException exception) {
            // The in-memory state is kept after a failed write, so the file lags behind until a
            // later save succeeds.
            plugin.getLogger().severe("Could not save allies.yml: " + exception.getMessage());
        }
    }
}
