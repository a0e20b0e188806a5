package dev.ralvara.gui;

import dev.ralvara.RalvaRa;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.InventoryHolder;

/**
 * Routes inventory events to open menus. Each click is dispatched to the
 * Menu that owns the inventory.
 */
public final class MenuManager implements Listener {

    private final RalvaRa plugin;
    private final Map<UUID, Menu> open = new ConcurrentHashMap<>();

    public MenuManager(RalvaRa plugin) {
        this.plugin = plugin;
    }

    public void open(Menu menu) {
        // The menu is stored before it is opened, which replaces any earlier menu for the same
        // player.
        open.put(menu.viewer.getUniqueId(), menu);
        menu.open();
    }

    /** Drops the player's open menu and any pending prompt. */
    public void forget(Player player) {
        open.remove(player.getUniqueId());
        plugin.prompts().cancel(player);
    }

    /** Whether the given holder is one of our menus. */
    public boolean isMenu(InventoryHolder holder) {
        return holder instanceof Menu;
    }

    /**
     * LOWEST runs before other listeners, so they all see the event already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onClick(InventoryClickEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();
        // Only inventories held by a Menu are touched; every other inventory passes through
        // unchanged.
        if (!(holder instanceof Menu menu)) return;

        // Every click in a menu view is cancelled, even clicks in the player's own inventory, so
        // items can never be moved into or out of a menu.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Only react when the click lands in the menu's own inventory, not in
        // the viewer's own bag.
        if (event.getClickedInventory() == null
                || event.getClickedInventory().getHolder() != menu) {
            return;
        }
        // A failing menu handler is logged and the view is closed, so the exception does not
        // spread into the event system and the player is not left in a broken menu.
        try {
            menu.click(event);
        } catch (Exception ex) {
            plugin.getLogger().warning(
                    "Menu click failed for " + player.getName() + ": " + ex.getMessage());
            player.closeInventory();
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDrag(InventoryDragEvent event) {
        // Drags are cancelled whenever the top inventory is a menu, since a drag can span several
        // slots.
        if (event.getInventory().getHolder() instanceof Menu) {
            event.setCancelled(true);
        }
    }
}
