/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.event.inventory;

import java.util.Map;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends CancellableEvent {
    private final HumanEntity who;
    private final Inventory top;
    private final ItemStack oldCursor;
    private final Map<Integer, ItemStack> newItems;

    /** newItems maps each raw slot to the stack it will hold. */
    public InventoryDragEvent(HumanEntity who, Inventory top, ItemStack oldCursor, Map<Integer, ItemStack> newItems) {
        this.who = who;
        this.top = top;
        this.oldCursor = oldCursor;
        this.newItems = newItems;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public Inventory getInventory() {
        return top;
    }

    public ItemStack getOldCursor() {
        return oldCursor;
    }

    /**
     * Returned as given and so writable, where Paper returns an unmodifiable view.
     */
    public Map<Integer, ItemStack> getNewItems() {
        return newItems;
    }
}
