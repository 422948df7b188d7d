// Stand-in for Paper's API (org.bukkit.configuration.MemoryConfiguration); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.configuration;

/** A root section held in memory, with optional defaults. */
public class MemoryConfiguration extends MemorySection implements Configuration {

    protected Configuration defaults;
    protected ConfigurationOptions options;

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
