/*
 * Builds a 54-slot chest editor for a single LimitRule and applies the viewer's clicks to that
 * rule in place. render reads the rule's current fields into four labelled rows (matching, limit,
 * filters, response) plus a bottom control row. click either opens a sub-menu with this menu as
 * parent, changes a field and then saves all rules and re-renders, or hands off to a chat prompt.
 * Prompts close the inventory, wait for the viewer's next input through the plugin's prompt
 * service, apply it through a setter method reference, save, and reopen this same menu instance.
 * The same rule instance is passed to every sub-menu, so they all edit one object.
 */
package dev.ralvara.gui;

import dev.ralvara.RalvaRa;
import dev.ralvara.model.LimitRule;
import dev.ralvara.model.ViolationAction;
import dev.ralvara.util.Compat;
import dev.ralvara.util.Items;
import dev.ralvara.util.Txt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Edits one rule. Every value widget follows the same mouse contract: left
 * click adds, right click subtracts, shift moves in larger steps, middle
 * click asks for a typed value.
 */
public final class RuleEditMenu extends Menu {

    /**
     * Slots index a chest of 9 columns per row, so rows start at 0, 9, 18, 27, 36 and 45; slot 4
     * is the middle of the top row.
     */
    private static final int SLOT_HEADER = 4;

    /**
     * Each section row has a coloured label pane in column 0, with widgets on the even columns
     * after it; for example, 9 + 2 = 11, 13 and 15 in this row.
     */
    private static final int LABEL_MATCHING = 9;
    private static final int SLOT_MATCHER = 11;
    private static final int SLOT_COUNTING = 13;
    private static final int SLOT_ICON = 15;

    private static final int LABEL_LIMIT = 18;
    private static final int SLOT_TYPE = 20;
    private static final int SLOT_SCOPE = 22;
    private static final int SLOT_AMOUNT = 24;
    private static final int SLOT_WINDOW = 26;

    private static final int LABEL_FILTERS = 27;
    private static final int SLOT_WORLDS = 29;
    private static final int SLOT_GAMEMODES = 31;
    private static final int SLOT_PRIORITY = 33;
    private static final int SLOT_OVERRIDES = 35;

    private static final int LABEL_RESPONSE = 36;
    private static final int SLOT_ACTIONS = 38;
    private static final int SLOT_MESSAGE = 40;
    private static final int SLOT_COMMAND = 42;

    /**
     * Bottom row: back in column 0, the enable toggle in the middle column (49), and delete in the
     * last slot of the chest (53).
     */
    private static final int SLOT_BACK = 45;
    private static final int SLOT_ENABLED = 49;
    private static final int SLOT_DELETE = 53;

    /**
     * The rule being edited; click and the prompt callbacks change it directly rather than working
     * on a copy.
     */
    private final LimitRule rule;

    public RuleEditMenu(RalvaRa plugin, Player viewer, Menu parent, LimitRule rule) {
        super(plugin, viewer, parent);
        this.rule = rule;
    }

    @Override
    protected Component title() {
        return Txt.parse("<dark_gray>Rule</dark_gray> <gray>|</gray> <white>" + rule.id() + "</white>");
    }

    @Override
    protected int size() {
        // Six rows of nine, which is needed for the bottom-row slots up to 53.
        return 54;
    }

    /**
     * The glass name is tried first and gray stained glass pane is the fallback passed to
     * Compat.material; the text is wrapped in bold tags of the given colour.
     */
    private ItemStack label(String colour, String text, String glass) {
        return Items.of(Compat.material(glass, "GRAY_STAINED_GLASS_PANE"))
                .name("<" + colour + "><bold>" + text + "</bold></" + colour + ">").hideAll().build();
    }

    /**
     * Returns a new list on each call because callers append it to their own lore lists; the
     * leading blank line separates the help from the value line. The text matches step(): ±1, or
     * ±10 with shift.
     */
    private static List<String> stepHelp() {
        List<String> lore = new ArrayList<>();
        lore.add("");
        lore.add("<dark_gray>Left</dark_gray> <gray>+1</gray>   <dark_gray>Right</dark_gray> <gray>-1</gray>");
        lore.add("<dark_gray>Shift</dark_gray> <gray>steps of 10</gray>");
        lore.add("<dark_gray>Middle</dark_gray> <gray>type a value</gray>");
        return lore;
    }

