package dev.ralvara.service;

import dev.ralvara.RalvaRa;
import dev.ralvara.model.LimitRule;
import dev.ralvara.model.LimitType;
import dev.ralvara.util.Compat;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Queries about limits: what applies, what the effective limit is for
 * a player, and how many matching items they currently hold. Also removes
 * excess items when explicitly asked to.
 */
public final class LimitService {

    /** Sentinel value meaning "no cap". */
    public static final int UNLIMITED = -1;

    private final RalvaRa plugin;

    public LimitService(RalvaRa plugin) {
        this.plugin = plugin;
    }

    /**
     * @return every rule of a given type
     */
    public List<LimitRule> rulesOf(LimitType type) {
        return plugin.config().rulesOf(type);
    }

    /**
     * Check whether a rule is in scope for the player's current world / gamemode
     * and not disabled. Is also safe to call with a null player, treating that
     * as a console invocation that applies everywhere.
     *
     * @param rule   the rule
     * @param player the player (or null for console style queries)
     * @return whether the rule should be considered
     */
    public boolean applies(LimitRule rule, Player player) {
        // Rules with an empty matcher never apply, even with a null player.
        if (!rule.enabled() || rule.matcher().isEmpty()) {
            return false;
        }
        if (player == null) {
            return true;
        }
        if (!rule.worlds().isEmpty() && !rule.worlds().contains(player.getWorld().getName())) {
            return false;
        }
        if (!rule.gameModes().isEmpty() && !rule.gameModes().contains(player.getGameMode().name())) {
            return false;
        }
        return true;
    }

    /**
     * Effective limit for one player, honouring bypass permissions and OP
     * overrides. Returns -1 when the player is exempt.
     *
     * @param rule   the rule
     * @param player target player
     * @return the limit, or {@link #UNLIMITED}
     */
    public int limitFor(LimitRule rule, Player player) {
        if (player == null) {
            return rule.amount();
        }
        // A global bypass permission wins over both per-rule bypass and OP overrides.
        if (player.hasPermission("ralvara.bypass.*") || player.hasPermission(rule.bypassPermission())) {
            return UNLIMITED;
        }
        if (player.isOp()) {
            Integer override = rule.overrides().get(player.getName());
            if (override != null) {
                // A negative override means no cap, the same as UNLIMITED.
                return override < 0 ? UNLIMITED : override;
            }
        }
        return rule.amount();
    }

    /**
     * Count how many items in an inventory match a rule. Includes every slot
     * of the inventory.
     *
     * @param inventory inventory to scan
     * @param rule      rule whose matcher filters the items
     * @return number of matching items
     */
    public int countIn(Inventory inventory, LimitRule rule) {
        if (inventory == null) {
            return 0;
        }
        int total = 0;
        for (ItemStack stack : inventory.getContents()) {
            if (rule.matcher().matches(stack)) {
                // Empty or missing slots are expected to fail matches(), since getAmount is read
                // only for matching stacks.
                total += stack.getAmount();
            }
        }
        return total;
    }

    /**
     * Count matching items in the player's carried inventory, including armour,
     * offhand and ender chest where the rule opts in.
     *
     * @param player player to scan
     * @param rule   rule controlling scope
     * @return number of matching items
     */
    public int countCarried(Player player, LimitRule rule) {
        PlayerInventory inventory = player.getInventory();
        int total = 0;
        // Storage contents exclude armour and offhand, which are opt-in below to avoid counting
        // them twice.
        for (ItemStack stack : inventory.getStorageContents()) {
            if (rule.matcher().matches(stack)) {
                total += stack.getAmount();
            }
        }
        if (rule.countArmor()) {
            for (ItemStack stack : inventory.getArmorContents()) {
                if (rule.matcher().matches(stack)) {
                    total += stack.getAmount();
                }
            }
        }
        if (rule.countOffhand() && rule.matcher().matches(inventory.getItemInOffHand())) {
            total += inventory.getItemInOffHand().getAmount();
        }
        if (rule.countEnderChest()) {
            total += countIn(player.getEnderChest(), rule);
        }
        return total;
    }

