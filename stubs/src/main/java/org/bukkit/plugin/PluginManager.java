/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);

    Permission getPermission(String name);

    void addPermission(Permission permission);
}
