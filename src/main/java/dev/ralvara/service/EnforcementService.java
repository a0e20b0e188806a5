package dev.ralvara.service;

import dev.ralvara.RalvaRa;
import dev.ralvara.model.LimitRule;
import dev.ralvara.model.LimitType;
import dev.ralvara.model.ViolationAction;
import dev.ralvara.util.Compat;
import dev.ralvara.util.Txt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/**
 * Decides what happens when a limit condition is met: cancelling the action,
 * removing items, dropping items, messaging, titles, sounds, logging and
 * running commands.
 */
public final class EnforcementService {

    private final RalvaRa plugin;
    /**
     * Keyed by "<uuid>|<rule id>" holding the last notify time in ms; entries stay until forget()
     * runs for that player.
     */
    private final Map<String, Long> notifyCooldown = new HashMap<>();

    /** Sound played on a violation. */
    private static final String DENY_SOUND = "minecraft:block.note_block.bass";

    public EnforcementService(RalvaRa plugin) {
        this.plugin = plugin;
    }

    /**
     * Handle a violation. Cancels when the rule says so and notifies the player.
     *
     * @param player  offender (never null)
     * @param rule    rule that tripped
     * @param limit   its resolved limit for this player
     * @param current current counted value
     * @param event   the cancellable event, if any
     * @param item    the triggering item (may be empty)
     */
    public void violate(Player player, LimitRule rule, int limit, long current, Cancellable event, ItemStack item) {
        // Cancelling is only possible when an event is passed; state enforcement passes null and
        // relies on item removal instead.
        if (event != null && rule.has(ViolationAction.CANCEL)) {
            event.setCancelled(true);
        }
        Map<String, String> tags = tags(player, rule, limit, current, item, 0);

        // Message and title share one cooldown check, so both are sent or neither is.
        boolean notify = (rule.has(ViolationAction.MESSAGE) || rule.has(ViolationAction.TITLE))
                && canNotify(player, rule);
        if (rule.has(ViolationAction.MESSAGE) && notify) {
            // An empty per-rule message falls back to a shared template, chosen by whether the
            // rule bans the item or caps it.
            String template = rule.message().isEmpty()
                    ? plugin.messages().raw(rule.type() == LimitType.BANNED ? "banned-item" : "limit-reached")
                    : rule.message();
            player.sendMessage(plugin.messages().prefixed(template, tags));
        }
        if (rule.has(ViolationAction.TITLE) && notify) {
            Component main = plugin.messages().bare("title-main", tags);
            Component sub = plugin.messages().bare("title-sub", tags);
            player.showTitle(Title.title(main, sub,
                    Title.Times.times(Duration.ofMillis(150), Duration.ofMillis(1200), Duration.ofMillis(250))));
        }
        if (rule.has(ViolationAction.SOUND)) {
            // Throwable is caught so that an unknown sound key or an unsupported API cannot abort
            // the rest of the violation handling.
            try {
                player.playSound(player.getLocation(), DENY_SOUND, 0.8f, 0.7f);
            } catch (Throwable ignored) {
                Bukkit.getLogger().fine("sound playback unavailable");
            }
        }
        // Logs when either the rule asks for it or the global setting is on.
        if (rule.has(ViolationAction.LOG) || plugin.config().logViolations()) {
            plugin.getLogger().info(Txt.replace(
                    "%player% hit rule %rule% (%type%) - %current%/%limit% of %item%", tags));
        }
        if (rule.has(ViolationAction.COMMAND) && !rule.command().isEmpty()) {
            // Run the command as console on the main thread.
            String command = Txt.replace(rule.command(), tags);
            // Console dispatch is queued with runTask so it runs on the main thread whatever
            // thread called violate.
            Bukkit.getScheduler().runTask(plugin,
                    () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command));
        }
    }

    /**
     * Reconcile a player's current holdings against every rule they are in
     * scope for: purge banned items and shave overflow down to the allowed
     * amount, applying that rule's actions.
     */
    public void enforceState(Player player) {
        if (player == null || !player.isOnline()) {
            return;
        }
        // Passes are ordered banned, then inventory, then ender chest, so banned items are purged
        // before any amount cap counts them.
        for (LimitRule rule : plugin.config().rulesOf(LimitType.BANNED)) {
            handleState(player, rule, 0);
        }
        for (LimitRule rule : plugin.config().rulesOf(LimitType.INVENTORY)) {
            handleState(player, rule, rule.amount());
        }
        for (LimitRule rule : plugin.config().rulesOf(LimitType.ENDER_CHEST)) {
            handleState(player, rule, rule.amount());
        }
    }

    private void handleState(Player player, LimitRule rule, int fallbackLimit) {
        LimitService limits = plugin.limits();
        if (!limits.applies(rule, player)) {
            return;
        }
        int limit = limits.limitFor(rule, player);
        if (limit == LimitService.UNLIMITED) {
            return;
        }
        // Banned rules have an effective limit of 0; the configured amount is
        // irrelevant.
        if (rule.type() == LimitType.BANNED) {
            // Applied after the UNLIMITED check so that bypassing players still keep banned items.
            limit = 0;
        }
        int current = limits.countFor(player, rule);
        if (current <= limit) {
            return;
        }

        boolean drop = rule.has(ViolationAction.DROP) || (!rule.has(ViolationAction.REMOVE)
                && rule.has(ViolationAction.CANCEL) && plugin.config().dropExcessByDefault());
        // CANCEL implies removal here because a state pass has no event to cancel.
        boolean remove = rule.has(ViolationAction.REMOVE) || drop || rule.has(ViolationAction.CANCEL);
        int removed = 0;
        if (remove) {
            removed = limits.removeExcess(player, rule, limit, drop);
        }

        // Report the violation once per pass regardless of how many items
        // were removed.
        violate(player, rule, limit, current, null, sampleItem(player, rule));

        // Sent whenever items were taken, so it is not held back by the cooldown violate() just set.
        if (removed > 0) {
            Map<String, String> tags = tags(player, rule, limit, current, sampleItem(player, rule), removed);
            player.sendMessage(plugin.messages().component(
                    drop ? "excess-dropped" : "excess-removed", tags));
        }
    }

    /** Returns a representative matching stack for use in tag rendering. */
    private ItemStack sampleItem(Player player, LimitRule rule) {
        for (ItemStack stack : player.getInventory().getContents()) {
            if (rule.matcher().matches(stack)) {
                return stack;
            }
        }
        // Used when nothing matching is carried, such as an ender-chest-only hit, so the tags
        // still name an item.
        return new ItemStack(rule.matcher().icon());
    }

    /** Build the tag map used by message and log formatting. */
    public Map<String, String> tags(Player player, LimitRule rule, int limit, long current,
            ItemStack item, int amount) {
        Map<String, String> tags = new HashMap<>();
        tags.put("player", player == null ? "console" : player.getName());
        tags.put("rule", rule.id());
        tags.put("type", rule.type().display());
        tags.put("scope", rule.scope().display());
        tags.put("limit", limit == LimitService.UNLIMITED ? "unlimited" : String.valueOf(limit));
        tags.put("current", String.valueOf(current));
        tags.put("amount", String.valueOf(amount));
        tags.put("item", Compat.isEmpty(item)
                ? Txt.pretty(rule.matcher().summary())
                : Txt.pretty(item.getType().name()));
        return tags;
    }

    /** Avoids spamming the same message to the same player. */
    private boolean canNotify(Player player, LimitRule rule) {
        int cooldown = plugin.config().notifyCooldownSeconds();
        if (cooldown <= 0) {
            return true;
        }
        String key = player.getUniqueId() + "|" + rule.id();
        long now = System.currentTimeMillis();
        Long last = notifyCooldown.get(key);
        // Multiplying by 1000L keeps the cooldown arithmetic in long.
        if (last != null && now - last < cooldown * 1000L) {
            return false;
        }
        notifyCooldown.put(key, now);
        return true;
    }

    /** Drop the cooldown cache for a player. */
    public void forget(UUID uuid) {
        // Matches by string prefix on the uuid, which is fixed-length, so one player's entries
        // never match another's.
        notifyCooldown.keySet().removeIf(key -> key.startsWith(uuid.toString()));
    }

    // ----------------------------------------------------------------- checks

    /**
     * Check whether an action involving a banned item should be blocked.
     * Returns true (and cancels the event) on a violation.
     *
     * @param player who is attempting the action
     * @param item   the item involved
     * @param event  cancellable event to block, if the action can be cancelled
     * @return whether the action was blocked
     */
    public boolean checkBanned(Player player, ItemStack item, Cancellable event) {
        LimitRule rule = plugin.limits().firstBanned(player, item);
        if (rule == null) {
            return false;
        }
        // Banned rules are reported as 1 against a limit of 0. This cancels even when the rule
        // lacks the CANCEL action.
        violate(player, rule, 0, 1L, event, item);
        if (event != null) {
            event.setCancelled(true);
        }
        return true;
    }

    /**
     * Check a counter based rule BEFORE the action.
     * If the resulting total would exceed the limit, notify and stop; otherwise
     * charge the counter.
     *
     * @param player the player
     * @param type   the counter rule type
     * @param item   item involved
     * @param delta  how much this action will consume / produce
     * @param event  cancellable event (may be null)
     * @return true if blocked
     */
    public boolean checkCounter(Player player, LimitType type, ItemStack item, int delta, Cancellable event) {
        // Non-positive deltas and empty items never charge or block.
        if (Compat.isEmpty(item) || delta <= 0) {
            return false;
        }
        LimitService limits = plugin.limits();
        // Every matching rule is checked before any is charged, so an action that one rule refuses
        // charges none.
        List<LimitRule> toCharge = new ArrayList<>();
        for (LimitRule rule : plugin.config().rulesOf(type)) {
            if (!limits.applies(rule, player) || !rule.matcher().matches(item)) {
                continue;
            }
            int limit = limits.limitFor(rule, player);
            if (limit == LimitService.UNLIMITED) {
                continue;
            }
            long current = plugin.counters().current(rule, player);
            // A single action that would overshoot is refused as a whole; for example with limit
            // 10, current 8 and delta 3, it is blocked rather than partly allowed.
            if (current + delta > limit) {
                violate(player, rule, limit, current, event, item);
                return true;
            }
            toCharge.add(rule);
        }
        toCharge.forEach(rule -> plugin.counters().add(rule, player, delta));
        return false;
    }

    /**
     * Check an inventory based rule for {@code delta} incoming items
     * added to the player. Banned rules win first, then inventory limits.
     *
     * @param player the player gaining the item
     * @param item   the incoming stack (used to resolve banned)
     * @param delta  how many items are added
     * @param event  cancellable event (may be null)
     * @return true if blocked
     */
    public boolean checkGain(Player player, ItemStack item, int delta, Cancellable event) {
        if (Compat.isEmpty(item) || delta <= 0) {
            return false;
        }
        if (checkBanned(player, item, event)) {
            return true;
        }
        LimitService limits = plugin.limits();
        for (LimitRule rule : plugin.config().rulesOf(LimitType.INVENTORY)) {
            if (!limits.applies(rule, player) || !rule.matcher().matches(item)) {
                continue;
            }
            int limit = limits.limitFor(rule, player);
            if (limit == LimitService.UNLIMITED) {
                continue;
            }
            // Only countCarried is used, even for ender chest or banned type rules, which are not
            // looped here.
            int current = limits.countCarried(player, rule);
            if (current + delta > limit) {
                violate(player, rule, limit, current, event, item);
                // Cancels regardless of the rule's CANCEL action, because a gain over the cap is
                // always refused.
                if (event != null) {
                    event.setCancelled(true);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Give back previously charged counter uses by decrementing every matching
     * counter of the given type.
     */
    public void refund(Player player, LimitType type, ItemStack item, int delta) {
        // Mirrors the guards in checkCounter, so only rules that could have charged are refunded.
        // A rule whose scope changed since charging is skipped.
        if (Compat.isEmpty(item) || delta <= 0) {
            return;
        }
        for (LimitRule rule : plugin.config().rulesOf(type)) {
            if (plugin.limits().applies(rule, player) && rule.matcher().matches(item)
                    && plugin.limits().limitFor(rule, player) != LimitService.UNLIMITED) {
                plugin.counters().add(rule, player, -delta);
            }
        }
    }
}
