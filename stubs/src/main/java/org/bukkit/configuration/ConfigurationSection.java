/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** Paths are keys joined by dots. */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    Object get(String path);

    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    ConfigurationSection getConfigurationSection(String path);

    String getString(String path);

    String getString(String path, String def);

    boolean isInt(String path);

    int getInt(String path);

    int getInt(String path, int def);

    boolean getBoolean(String path, boolean def);

    List<String> getStringList(String path);
}
