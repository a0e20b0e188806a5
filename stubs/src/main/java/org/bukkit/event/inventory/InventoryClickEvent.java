/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A click in an open view: raw slots below the top inventory's size are the top inventory. */
public class InventoryClickEvent extends CancellableEvent {
    private final HumanEntity who;
    private final Inventory top;
    private final Inventory clicked;
    private final int slot;
    private final int rawSlot;
    private final ClickType click;
    private final InventoryAction action;
    private final ItemStack current;
    private final ItemStack cursor;

    public InventoryClickEvent(HumanEntity who, Inventory top, Inventory clicked, int slot, int rawSlot,
            ClickType click, InventoryAction action, ItemStack current, ItemStack cursor) {
        this.who = who;
        this.top = top;
        this.clicked = clicked;
        this.slot = slot;
        this.rawSlot = rawSlot;
        this.click = click;
        this.action = action;
        this.current = current;
        this.cursor = cursor;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    /** The top inventory of the view. */
    public Inventory getInventory() {
        return top;
    }

    public Inventory getClickedInventory() {
        return clicked;
    }

    public int getSlot() {
        return slot;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }

    public InventoryAction getAction() {
        return action;
    }

    public ItemStack getCurrentItem() {
        return current;
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }
}
