/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    UUID getUniqueId();

    World getWorld();

    Location getLocation();
}