    /**
     * Shift picks 10 and otherwise 1; a right click negates it. For example, shift + right gives
     * -10 and a plain left gives +1. Any click that is not a right click counts as positive, so
     * click() handles middle clicks before it calls this.
     */
    private static int step(InventoryClickEvent event) {
        int magnitude = event.isShiftClick() ? 10 : 1;
        return event.isRightClick() ? -magnitude : magnitude;
    }

    @Override
    protected void render() {
        // The header summarises the matcher, the amount with the lowercased scope name, and the
        // enabled state, which also sets the glow.
        List<String> headLore = new ArrayList<>();
        headLore.add("<gray>Matches <white>" + rule.matcher().summary() + "</white></gray>");
        headLore.add("<gray>Allows <white>" + rule.amount() + "</white> <white>"
                + rule.scope().display().toLowerCase() + "</white></gray>");
        headLore.add("");
        headLore.add(rule.enabled() ? "<green>This rule is active</green>" : "<red>This rule is off</red>");
        set(SLOT_HEADER, Items.of(rule.icon()).name("<gold><bold>" + rule.id() + "</bold></gold>")
                .lore(headLore).glow(rule.enabled()).build());

        set(LABEL_MATCHING, label("aqua", "What to match", "LIGHT_BLUE_STAINED_GLASS_PANE"));
        set(SLOT_MATCHER, Items.of(rule.icon()).name("<aqua>Matched Items</aqua>")
                .lore("<gray>" + rule.matcher().summary() + "</gray>",
                        "<dark_gray>" + rule.matcher().entries().size() + " entries</dark_gray>", "",
                        "<yellow>Click to edit</yellow>")
                .build());
        set(SLOT_COUNTING, Items.of(Compat.material("IRON_CHESTPLATE", "LEATHER_CHESTPLATE"))
                .name("<aqua>Where to Count</aqua>")
                .lore("<gray>Armor: " + yesNo(rule.countArmor()) + "</gray>",
                        "<gray>Off hand: " + yesNo(rule.countOffhand()) + "</gray>",
                        "<gray>Ender chest: " + yesNo(rule.countEnderChest()) + "</gray>", "",
                        "<yellow>Click to edit</yellow>")
                .build());
        set(SLOT_ICON, Items.of(Compat.material("ITEM_FRAME", "PAINTING")).name("<aqua>Menu Icon</aqua>")
                .lore(rule.iconOverride().isEmpty() ? "<gray>auto from matched items</gray>"
                                : "<white>" + rule.iconOverride() + "</white>", "",
                        "<dark_gray>Left</dark_gray> <gray>type a material</gray>",
                        "<dark_gray>Right</dark_gray> <gray>reset</gray>")
                .build());

        set(LABEL_LIMIT, label("gold", "The limit", "ORANGE_STAINED_GLASS_PANE"));
        set(SLOT_TYPE, Items.of(Compat.material(rule.type().icon(), "PAPER")).name("<gold>Limit Type</gold>")
                .lore("<white>" + rule.type().display() + "</white>",
                        "<gray>" + rule.type().description() + "</gray>", "",
                        "<dark_gray>Left</dark_gray> <gray>next</gray>   <dark_gray>Right</dark_gray> <gray>back</gray>")
                .build());
        // Types without scope get a greyed placeholder in the same slot, so the layout does not
        // shift; click() then ignores this slot and sets changed to false.
        if (rule.type().supportsScope()) {
            set(SLOT_SCOPE, Items.of(Compat.material(rule.scope().icon(), "GRASS_BLOCK")).name("<gold>Scope</gold>")
                    .lore("<white>" + rule.scope().display() + "</white>",
                            "<gray>" + rule.scope().description() + "</gray>", "",
                            "<yellow>Click to cycle</yellow>")
                    .build());
        } else {
            set(SLOT_SCOPE, Items.of(Compat.material("GRAY_DYE", "INK_SAC")).name("<dark_gray>Scope</dark_gray>")
                    .lore("<dark_gray>" + rule.type().display() + " is always per player.</dark_gray>")
                    .build());
        }
        // The amount widget's stack size follows the amount, clamped to 1..64. For example, amount
        // 0 shows 1 item, amount 200 shows 64, and amount 12 shows 12.
        List<String> amountLore = new ArrayList<>();
        amountLore.add("<white>" + rule.amount() + "</white> <gray>maximum</gray>");
        amountLore.addAll(stepHelp());
        set(SLOT_AMOUNT, Items.of(Compat.material("REPEATER", "REDSTONE"), Math.max(1, Math.min(64, rule.amount())))
                .name("<gold>Limit Amount</gold>").lore(amountLore).build());
        // Only counter types get an active window widget. A window of 0 or less is displayed as a
        // lifetime total with no reset.
        if (rule.type().isCounter()) {
            List<String> windowLore = new ArrayList<>();
            windowLore.add(rule.windowSeconds() > 0
                    ? "<white>" + rule.windowSeconds() + "</white> <gray>seconds</gray>"
                    : "<gray>never resets - lifetime total</gray>");
            windowLore.addAll(stepHelp());
            set(SLOT_WINDOW, Items.of(Compat.material("CLOCK", "SUNFLOWER")).name("<gold>Reset Window</gold>")
                    .lore(windowLore).build());
        } else {
            set(SLOT_WINDOW, Items.of(Compat.material("GRAY_DYE", "INK_SAC")).name("<dark_gray>Reset Window</dark_gray>")
                    .lore("<dark_gray>Only counter types reset.</dark_gray>").build());
        }

        set(LABEL_FILTERS, label("yellow", "Who and where", "YELLOW_STAINED_GLASS_PANE"));
        set(SLOT_WORLDS, Items.of(Compat.material("GRASS_BLOCK", "DIRT")).name("<yellow>Worlds</yellow>")
                .lore(rule.worlds().isEmpty() ? "<gray>every world</gray>"
                        : "<white>" + String.join(", ", rule.worlds()) + "</white>", "",
                        "<yellow>Click to edit</yellow>")
                .build());
        set(SLOT_GAMEMODES, Items.of(Compat.material("DIAMOND_SWORD", "IRON_SWORD")).name("<yellow>Game Modes</yellow>")
                .lore(rule.gameModes().isEmpty() ? "<gray>every game mode</gray>"
                        : "<white>" + String.join(", ", rule.gameModes()) + "</white>", "",
                        "<yellow>Click to edit</yellow>")
                .build());
        List<String> priorityLore = new ArrayList<>();
        priorityLore.add("<white>" + rule.priority() + "</white>");
        priorityLore.add("<gray>Higher numbers are checked first.</gray>");
        priorityLore.addAll(stepHelp());
        set(SLOT_PRIORITY, Items.of(Compat.material("SPECTRAL_ARROW", "ARROW")).name("<yellow>Priority</yellow>")
                .lore(priorityLore).build());
        set(SLOT_OVERRIDES, Items.of(Compat.material("NAME_TAG", "PAPER")).name("<yellow>Player Overrides</yellow>")
                .lore("<gray>" + rule.overrides().size() + " override(s)</gray>",
                        "<gray>Give named ops their own limit.</gray>", "",
                        "<yellow>Click to edit</yellow>")
                .build());

        set(LABEL_RESPONSE, label("red", "What happens", "RED_STAINED_GLASS_PANE"));
        // Lists every ViolationAction in enum order, with a green plus when the rule has it and a
        // grey minus when it does not.
        List<String> actionLore = new ArrayList<>();
        for (ViolationAction action : ViolationAction.values()) {
            actionLore.add((rule.has(action) ? "<green>+ " : "<dark_gray>- ") + action.display());
        }
        actionLore.add("");
        actionLore.add("<yellow>Click to edit</yellow>");
        set(SLOT_ACTIONS, Items.of(Compat.material("BLAZE_POWDER", "GUNPOWDER")).name("<red>Actions</red>")
                .lore(actionLore).build());
        set(SLOT_MESSAGE, Items.of(Compat.material("PAPER")).name("<red>Custom Message</red>")
                .lore(rule.message().isEmpty() ? "<gray>uses the default message</gray>"
                                : "<white>" + rule.message() + "</white>", "",
                        "<dark_gray>Left</dark_gray> <gray>type a message</gray>",
                        "<dark_gray>Right</dark_gray> <gray>reset</gray>")
                .build());
        set(SLOT_COMMAND, Items.of(Compat.material("COMMAND_BLOCK", "REDSTONE_BLOCK")).name("<red>Console Command</red>")
                .lore(rule.command().isEmpty() ? "<gray>none</gray>" : "<white>/" + rule.command() + "</white>",
                        "<gray>Needs the COMMAND action enabled.</gray>", "",
                        "<dark_gray>Left</dark_gray> <gray>type a command</gray>",
                        "<dark_gray>Right</dark_gray> <gray>clear</gray>")
                .build());

        set(SLOT_BACK, backButton());
        set(SLOT_ENABLED, Items.of(Compat.material(rule.enabled() ? "LIME_DYE" : "GRAY_DYE", "INK_SAC"))
                .name(rule.enabled() ? "<green>Rule Enabled</green>" : "<red>Rule Disabled</red>")
                .lore("<gray>Click to turn this rule " + (rule.enabled() ? "off" : "on") + ".</gray>")
                .glow(rule.enabled()).build());
        set(SLOT_DELETE, Items.of(Compat.material("LAVA_BUCKET", "BARRIER")).name("<dark_red>Delete Rule</dark_red>")
                .lore("<gray>Removes the rule and its counters.</gray>", "",
                        "<red>Shift + right click to confirm</red>")
                .build());
        bottomRow();
    }

