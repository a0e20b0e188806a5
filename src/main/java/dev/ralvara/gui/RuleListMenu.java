/*
 * Shows the configured rules as a paged grid of 45 icons, with page arrows, a new-rule button, an
 * overview book and a back button on the bottom row. render copies the config's rule list into
 * shown, and click resolves slots against that same copy, so indexes match the icons on screen
 * until the next render. A click on a rule icon deletes it, toggles it, or opens RuleEditMenu with
 * this list as parent. New rules are created from a chat prompt.
 */
package dev.ralvara.gui;

import dev.ralvara.RalvaRa;
import dev.ralvara.model.LimitRule;
import dev.ralvara.util.Compat;
import dev.ralvara.util.Items;
import dev.ralvara.util.Txt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/** The page of rules. Shift + right click deletes, right click toggles, everything else opens the editor. */
public final class RuleListMenu extends Menu {

    /**
     * The first five rows (slots 0–44) hold rules, and the sixth row holds the controls.
     */
    private static final int PER_PAGE = 45;

    private final int page;
    /**
     * Copy of the rules taken at render time; it is empty before the first render, so earlier
     * clicks match no rule.
     */
    private List<LimitRule> shown = new ArrayList<>();

    public RuleListMenu(RalvaRa plugin, Player viewer, Menu parent, int page) {
        super(plugin, viewer, parent);
        // A negative page is clamped to 0. There is no upper clamp, so a page past the end renders
        // no rule icons.
        this.page = Math.max(0, page);
    }

    @Override
    protected Component title() {
        return Txt.parse("<dark_gray>Rules - page " + (page + 1) + "</dark_gray>");
    }

    @Override
    protected int size() {
        return 54;
    }

    @Override
    protected void render() {
        // A local copy, so changes to the config do not shift click indexes until the next render.
        shown = new ArrayList<>(plugin.config().rules());
        // For example, page 2 starts at rule 90, which is placed in slot 0.
        int from = page * PER_PAGE;
        for (int index = 0; index < PER_PAGE; index++) {
            int ruleIndex = from + index;
            if (ruleIndex >= shown.size()) {
                break;
            }
            set(index, icon(shown.get(ruleIndex)));
        }
        if (page > 0) {
            set(45, Items.of(Compat.material("ARROW")).name("<gray>Previous page</gray>").build());
        }
        // The next arrow appears only when rules remain past this page. With 50 rules, page 0
        // checks 45 < 50 and shows it; page 1 checks 90 < 50 and does not.
        if (from + PER_PAGE < shown.size()) {
            set(53, Items.of(Compat.material("ARROW")).name("<gray>Next page</gray>").build());
        }
        set(49, Items.of(Compat.material("LIME_DYE", "SLIME_BALL"))
                .name("<green><bold>New Rule</bold></green>")
                .lore("<gray>Creates a blank rule and opens</gray>", "<gray>the editor for it.</gray>", "",
                        "<yellow>Click and type an id in chat</yellow>")
                .build());
        set(48, Items.of(Compat.material("BOOK")).name("<aqua>Rule Overview</aqua>")
                .lore("<gray>Total rules: <white>" + shown.size() + "</white></gray>",
                        "<gray>Page <white>" + (page + 1) + "</white></gray>", "",
                        "<dark_gray>Left click</dark_gray> <gray>edit a rule</gray>",
                        "<dark_gray>Right click</dark_gray> <gray>enable or disable</gray>",
                        "<dark_gray>Shift + right</dark_gray> <gray>delete</gray>")
                .build());
        set(46, backButton());
        bottomRow();
    }

