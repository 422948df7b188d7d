// Stand-in for Paper's API (org.bukkit.configuration.ConfigurationSection); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Values by path, where "a.b.c" walks nested sections. Getters without a default fall back to
 * the root's defaults; getters with one return that default instead.
 */
public interface ConfigurationSection {

    /** The keys of this section; deep adds every nested path. With copyDefaults, the defaults' too. */
    Set<String> getKeys(boolean deep);

    Map<String, Object> getValues(boolean deep);

    boolean isConfigurationSection(String path);

    /** The full path from the root, "" for the root itself. */
    String getCurrentPath();

    Configuration getRoot();

    Object get(String path);

    Object get(String path, Object def);

    /** Sets the value, creating sections on the way; null removes it. */
    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    ConfigurationSection createSection(String path, Map<?, ?> map);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path, int def);

    double getDouble(String path, double def);

    boolean getBoolean(String path, boolean def);

    List<?> getList(String path);

    List<?> getList(String path, List<?> def);

    /** The list's strings and primitives as strings; an empty list when there is no list. */
    List<String> getStringList(String path);

    ConfigurationSection getConfigurationSection(String path);

    /** The matching section of the root's defaults, or null. */
    ConfigurationSection getDefaultSection();

    /** The comment lines above the key at path; a null line is a blank line. */
    List<String> getComments(String path);

    void setComments(String path, List<String> comments);
}