    private String yesNo(boolean value) {
        return value ? "<green>yes</green>" : "<red>no</red>";
    }

    @Override
    public void click(InventoryClickEvent event) {
        // The slot index is compared against the layout constants above to route the click.
        int slot = event.getSlot();

        // The sub-menu widgets pass this menu as parent and return at once, which skips the shared
        // save-and-refresh step at the end of this method.
        if (slot == SLOT_MATCHER) {
            plugin.menus().open(new MatcherMenu(plugin, viewer, this, rule));
            return;
        }
        if (slot == SLOT_COUNTING) {
            plugin.menus().open(new CountingMenu(plugin, viewer, this, rule));
            return;
        }
        if (slot == SLOT_WORLDS) {
            plugin.menus().open(new WorldsMenu(plugin, viewer, this, rule));
            return;
        }
        if (slot == SLOT_GAMEMODES) {
            plugin.menus().open(new GameModeMenu(plugin, viewer, this, rule));
            return;
        }
        if (slot == SLOT_OVERRIDES) {
            plugin.menus().open(new OverridesMenu(plugin, viewer, this, rule));
            return;
        }
        if (slot == SLOT_ACTIONS) {
            plugin.menus().open(new ActionsMenu(plugin, viewer, this, rule));
            return;
        }
        // Back and delete leave this menu, so they also return before the shared save step.
        if (slot == SLOT_BACK) {
            back();
            return;
        }
        // Delete needs shift + right click; any other click on this slot does nothing. It removes
        // the rule from the config, resets its counters, sends the rule-deleted message and then
        // goes back to the parent.
        if (slot == SLOT_DELETE) {
            if (event.isShiftClick() && event.isRightClick()) {
                plugin.config().remove(rule);
                plugin.counters().reset(rule);
                viewer.sendMessage(plugin.messages().component("rule-deleted", Map.of("rule", rule.id())));
                back();
            }
            return;
        }

        // changed starts true, so every case that changes the rule reaches one save and refresh.
        // Cases that do not apply set it to false, and prompt paths return early because their
        // callback saves and reopens later.
        boolean changed = true;
        switch (slot) {
            // Left click moves to the next type and right click to the previous one. A new type
            // can switch the scope and window widgets between active and greyed on the next
            // render.
            case SLOT_TYPE -> rule.type(event.isRightClick() ? rule.type().previous() : rule.type().next());
            case SLOT_SCOPE -> {
                if (rule.type().supportsScope()) {
                    rule.scope(rule.scope().next());
                } else {
                    changed = false;
                }
            }
            case SLOT_AMOUNT -> {
                // A middle click asks for an exact value instead of stepping; rule::amount serves
                // as the IntConsumer setter.
                if (event.getClick() == ClickType.MIDDLE) {
                    promptInt("limit amount", rule.amount(), rule::amount);
                    return;
                }
                // The step is added with no bounds check here; for example, amount 3 with shift +
                // right click passes -7 to the setter.
                rule.amount(rule.amount() + step(event));
            }
            case SLOT_WINDOW -> {
                // The break leaves the switch with changed false, so clicking the greyed window
                // slot neither saves nor refreshes.
                if (!rule.type().isCounter()) {
                    changed = false;
                    break;
                }
                if (event.getClick() == ClickType.MIDDLE) {
                    promptInt("window in seconds", rule.windowSeconds(), rule::windowSeconds);
                    return;
                }
                // For example, a window of 0 with a plain left click becomes 1 second, and 5 with
                // shift + right becomes -5.
                rule.windowSeconds(rule.windowSeconds() + step(event));
            }
            case SLOT_PRIORITY -> {
                if (event.getClick() == ClickType.MIDDLE) {
                    promptInt("priority", rule.priority(), rule::priority);
                    return;
                }
                // Priority uses the same step rule: 0 with a shift + left click becomes 10.
                rule.priority(rule.priority() + step(event));
            }
            case SLOT_MESSAGE -> {
                // A right click clears the message to an empty string, which render shows as the
                // default message. Any other click prompts for text and returns early.
                if (event.isRightClick()) {
                    rule.message("");
                } else {
                    promptText("violation message", rule::message);
                    return;
                }
            }
            case SLOT_COMMAND -> {
                // An empty command is shown as none.
                if (event.isRightClick()) {
                    rule.command("");
                } else {
                    promptText("console command without the slash", rule::command);
                    return;
                }
            }
            case SLOT_ICON -> {
                // An empty override is shown as automatic from the matched items.
                if (event.isRightClick()) {
                    rule.iconOverride("");
                } else {
                    promptText("menu icon material", rule::iconOverride);
                    return;
                }
            }
            // Flips enabled; the shared save below persists the change.
            case SLOT_ENABLED -> rule.enabled(!rule.enabled());
            // Label panes, the header and other unhandled slots fall here, so nothing is saved.
            default -> changed = false;
        }
        // Saves all rules, then re-renders this menu so every widget reflects the change.
        if (changed) {
            plugin.config().saveRules();
            refresh();
        }
    }