    private ItemStack icon(LimitRule rule) {
        List<String> lore = new ArrayList<>();
        lore.add("<gray>Type: <white>" + rule.type().display() + "</white></gray>");
        // The scope line appears only for types that support scope, and the window line only when
        // the window is positive.
        if (rule.type().supportsScope()) {
            lore.add("<gray>Scope: <white>" + rule.scope().display() + "</white></gray>");
        }
        lore.add("<gray>Limit: <white>" + rule.amount() + "</white></gray>");
        if (rule.windowSeconds() > 0) {
            lore.add("<gray>Window: <white>" + rule.windowSeconds() + "s</white></gray>");
        }
        lore.add("<gray>Matches: <white>" + rule.matcher().summary() + "</white></gray>");
        lore.add("");
        lore.add(rule.enabled() ? "<green>Enabled</green>" : "<red>Disabled</red>");
        lore.add("");
        lore.add("<yellow>Left click</yellow> <gray>edit</gray>");
        lore.add("<yellow>Right click</yellow> <gray>toggle</gray>");
        lore.add("<yellow>Shift + right</yellow> <gray>delete</gray>");
        return Items.of(rule.icon())
                .name((rule.enabled() ? "<green>" : "<red>") + rule.id() + (rule.enabled() ? "</green>" : "</red>"))
                .lore(lore)
                .glow(rule.enabled())
                .build();
    }

    @Override
    public void click(InventoryClickEvent event) {
        int slot = event.getSlot();
        // Control slots are checked first. The arrow checks repeat the render conditions, so an
        // arrow slot only acts when its arrow is shown.
        if (slot == 46) {
            back();
            return;
        }
        if (slot == 45 && page > 0) {
            plugin.menus().open(new RuleListMenu(plugin, viewer, parent, page - 1));
            return;
        }
        if (slot == 53 && (page + 1) * PER_PAGE < shown.size()) {
            plugin.menus().open(new RuleListMenu(plugin, viewer, parent, page + 1));
            return;
        }
        if (slot == 49) {
            promptNewRule();
            return;
        }
        // Maps the slot to a list index; for example, page 1 slot 3 is rule 48. Bottom-row slots
        // such as 47 are rejected by the slot >= PER_PAGE check.
        int index = page * PER_PAGE + slot;
        if (slot >= PER_PAGE || index >= shown.size()) {
            return;
        }
        LimitRule rule = shown.get(index);
        // Shift + right is tested before plain right because a shift + right click also counts as
        // a right click.
        if (event.isShiftClick() && event.isRightClick()) {
            plugin.config().remove(rule);
            plugin.counters().reset(rule);
            viewer.sendMessage(plugin.messages().component("rule-deleted", Map.of("rule", rule.id())));
            // The refresh takes a new copy, so the icons after the deleted rule move up one slot.
            refresh();
            return;
        }
        if (event.isRightClick()) {
            rule.enabled(!rule.enabled());
            plugin.config().saveRules();
            refresh();
            return;
        }
        plugin.menus().open(new RuleEditMenu(plugin, viewer, this, rule));
    }

    /**
     * Waits for the viewer's chat input after closing the inventory. A blank or duplicate id
     * reopens this list with a message; otherwise the new rule is added and its editor opens with
     * this list as parent.
     */
    private void promptNewRule() {
        viewer.closeInventory();
        plugin.prompts().await(viewer, input -> {
            // Lowercases with the root locale and replaces each character outside a-z, 0-9, _ and
            // - with a dash; for example, "My Rule!" becomes "my-rule-".
            String id = input.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "-");
            // The check is on the raw input, so whitespace-only input is rejected even though it
            // would convert to dashes.
            if (input.isBlank()) {
                viewer.sendMessage(Txt.parse("<red>That is not a usable id.</red>"));
                plugin.menus().open(this);
                return;
            }
            if (plugin.config().exists(id)) {
                viewer.sendMessage(plugin.messages().component("rule-exists", Map.of("rule", id)));
                plugin.menus().open(this);
                return;
            }
            LimitRule rule = new LimitRule(id);
            plugin.config().add(rule);
            viewer.sendMessage(plugin.messages().component("rule-created", Map.of("rule", id)));
            plugin.menus().open(new RuleEditMenu(plugin, viewer, this, rule));
        });
    }
}
