/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    ItemStack[] getContents();

    InventoryType getType();

    InventoryHolder getHolder();
}
