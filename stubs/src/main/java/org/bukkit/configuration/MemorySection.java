// Stand-in for Paper's API (org.bukkit.configuration.MemorySection); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section held in a map, in insertion order; nested sections are MemorySections too. */
public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Map<String, List<String>> comments = new LinkedHashMap<>();
    private final Configuration root;
    private final String path;

    /** The root section; only a Configuration may call this. */
    protected MemorySection() {
        if (!(this instanceof Configuration configuration)) {
            throw new IllegalStateException("A root section must be a Configuration");
        }
        this.root = configuration;
        this.path = "";
    }

    protected MemorySection(ConfigurationSection parent, String key) {
        this.root = parent.getRoot();
        this.path = parent.getCurrentPath().isEmpty() ? key : parent.getCurrentPath() + "." + key;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys(keys, "", deep);
        ConfigurationSection defaults = copiesDefaults() ? getDefaultSection() : null;
        if (defaults != null) {
            keys.addAll(defaults.getKeys(deep));
        }
        return keys;
    }

    private void collectKeys(Set<String> keys, String prefix, boolean deep) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(prefix + entry.getKey());
            if (deep && entry.getValue() instanceof MemorySection section) {
                section.collectKeys(keys, prefix + entry.getKey() + ".", true);
            }
        }
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        // The same order difference as in getKeys: Paper puts the defaults' entries first and then
        // writes its own values over them.
        collectValues(values, "", deep);
        ConfigurationSection defaults = copiesDefaults() ? getDefaultSection() : null;
        if (defaults != null) {
            defaults.getValues(deep).forEach(values::putIfAbsent);
        }
        return values;
    }

    private void collectValues(Map<String, Object> values, String prefix, boolean deep) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            values.put(prefix + entry.getKey(), entry.getValue());
            if (deep && entry.getValue() instanceof MemorySection section) {
                section.collectValues(values, prefix + entry.getKey() + ".", true);
            }
        }
    }

    private boolean copiesDefaults() {
        return root.options().copyDefaults();
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public String getCurrentPath() {
        return path;
    }

    @Override
    public Configuration getRoot() {
        return root;
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        // The separator is always '.' here, where Paper reads it from the root's options, where it
        // can be changed.
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object value = map.get(path);
            return value == null ? def : value;
        }
        Object child = map.get(path.substring(0, dot));
        return child instanceof ConfigurationSection section ? section.get(path.substring(dot + 1), def) : def;
    }

    /** The value at path in the root's defaults, or null. */
    protected Object getDefault(String path) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(fullPath(path));
    }

    private String fullPath(String relative) {
        return this.path.isEmpty() ? relative : this.path + "." + relative;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            Object child = map.get(key);
            ConfigurationSection section = child instanceof ConfigurationSection existing ? existing
                    : value == null ? null : createSection(key);
            if (section != null) {
                section.set(path.substring(dot + 1), value);
            }
            return;
        }
        if (value == null) {
            map.remove(path);
            comments.remove(path);
        } else if (value instanceof Map<?, ?> values) {
            createSection(path, values);
        } else if (value instanceof ConfigurationSection section && section != this) {
            createSection(path, section.getValues(false));
        } else {
            // An empty path ends up here as a key, where Paper rejects it with an
            // IllegalArgumentException.
            map.put(path, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            ConfigurationSection child = map.get(key) instanceof ConfigurationSection existing ? existing : createSection(key);
            return child.createSection(path.substring(dot + 1));
        }
        MemorySection section = new MemorySection(this, path);
        map.put(path, section);
        return section;
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            section.set(String.valueOf(entry.getKey()), entry.getValue());
        }
        return section;
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def == null ? null : def.toString());
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    @Override
    public int getInt(String path, int def) {
        return get(path, def) instanceof Number number ? number.intValue() : def;
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number number ? number.doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean bool ? bool : def;
    }

    @Override
    public List<?> getList(String path) {
        return getList(path, getDefault(path) instanceof List<?> list ? list : null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        return get(path, def) instanceof List<?> list ? list : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<?> list = getList(path);
        List<String> result = new ArrayList<>();
        if (list != null) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean || item instanceof Character) {
                    result.add(String.valueOf(item));
                }
            }
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null) {
            return value instanceof ConfigurationSection section ? section : null;
        }
        // Only in the defaults: an empty section is made here, as Paper does.
        return getDefault(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public ConfigurationSection getDefaultSection() {
        Configuration defaults = root.getDefaults();
        if (defaults != null && defaults.isConfigurationSection(path)) {
            return defaults.getConfigurationSection(path);
        }
        return null;
    }

    @Override
    public List<String> getComments(String path) {
        int dot = path.lastIndexOf('.');
        Object holder = dot < 0 ? this : get(path.substring(0, dot), null);
        if (holder instanceof MemorySection section) {
            List<String> lines = section.comments.get(path.substring(dot + 1));
            if (lines != null) {
                return Collections.unmodifiableList(new ArrayList<>(lines));
            }
        }
        return List.of();
    }

    @Override
    public void setComments(String path, List<String> lines) {
        int dot = path.lastIndexOf('.');
        Object holder = dot < 0 ? this : get(path.substring(0, dot), null);
        if (holder instanceof MemorySection section) {
            String key = path.substring(dot + 1);
            if (lines == null || lines.isEmpty()) {
                section.comments.remove(key);
            } else if (section.map.containsKey(key)) {
                section.comments.put(key, new ArrayList<>(lines));
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + path + "', root=" + root.getClass().getSimpleName() + "]";
    }
}
