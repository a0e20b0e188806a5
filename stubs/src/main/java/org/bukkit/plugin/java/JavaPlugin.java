/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private File dataFolder;
    private Logger logger;

    /** Called once by the stand-in's loader before onEnable. */
    public final void init(Server server, File dataFolder, String name) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(name);
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    public InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    /** Copies a resource of the plugin into the data folder, keeping an existing file unless replace. */
    public void saveResource(String name, boolean replace) {
        File target = new File(dataFolder, name);
        // Bukkit warns in the log on keeping an existing file; here it is silent.
        if (target.exists() && !replace) {
            return;
        }
        try (InputStream in = getResource(name)) {
            if (in == null) {
                throw new IllegalArgumentException("no resource " + name);
            }
            target.getParentFile().mkdirs();
            Files.write(target.toPath(), in.readAllBytes());
        } catch (IOException ex) {
            // Bukkit logs write failures instead.
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
