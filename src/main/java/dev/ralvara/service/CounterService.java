package dev.ralvara.service;

import dev.ralvara.model.LimitRule;
import dev.ralvara.model.LimitScope;
import dev.ralvara.store.DataStore;

import java.util.Map;

import org.bukkit.entity.Player;

/**
 * Keeps the usage counters for counter-based limits.
 *
 * <p>Every counter key is built from the rule id plus the dimension that the
 * rule is scoped to.
 */
public final class CounterService {

    private final DataStore store;

    public CounterService(DataStore store) {
        this.store = store;
    }

    /**
     * Build the storage key for a given rule + player + scope combination.
     *
     * @param rule   the rule owning the counter
     * @param player the player, used for PLAYER scope and to find a world
     * @return a storage-safe counter key
     */
    public String key(LimitRule rule, Player player) {
        // The key shape is "<rule id>|<p, w or s>|<uuid, world name or global>", so every counter
        // of a rule starts with "<rule id>|", which reset and totalFor rely on. Example: rule
        // "tnt" in WORLD scope in world "nether" gives "tnt|w|nether".
        return switch (rule.scope()) {
            case PLAYER -> rule.id() + "|p|" + player.getUniqueId();
            case WORLD -> rule.id() + "|w|" + player.getWorld().getName();
            case SERVER -> rule.id() + "|s|global";
        };
    }

    /**
     * Current uses for this player under one rule, rolling the counter over
     * automatically when its time window has elapsed.
     *
     * @param rule   the rule
     * @param player the player
     * @return the active counter value for the current window
     */
    public long current(LimitRule rule, Player player) {
        String key = key(rule, player);
        long[] entry = store.entry(key);
        // A lapsed window is zeroed and restamped on read, so a stale count is never reported and
        // the new window starts at this call rather than at the old boundary.
        if (expired(rule, entry)) {
            entry[0] = 0L;
            entry[1] = System.currentTimeMillis();
            store.markDirty();
        }
        return entry[0];
    }

    /**
     * Adds (or subtracts) from the counter. Never negative.
     *
     * @param rule   the rule
     * @param player the player
     * @param delta  positive or negative amount (negative used on refunds)
     * @return the new counter value
     */
    public long add(LimitRule rule, Player player, long delta) {
        String key = key(rule, player);
        long[] entry = store.entry(key);
        // Rolls over like current() but without marking dirty on its own, because the write below
        // marks the store dirty anyway.
        if (expired(rule, entry)) {
            entry[0] = 0L;
            entry[1] = System.currentTimeMillis();
        }
        // Clamped at zero so a refund larger than the stored count cannot push the counter
        // negative; for example 2 + (-5) stores 0.
        entry[0] = Math.max(0L, entry[0] + delta);
        store.markDirty();
        return entry[0];
    }

    /**
     * @return how many more uses the player has before hitting {@code limit}
     */
    public long remaining(LimitRule rule, Player player, int limit) {
        // A negative limit is treated as no cap, which matches LimitService.UNLIMITED (-1).
        if (limit < 0) {
            return Long.MAX_VALUE;
        }
        // Calling current() may roll an expired window over first. Example: limit 5 with 7 uses
        // gives 0, not -2.
        return Math.max(0L, limit - current(rule, player));
    }

    /**
     * Seconds left in the current window, or -1 if the rule never resets.
     */
    public long secondsUntilReset(LimitRule rule, Player player) {
        if (rule.windowSeconds() <= 0) {
            return -1L;
        }
        long[] entry = store.entry(key(rule, player));
        // This reads the stored window start without rolling it over, so a lapsed window reports 0
        // until the next current() or add() resets it. Example: a 60 s window started 45 s ago
        // leaves 15.
        long elapsed = (System.currentTimeMillis() - entry[1]) / 1000L;
        return Math.max(0L, rule.windowSeconds() - elapsed);
    }

    /** Forget every counter belonging to a rule. */
    public void reset(LimitRule rule) {
        // The trailing "|" keeps rule "a" from clearing counters of rule "ab".
        store.clearPrefix(rule.id() + "|");
    }

    /** Forget every counter on the server. */
    public void resetAll() {
        store.clearAll();
    }

    /** @return the sum of every stored counter for the given rule */
    public long totalFor(LimitRule rule) {
        long total = 0L;
        String prefix = rule.id() + "|";
        for (Map.Entry<String, long[]> entry : store.view().entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                // Stored values are summed as they stand, including windows that have lapsed but
                // not yet been rolled over.
                total += entry.getValue()[0];
            }
        }
        return total;
    }

    private boolean expired(LimitRule rule, long[] entry) {
        int window = rule.windowSeconds();
        if (window <= 0) {
            return false;
        }
        // Multiplying by 1000L promotes to long, so a large window in seconds cannot overflow int.
        // Expiry is inclusive: exactly window seconds after the start counts as expired.
        return System.currentTimeMillis() - entry[1] >= window * 1000L;
    }
}
