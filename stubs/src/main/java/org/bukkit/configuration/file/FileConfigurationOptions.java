// Stand-in for Paper's API (org.bukkit.configuration.file.FileConfigurationOptions); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationOptions;

/** Options of a file configuration. */
public class FileConfigurationOptions extends ConfigurationOptions {

    protected FileConfigurationOptions(FileConfiguration configuration) {
        super(configuration);
    }

    @Override
    public FileConfigurationOptions copyDefaults(boolean value) {
        super.copyDefaults(value);
        return this;
    }
}