    /**
     * Closes the inventory so the viewer can type in chat, shows the current value, and waits for
     * input. The input is trimmed and parsed: " 12 " sets 12 and saves, while "12.5" or "abc"
     * sends invalid-number and leaves the rule unchanged. In both cases this same instance is
     * reopened.
     */
    private void promptInt(String label, int current, IntConsumer setter) {
        viewer.closeInventory();
        viewer.sendMessage(Txt.parse("<yellow>Enter a new " + label + " <gray>(currently " + current
                + ")</gray>.</yellow>"));
        plugin.prompts().await(viewer, input -> {
            try {
                setter.accept(Integer.parseInt(input.trim()));
                plugin.config().saveRules();
            } catch (NumberFormatException ex) {
                viewer.sendMessage(plugin.messages().component("invalid-number"));
            }
            plugin.menus().open(this);
        });
    }

    /**
     * The text is passed to the setter untrimmed and is always saved before this menu is reopened.
     * An empty input is stored as empty, which render shows as the unset state.
     */
    private void promptText(String label, Consumer<String> setter) {
        viewer.closeInventory();
        viewer.sendMessage(Txt.parse("<yellow>Enter the new " + label + ".</yellow>"));
        plugin.prompts().await(viewer, input -> {
            setter.accept(input);
            plugin.config().saveRules();
            plugin.menus().open(this);
        });
    }
}
