// Stand-in for Paper's API (org.bukkit.configuration.MemoryConfiguration); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.configuration;

import java.util.Map;

/** A root section held in memory, with optional defaults. */
public class MemoryConfiguration extends MemorySection implements Configuration {

    protected Configuration defaults;
    protected ConfigurationOptions options;

    public MemoryConfiguration() {
    }

    public MemoryConfiguration(Configuration defaults) {
        this.defaults = defaults;
    }

    @Override
    public void addDefault(String path, Object value) {
        if (defaults == null) {
            defaults = new MemoryConfiguration();
        }
        defaults.set(path, value);
    }

    @Override
    public void addDefaults(Map<String, Object> defaults) {
        defaults.forEach(this::addDefault);
    }

    @Override
    public void addDefaults(Configuration defaults) {
        for (String path : defaults.getKeys(true)) {
            if (!defaults.isConfigurationSection(path)) {
                addDefault(path, defaults.get(path));
            }
        }
    }

    @Override
    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }

    @Override
    public Configuration getDefaults() {
        return defaults;
    }

    @Override
    public ConfigurationOptions options() {
        if (options == null) {
            options = new ConfigurationOptions(this);
        }
        return options;
    }
}
