/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.event.inventory;

public enum InventoryAction {
    NOTHING, PICKUP_ALL, PLACE_ALL, SWAP_WITH_CURSOR, MOVE_TO_OTHER_INVENTORY, DROP_ALL_SLOT, CLONE_STACK
}
