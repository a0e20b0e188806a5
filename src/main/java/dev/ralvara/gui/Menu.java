package dev.ralvara.gui;

import dev.ralvara.RalvaRa;
import dev.ralvara.util.Compat;
import dev.ralvara.util.Items;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * A chest menu shown to one viewer. The menu holds its own inventory, which is how MenuManager
 * tells a menu click from any other. Menus are opened through MenuManager.open().
 */
public abstract class Menu implements InventoryHolder {

    protected final RalvaRa plugin;
    protected final Player viewer;
    /** Where back() returns to; null for the root menu, whose back() closes the view. */
    protected final Menu parent;
    /**
     * This is null until the first open(). refresh(), set() and the fill helpers all need it.
     */
    private Inventory inventory;

    protected Menu(RalvaRa plugin, Player viewer, Menu parent) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.parent = parent;
    }

    protected abstract Component title();

    /** A multiple of 9. */
    protected abstract int size();

    /** Draws every item; runs on each open and refresh. */
    protected abstract void render();

    /** A click on one of this menu's own slots; the event is already cancelled. */
    public abstract void click(InventoryClickEvent event);

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** A fresh inventory each time, so reopening after a chat prompt shows the current state. */
    void open() {
        // The menu is the holder, which is how MenuManager recognises the clicks as its own.
        inventory = Bukkit.createInventory(this, size(), title());
        // The menu is rendered before it is shown, so the viewer never sees it half drawn.
        render();
        viewer.openInventory(inventory);
    }

    /** Redraws in place, in the inventory the viewer is looking at. */
    public void refresh() {
        // Everything is cleared first, so items that the new render no longer sets do not linger.
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, null);
        }
        render();
    }

    public void back() {
        if (parent != null) {
            // Going back reopens the parent through the manager, which builds it a new inventory.
            plugin.menus().open(parent);
        } else {
            viewer.closeInventory();
        }
    }

    protected void set(int slot, ItemStack item) {
        inventory.setItem(slot, item);
    }

    /** Fills the empty slots of the outer edge. */
    protected void border() {
        int size = inventory.getSize();
        for (int slot = 0; slot < size; slot++) {
            // These are the first row, the last row, and the first and last column. In a 27-slot
            // menu that is slots 0-8, 18-26, 9 and 17.
            if (slot < 9 || slot >= size - 9 || slot % 9 == 0 || slot % 9 == 8) {
                fill(slot);
            }
        }
    }

    /** Fills the empty slots of the last row. */
    protected void bottomRow() {
        for (int slot = inventory.getSize() - 9; slot < inventory.getSize(); slot++) {
            fill(slot);
        }
    }

    private void fill(int slot) {
        // Only empty slots are filled. Buttons set before border() or bottomRow() are therefore
        // kept.
        if (Compat.isEmpty(inventory.getItem(slot))) {
            set(slot, Items.of(Compat.material("BLACK_STAINED_GLASS_PANE", "GRAY_STAINED_GLASS_PANE"))
                    .name(" ").hideAll().build());
        }
    }

    protected ItemStack backButton() {
        return Items.of(Compat.material("ARROW")).name("<gray>Back</gray>").build();
    }
}
