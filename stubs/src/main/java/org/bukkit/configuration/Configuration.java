// Stand-in for Paper's API (org.bukkit.configuration.Configuration); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.configuration;

/** A root section that may have a second configuration of defaults behind it. */
public interface Configuration extends ConfigurationSection {

    void setDefaults(Configuration defaults);

    Configuration getDefaults();

    ConfigurationOptions options();
}
