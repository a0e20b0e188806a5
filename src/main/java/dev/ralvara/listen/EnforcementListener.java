/*
 * Passes player actions to EnforcementService. Each check method gets the event so that it can
 * cancel it, and returns true when it refused the action. A handler charges a counter rule only
 * after checkBanned or checkGain has let the action through, so a refused action is never counted.
 * Handlers run at HIGH priority, and most of them skip events that are already cancelled. On join
 * the listener runs a state pass when enforce-on-join is set. On quit it drops the player's state
 * from the enforcement service and the menu manager.
 */
package dev.ralvara.listen;

import dev.ralvara.RalvaRa;
import dev.ralvara.model.LimitType;
import dev.ralvara.service.EnforcementService;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Hands what players do to EnforcementService: each action is checked against banned and amount
 * rules first, and only an action that is still allowed is charged to the counter rules.
 */
public final class EnforcementListener implements Listener {

    private final RalvaRa plugin;

    public EnforcementListener(RalvaRa plugin) {
        this.plugin = plugin;
    }

    /**
     * Pickups go through checkGain, which is given the stack's amount, instead of checkBanned.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent event) {
        // Mobs and other entities that pick items up are left alone.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        ItemStack stack = event.getItem().getItemStack();
        EnforcementService enforcement = plugin.enforcement();
        if (!enforcement.checkGain(player, stack, stack.getAmount(), event)) {
            enforcement.checkCounter(player, LimitType.PICKUP, stack, stack.getAmount(), event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // The result slot can be empty, so checkBanned may receive null; only a non-null result is
        // charged, by its full amount.
        ItemStack result = event.getCurrentItem();
        if (!plugin.enforcement().checkBanned(player, result, event) && result != null) {
            plugin.enforcement().checkCounter(player, LimitType.CRAFT, result, result.getAmount(), event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        // Placing one block charges 1, whatever the size of the stack in hand.
        ItemStack item = event.getItemInHand();
        if (!plugin.enforcement().checkBanned(event.getPlayer(), item, event)) {
            plugin.enforcement().checkCounter(event.getPlayer(), LimitType.PLACE, item, 1, event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        // The broken block is turned into an item of the same material, so the same matchers
        // apply; breaking is charged but not checked for banned items.
        ItemStack block = new ItemStack(event.getBlock().getType());
        Player player = event.getPlayer();
        // With place-counter-refund-on-break on, an allowed break of cobblestone gives back one
        // placement of cobblestone; a refused break refunds nothing.
        if (!plugin.enforcement().checkCounter(player, LimitType.BREAK, block, 1, event)
                && plugin.config().refundOnBreak()) {
            plugin.enforcement().refund(player, LimitType.PLACE, block, 1);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDrop(PlayerDropItemEvent event) {
        ItemStack stack = event.getItemDrop().getItemStack();
        // The whole dropped stack is charged; drops are not checked for banned items.
        plugin.enforcement().checkCounter(event.getPlayer(), LimitType.DROP, stack, stack.getAmount(), event);
    }

    /**
     * Not ignoreCancelled: a right click into the air reaches listeners already cancelled, and it
     * is still a use.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onUse(PlayerInteractEvent event) {
        // The event fires once for each hand, so only the main hand is counted; otherwise one
        // click could be charged twice.
        if (event.getHand() != EquipmentSlot.HAND
                || (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK)) {
            return;
        }
        // getItem() is null when the hand is empty; the banned and counter checks both receive it
        // as it is.
        ItemStack item = event.getItem();
        if (!plugin.enforcement().checkBanned(event.getPlayer(), item, event)) {
            plugin.enforcement().checkCounter(event.getPlayer(), LimitType.USE, item, 1, event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onJoin(PlayerJoinEvent event) {
        if (plugin.config().enforceOnJoin()) {
            plugin.enforcement().enforceState(event.getPlayer());
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onQuit(PlayerQuitEvent event) {
        plugin.enforcement().forget(event.getPlayer().getUniqueId());
        plugin.menus().forget(event.getPlayer());
    }
}