    /**
     * Current count for a rule: carried items for inventory and banned rules,
     * ender chest contents for ender chest rules, otherwise the usage counter.
     *
     * @param player player to scan
     * @param rule   rule controlling scope
     * @return number of matching items
     */
    public int countFor(Player player, LimitRule rule) {
        return switch (rule.type()) {
            case INVENTORY, BANNED -> countCarried(player, rule);
            case ENDER_CHEST -> countIn(player.getEnderChest(), rule);
            // Counter values are long and are capped at Integer.MAX_VALUE before narrowing so a
            // huge counter cannot wrap negative.
            default -> (int) Math.min(Integer.MAX_VALUE, plugin.counters().current(rule, player));
        };
    }

    /**
     * First matching banned rule in scope for the player, or null.
     *
     * @param player the player
     * @param stack  the candidate item
     * @return the triggering rule, or null if the player is clear
     */
    public LimitRule firstBanned(Player player, ItemStack stack) {
        if (Compat.isEmpty(stack)) {
            return null;
        }
        for (LimitRule rule : rulesOf(LimitType.BANNED)) {
            if (!applies(rule, player)) {
                continue;
            }
            if (!rule.matcher().matches(stack)) {
                continue;
            }
            // players exempt from the rule are skipped
            if (limitFor(rule, player) == UNLIMITED) {
                continue;
            }
            return rule;
        }
        return null;
    }

    /**
     * Remove matching items beyond {@code limit} from the player. When
     * {@code drop} is set the spilled items are dropped instead of just
     * deleted.
     *
     * @param player player to reconcile
     * @param rule   offending rule
     * @param limit  allowed amount
     * @param drop   drop the excess on the ground if true
     * @return how many items were removed
     */
    public int removeExcess(Player player, LimitRule rule, int limit, boolean drop) {
        int current = countFor(player, rule);
        // A negative limit is treated as 0 here, so everything matching is excess.
        int excess = current - Math.max(0, limit);
        if (excess <= 0) {
            return 0;
        }
        int removed;
        if (rule.type() == LimitType.ENDER_CHEST) {
            removed = strip(player.getEnderChest(), rule, excess, player, drop,
                    0, player.getEnderChest().getSize() - 1);
        } else {
            PlayerInventory inventory = player.getInventory();
            // PlayerInventory slots 0-35 are main storage, 36-39 armour and 40 the offhand.
            // Storage is drained first, then offhand, then armour, then the ender chest last.
            removed = strip(inventory, rule, excess, player, drop, 0, 35);
            if (removed < excess && rule.countOffhand()) {
                removed += strip(inventory, rule, excess - removed, player, drop, 40, 40);
            }
            if (removed < excess && rule.countArmor()) {
                removed += strip(inventory, rule, excess - removed, player, drop, 36, 39);
            }
            if (removed < excess && rule.countEnderChest()) {
                removed += strip(player.getEnderChest(), rule, excess - removed, player, drop,
                        0, player.getEnderChest().getSize() - 1);
            }
        }
        return removed;
    }

    /**
     * Strip a budgeted matching subset from an inventory across a slot range.
     *
     * @return how many items were removed
     */
    private int strip(Inventory inventory, LimitRule rule, int budget, Player player, boolean drop, int fromSlot, int toSlot) {
        if (budget <= 0) {
            return 0;
        }
        int removed = 0;
        // Clamped so a range past the end of a smaller inventory cannot index out of bounds.
        int highest = Math.min(toSlot, inventory.getSize() - 1);
        // Walks from the highest slot down, so the hotbar (slots 0-8) is emptied last.
        for (int slot = highest; slot >= fromSlot && removed < budget; slot--) {
            ItemStack stack = inventory.getItem(slot);
            if (!rule.matcher().matches(stack)) {
                continue;
            }
            int take = Math.min(stack.getAmount(), budget - removed);
            if (drop) {
                // The dropped copy is made before the stack is shrunk, so it carries the original
                // metadata with only the taken amount.
                ItemStack dropped = stack.clone();
                dropped.setAmount(take);
                player.getWorld().dropItemNaturally(player.getLocation(), dropped);
            }
            if (take >= stack.getAmount()) {
                inventory.setItem(slot, null);
            } else {
                stack.setAmount(stack.getAmount() - take);
                // Written back with setItem so the inventory registers the change even if getItem
                // returned a copy.
                inventory.setItem(slot, stack);
            }
            removed += take;
        }
        return removed;
    }

}
