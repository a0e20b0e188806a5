/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    Environment getEnvironment();

    Item dropItemNaturally(Location location, ItemStack item);

    enum Environment { NORMAL, NETHER, THE_END }
}
