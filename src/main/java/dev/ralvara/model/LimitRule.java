/*
 * Models one limit rule: its item group, type and scope, allowance, world and game-mode lists,
 * violation actions, per-name overrides and counting switches. The id is lower-cased once at
 * construction and forms the bypass permission node. load builds a rule from a configuration
 * section, handing the matcher subsection to ItemMatcher.load. save writes the rule back and omits
 * keys that hold their defaults. The collections are returned live, so changes made through their
 * getters alter the rule itself.
 */
package dev.ralvara.model;

import dev.ralvara.util.Compat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

/**
 * A single limit rule: which items it watches, where, for whom, with which
 * allowance and what happens when the allowance is exceeded.
 */
public final class LimitRule {

    /**
     * Lower-cased in the constructor; a null id throws a NullPointerException there.
     */
    private final String id;

    private boolean enabled = true;
    private LimitType type = LimitType.INVENTORY;
    private LimitScope scope = LimitScope.PLAYER;
    /**
     * Allowance; the setter, which load also uses, clamps it to zero or more.
     */
    private int amount = 16;
    private int windowSeconds = 0;
    private int priority = 0;

    /**
     * Never null, because the setter swaps null for an empty matcher, which matches nothing.
     */
    private ItemMatcher matcher = new ItemMatcher();

    private final Set<String> worlds = new LinkedHashSet<>();
    private final Set<String> gameModes = new LinkedHashSet<>();

    /**
     * Starts as CANCEL and MESSAGE. EnumSet iterates in enum declaration order, which is also the
     * order save writes them.
     */
    private final EnumSet<ViolationAction> actions = EnumSet.noneOf(ViolationAction.class);
    /**
     * Keys compare case-insensitively, so vip and VIP are one override and the value loaded last
     * wins.
     */
    private final Map<String, Integer> overrides = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private String command = "";
    private String message = "";
    private String iconOverride = "";

    /**
     * Defaults are ender chest off and armor and offhand on; save writes only the values that
     * differ from these.
     */
    private boolean countEnderChest = false;
    private boolean countArmor = true;
    private boolean countOffhand = true;

    public LimitRule(String id) {
        // Locale.ROOT keeps the lower-casing independent of the server locale.
        this.id = id.toLowerCase(Locale.ROOT);
        this.actions.add(ViolationAction.CANCEL);
        this.actions.add(ViolationAction.MESSAGE);
    }

    public String id() {
        return id;
    }

    public boolean enabled() {
        return enabled;
    }

    public void enabled(boolean value) {
        this.enabled = value;
    }

    public LimitType type() {
        return type;
    }

    public void type(LimitType value) {
        this.type = value;
    }

    public LimitScope scope() {
        // The stored scope is kept even when the type ignores it, so switching back to a scoped
        // type restores it. Unscoped types always report PLAYER.
        return type.supportsScope() ? scope : LimitScope.PLAYER;
    }

    public void scope(LimitScope value) {
        this.scope = value;
    }

    public int amount() {
        return amount;
    }

    public void amount(int value) {
        this.amount = Math.max(0, value);
    }

    public int windowSeconds() {
        return windowSeconds;
    }

    public void windowSeconds(int value) {
        this.windowSeconds = Math.max(0, value);
    }

    public int priority() {
        return priority;
    }

    public void priority(int value) {
        this.priority = value;
    }

    public ItemMatcher matcher() {
        return matcher;
    }

    public void matcher(ItemMatcher value) {
        // Null becomes an empty matcher, which matches nothing.
        this.matcher = value == null ? new ItemMatcher() : value;
    }

    public Set<String> worlds() {
        return worlds;
    }

    public Set<String> gameModes() {
        return gameModes;
    }

    public EnumSet<ViolationAction> actions() {
        return actions;
    }

    public Map<String, Integer> overrides() {
        return overrides;
    }

    public String command() {
        return command;
    }

    public void command(String value) {
        this.command = value == null ? "" : value;
    }

    public String message() {
        return message;
    }

    public void message(String value) {
        this.message = value == null ? "" : value;
    }

    public String iconOverride() {
        return iconOverride;
    }

    public void iconOverride(String value) {
        this.iconOverride = value == null ? "" : value;
    }

    public boolean countEnderChest() {
        return countEnderChest;
    }

    public void countEnderChest(boolean value) {
        this.countEnderChest = value;
    }

    public boolean countArmor() {
        return countArmor;
    }

    public void countArmor(boolean value) {
        this.countArmor = value;
    }

    public boolean countOffhand() {
        return countOffhand;
    }

    public void countOffhand(boolean value) {
        this.countOffhand = value;
    }

    public boolean has(ViolationAction action) {
        return actions.contains(action);
    }

    public void toggle(ViolationAction action) {
        // remove returns false only when the action was absent, so one call flips its membership.
        if (!actions.remove(action)) {
            actions.add(action);
        }
    }

    /**
     * Because id is lower-case, a rule created as Diamonds gets ralvara.bypass.diamonds.
     */
    public String bypassPermission() {
        return "ralvara.bypass." + id;
    }

