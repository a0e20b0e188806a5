/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A section read from and written to a YAML file; SnakeYAML does the parsing and writing. */
public class YamlConfiguration extends MemorySection {

    /** A missing or unreadable file gives an empty configuration, with the error logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            Object root = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            if (root instanceof Map<?, ?> values) {
                fill(config, values);
            }
        } catch (IOException | RuntimeException ex) {
            Bukkit.getLogger().severe("Cannot load " + file + ": " + ex.getMessage());
        }
        return config;
    }

    private static void fill(ConfigurationSection section, Map<?, ?> values) {
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map<?, ?> child) {
                fill(section.createSection(key), child);
            } else {
                section.set(key, entry.getValue());
            }
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(plain(this)), StandardCharsets.UTF_8);
    }

    private static Map<String, Object> plain(MemorySection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            out.put(key, value instanceof MemorySection child ? plain(child) : value);
        }
        return out;
    }
}
