/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, ENDER_CHEST, PLAYER, CRAFTING, CREATIVE
}
