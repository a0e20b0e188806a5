/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
