/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Taking the result out of a crafting grid: the current item is the result. */
public class CraftItemEvent extends InventoryClickEvent {
    public CraftItemEvent(HumanEntity who, Inventory grid, ItemStack result) {
        // Always a plain left pick-up here; on a server crafting can also be shift-clicked.
        super(who, grid, grid, 0, 0, ClickType.LEFT, InventoryAction.PICKUP_ALL, result, null);
    }
}
