/*
 * Reads tuning values under the balance section of the plugin config on each call, and turns
 * seconds into ticks or milliseconds. Counts and durations are clamped so they are never negative.
 */
package left.relicsmp.config;

import org.bukkit.plugin.java.JavaPlugin;

public final class BalanceConfig {

    private static final String PREFIX = "balance.";
    private final JavaPlugin plugin;

    public BalanceConfig(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public double number(String path, double defaultValue) {
        return plugin.getConfig().getDouble(PREFIX + path, defaultValue);
    }

    public int count(String path, int defaultValue) {
        return Math.max(0, plugin.getConfig().getInt(PREFIX + path, defaultValue));
    }

    public long ticks(String path, double defaultSeconds) {
        return Math.max(0L, Math.round(number(path, defaultSeconds) * 20.0));
    }

    /**
     * Capped at Integer.MAX_VALUE so toIntExact cannot throw for very large second values.
     */
    public int durationTicks(String path, double defaultSeconds) {
        return Math.toIntExact(Math.min(Integer.MAX_VALUE, ticks(path, defaultSeconds)));
    }

    public long millis(String path, double defaultSeconds) {
        return Math.max(0L, Math.round(number(path, defaultSeconds) * 1000.0));
    }
}
