/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
