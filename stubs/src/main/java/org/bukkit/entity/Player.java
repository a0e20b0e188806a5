/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    boolean isOnline();

    void playSound(Location location, String sound, float volume, float pitch);
}
