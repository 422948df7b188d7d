// Stand-in for Paper's API (org.bukkit.configuration.ConfigurationOptions); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.configuration;

/** Options of a configuration; copyDefaults makes the defaults part of its keys, values and saved output. */
public class ConfigurationOptions {

    private boolean copyDefaults;

    protected ConfigurationOptions(Configuration configuration) {
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    public ConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
