/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;

/**
 * Bukkit's Plugin extends TabExecutor.
 */
public interface Plugin extends CommandExecutor {
    File getDataFolder();

    Logger getLogger();

    Server getServer();

    void onEnable();

    void onDisable();
}