    /** Material used to represent this rule. */
    public Material icon() {
        // The override wins only when it resolves to a real item; otherwise the matcher or type
        // decides.
        Material override = Compat.materialOrNull(iconOverride);
        if (override != null && Compat.isRealItem(override)) {
            return override;
        }
        // The matcher always gives a real item, falling back to a name tag, so whether one of its
        // plain entries is a real item decides between its icon and the type's.
        boolean plain = matcher.entries().stream()
                .anyMatch(entry -> Compat.isRealItem(Compat.materialOrNull(entry)));
        // The type's icon name is tried first, with PAPER as the second choice.
        return plain ? matcher.icon() : Compat.material(type.icon(), "PAPER");
    }

    public static LimitRule load(String id, ConfigurationSection section) {
        LimitRule rule = new LimitRule(id);
        // The section must be non-null, since it is read directly.
        rule.enabled = section.getBoolean("enabled", true);
        rule.type = LimitType.parse(section.getString("type"), LimitType.INVENTORY);
        rule.scope = LimitScope.parse(section.getString("scope"), LimitScope.PLAYER);
        rule.amount(section.getInt("amount", 16));
        rule.windowSeconds(section.getInt("window-seconds", 0));
        // Priority is stored as read, negatives included, unlike amount and window, which are
        // clamped by their setters.
        rule.priority = section.getInt("priority", 0);
        // A missing matcher subsection gives an empty matcher.
        rule.matcher = ItemMatcher.load(section.getConfigurationSection("matcher"));
        rule.command(section.getString("command", ""));
        rule.message(section.getString("message", ""));
        rule.iconOverride(section.getString("icon", ""));
        rule.countEnderChest = section.getBoolean("count-ender-chest", false);
        rule.countArmor = section.getBoolean("count-armor", true);
        rule.countOffhand = section.getBoolean("count-offhand", true);

        for (String world : section.getStringList("worlds")) {
            if (world != null && !world.isBlank()) {
                rule.worlds.add(world.trim());
            }
        }
        for (String mode : section.getStringList("gamemodes")) {
            if (mode != null && !mode.isBlank()) {
                // Upper-cased with Locale.ROOT, so survival and SURVIVAL load as one entry.
                rule.gameModes.add(mode.trim().toUpperCase(Locale.ROOT));
            }
        }
        // Clears the constructor's defaults so the listed actions replace them; unparseable names
        // are dropped.
        rule.actions.clear();
        for (String raw : section.getStringList("actions")) {
            ViolationAction action = ViolationAction.parse(raw);
            if (action != null) {
                rule.actions.add(action);
            }
        }
        // If nothing valid remains, the defaults come back, so an empty actions list saved from
        // this rule loads back as CANCEL and MESSAGE.
        if (rule.actions.isEmpty()) {
            rule.actions.add(ViolationAction.CANCEL);
            rule.actions.add(ViolationAction.MESSAGE);
        }
        for (String entry : section.getStringList("overrides")) {
            // lastIndexOf lets the name itself contain '=', and split <= 0 skips entries with no
            // '=' or an empty name. For example, vip = 32 trims to vip mapped to 32, while
            // vip=lots is skipped.
            int split = entry.lastIndexOf('=');
            if (split <= 0) {
                continue;
            }
            String name = entry.substring(0, split).trim();
            try {
                rule.overrides.put(name, Integer.parseInt(entry.substring(split + 1).trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return rule;
    }

    public void save(ConfigurationSection section) {
        section.set("enabled", enabled);
        section.set("type", type.name());
        // Scope is written only for types that use it.
        section.set("scope", type.supportsScope() ? scope.name() : null);
        section.set("amount", amount);
        section.set("window-seconds", windowSeconds > 0 ? windowSeconds : null);
        section.set("priority", priority != 0 ? priority : null);
        section.set("command", command.isEmpty() ? null : command);
        section.set("message", message.isEmpty() ? null : message);
        section.set("icon", iconOverride.isEmpty() ? null : iconOverride);
        // Only non-default values are written: ender chest when true, armor and offhand when
        // false.
        section.set("count-ender-chest", countEnderChest ? true : null);
        section.set("count-armor", countArmor ? null : false);
        section.set("count-offhand", countOffhand ? null : false);
        section.set("worlds", worlds.isEmpty() ? null : new ArrayList<>(worlds));
        section.set("gamemodes", gameModes.isEmpty() ? null : new ArrayList<>(gameModes));

        List<String> actionNames = new ArrayList<>();
        for (ViolationAction action : actions) {
            actionNames.add(action.name());
        }
        // Always written, even when empty.
        section.set("actions", actionNames);

        if (overrides.isEmpty()) {
            section.set("overrides", null);
        } else {
            List<String> overrideLines = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : overrides.entrySet()) {
                // Written as name=value lines in case-insensitive key order, the same format load
                // parses.
                overrideLines.add(entry.getKey() + "=" + entry.getValue());
            }
            section.set("overrides", overrideLines);
        }
        // createSection puts a new empty section at the path, so filters cleared since the last
        // save do not remain there.
        matcher.save(section.createSection("matcher"));
    }
}
