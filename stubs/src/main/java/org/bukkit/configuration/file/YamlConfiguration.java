// Stand-in for Paper's API (org.bukkit.configuration.file.YamlConfiguration); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

/**
 * A configuration in YAML, read and written with SnakeYAML. Nested mappings become sections, and
 * the comment lines above each key are kept through a load and save.
 */
public class YamlConfiguration extends FileConfiguration {

    private final ValueConstructor constructor;
    private final Yaml yaml;

    public YamlConfiguration() {
        LoaderOptions loaderOptions = new LoaderOptions();
        loaderOptions.setProcessComments(true);
        loaderOptions.setMaxAliasesForCollections(Integer.MAX_VALUE);
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setProcessComments(true);
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setIndent(2);
        dumperOptions.setIndicatorIndent(2);
        dumperOptions.setIndentWithIndicator(true);
        dumperOptions.setSplitLines(false);
        constructor = new ValueConstructor(loaderOptions);
        // The indent is fixed at 2 here; Paper instead reads indent and width from options() each
        // time it saves.
        yaml = new Yaml(constructor, new Representer(dumperOptions), dumperOptions, loaderOptions);
    }

    @Override
    public String saveToString() {
        // Only comment lines above keys are written here, while Paper also writes the header,
        // footer and inline comments.
        MappingNode root = toNode(this);
        if (root.getValue().isEmpty()) {
            return "";
        }
        StringWriter writer = new StringWriter();
        yaml.serialize(root, writer);
        return writer.toString();
    }

    private MappingNode toNode(ConfigurationSection section) {
        ConfigurationSection defaults = section.getDefaultSection();
        List<NodeTuple> tuples = new ArrayList<>();
        for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
            Node key = yaml.represent(entry.getKey());
            // Other values go through SnakeYAML's plain Representer, whereas Paper's representer
            // writes a ConfigurationSerializable as a map with a "==" type key.
            Node value = entry.getValue() instanceof ConfigurationSection child
                    ? toNode(child) : yaml.represent(entry.getValue());
            List<String> lines = section.getComments(entry.getKey());
            if (lines.isEmpty() && defaults != null && section.get(entry.getKey(), null) == null) {
                // A key copied from the defaults brings its comments along.
                lines = defaults.getComments(entry.getKey());
            }
            key.setBlockComments(toCommentLines(lines));
            tuples.add(new NodeTuple(key, value));
        }
        return new MappingNode(Tag.MAP, tuples, DumperOptions.FlowStyle.BLOCK);
    }

    private static List<CommentLine> toCommentLines(List<String> lines) {
        List<CommentLine> comments = new ArrayList<>();
        for (String line : lines) {
            comments.add(line == null
                    ? new CommentLine(null, null, "", CommentType.BLANK_LINE)
                    : new CommentLine(null, null, line.isEmpty() ? "" : " " + line, CommentType.BLOCK));
        }
        return comments;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Node root;
        try {
            root = yaml.compose(new StringReader(contents));
        } catch (YAMLException exception) {
            throw new InvalidConfigurationException("Invalid YAML: " + exception.getMessage(), exception);
        }
        map.clear();
        if (root == null) {
            return;
        }
        if (!(root instanceof MappingNode mapping)) {
            throw new InvalidConfigurationException("Top level is not a map.");
        }
        try {
            fromNode(mapping, this);
        } catch (YAMLException exception) {
            throw new InvalidConfigurationException("Invalid YAML: " + exception.getMessage(), exception);
        }
    }

    private void fromNode(MappingNode node, ConfigurationSection section) {
        for (NodeTuple tuple : node.getValue()) {
            String key = String.valueOf(constructor.construct(tuple.getKeyNode()));
            // A map with a "==" type key becomes a section here too, whereas Paper builds the
            // ConfigurationSerializable object it names.
            if (tuple.getValueNode() instanceof MappingNode child) {
                fromNode(child, section.createSection(key));
            } else {
                section.set(key, constructor.construct(tuple.getValueNode()));
            }
            section.setComments(key, fromCommentLines(tuple.getKeyNode().getBlockComments()));
        }
    }

    private static List<String> fromCommentLines(List<CommentLine> comments) {
        List<String> lines = new ArrayList<>();
        if (comments != null) {
            for (CommentLine comment : comments) {
                if (comment.getCommentType() == CommentType.BLANK_LINE) {
                    lines.add(null);
                } else {
                    String line = comment.getValue();
                    lines.add(line.startsWith(" ") ? line.substring(1) : line);
                }
            }
        }
        return lines;
    }

    /** Loads the file; a missing or unreadable file gives an empty configuration (the latter logged). */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // No file yet: empty.
        } catch (IOException | InvalidConfigurationException exception) {
            logger().log(Level.SEVERE, "Cannot load " + file, exception);
        }
        return config;
    }

    /** Loads from the reader; unreadable text gives an empty configuration, logged. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException exception) {
            logger().log(Level.SEVERE, "Cannot load configuration from stream", exception);
        }
        return config;
    }

    private static Logger logger() {
        // With no server set this falls back to a JDK logger, whereas Paper always logs through
        // Bukkit.getLogger().
        return Bukkit.getServer() != null ? Bukkit.getLogger() : Logger.getLogger(YamlConfiguration.class.getName());
    }

    /** Builds plain Java values (strings, numbers, lists, maps) from scalar and sequence nodes. */
    private static final class ValueConstructor extends SafeConstructor {

        ValueConstructor(LoaderOptions options) {
            super(options);
        }

        Object construct(Node node) {
            return constructObject(node);
        }
    }
}
