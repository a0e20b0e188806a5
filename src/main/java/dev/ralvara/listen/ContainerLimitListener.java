package dev.ralvara.listen;

import dev.ralvara.RalvaRa;
import dev.ralvara.model.LimitRule;
import dev.ralvara.model.LimitType;
import dev.ralvara.service.LimitService;
import dev.ralvara.util.Compat;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Enforces CONTAINER rules when a player puts items into an open non-player inventory by click or
 * drag.
 */
public final class ContainerLimitListener implements Listener {

    private final RalvaRa plugin;

    public ContainerLimitListener(RalvaRa plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGH priority with ignoreCancelled skips moves that an earlier listener already blocked.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        Inventory top = event.getInventory();
        // Crafting, player and creative views have the player's own inventory on top, so they are
        // not limited.
        if (!isContainer(top)) {
            return;
        }

        // A shift-click moves the clicked stack. Otherwise the cursor stack is placed; an empty
        // cursor takes out or throws out, which is never limited.
        ItemStack moving = movingStack(event);
        if (Compat.isEmpty(moving)) {
            return;
        }

        // A shift-click only moves into the container when it starts in the bottom inventory
        boolean intoTop = event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY
                ? event.getRawSlot() >= top.getSize()
                : event.getRawSlot() < top.getSize();
        if (!intoTop) {
            return;
        }

        // The whole stack amount counts as added, even if only part of it would fit.
        check(player, top, moving, moving.getAmount(), event);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        Inventory top = event.getInventory();
        if (!isContainer(top)) {
            return;
        }

        int added = 0;
        for (Map.Entry<Integer, ItemStack> entry : event.getNewItems().entrySet()) {
            // Raw slots below the top size belong to the container. For example, with a 27-slot
            // chest, a drag over raw slots 5 and 30 counts only slot 5. Each new stack includes
            // what the slot held, which countIn already counts, so that is taken off.
            if (entry.getKey() < top.getSize()) {
                ItemStack before = top.getItem(entry.getKey());
                added += entry.getValue().getAmount() - (Compat.isEmpty(before) ? 0 : before.getAmount());
            }
        }
        if (added <= 0) {
            return;
        }

        // The old cursor is the stack being spread, so it is the one matched against rules.
        check(player, top, event.getOldCursor(), added, event);
    }

    private void check(Player player, Inventory container, ItemStack moving, int delta, Cancellable event) {
        LimitService limits = plugin.limits();
        for (LimitRule rule : plugin.config().rulesOf(LimitType.CONTAINER)) {
            if (!limits.applies(rule, player) || !rule.matcher().matches(moving)) {
                continue;
            }
            int limit = limits.limitFor(rule, player);
            if (limit == LimitService.UNLIMITED) {
                continue;
            }
            int current = limits.countIn(container, rule);
            // For example, with a limit of 16 and 10 already inside, adding 8 gives 18 and
            // violates. Adding 6 gives 16 and is allowed.
            if (current + delta > limit) {
                plugin.enforcement().violate(player, rule, limit, current, event, moving);
                // The first violated rule ends the check, so later rules are not evaluated for
                // this move.
                return;
            }
        }
    }

    private ItemStack movingStack(InventoryClickEvent event) {
        if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
            return event.getCurrentItem();
        }
        return event.getCursor();
    }

    private boolean isContainer(Inventory inventory) {
        if (inventory == null) {
            return false;
        }
        InventoryType type = inventory.getType();
        return type != InventoryType.CRAFTING
                && type != InventoryType.PLAYER
                && type != InventoryType.CREATIVE;
    }
}
