/*
 * Lists every rule whose type is a counter, 45 per page in slots 0 to 44. Each icon shows the
 * rule's tracked total and the viewer's own count. render rebuilds counterRules from the config
 * each time, and click uses that list from the last render both to map a slot back to a rule and
 * to decide whether a next page exists. The bottom row holds the previous page arrow at 45, the
 * back button at 46 and the next page arrow at 53. Changing page opens a new StatsMenu with the
 * page number one lower or higher.
 */
package dev.ralvara.gui;

import dev.ralvara.RalvaRa;
import dev.ralvara.model.LimitRule;
import dev.ralvara.util.Compat;
import dev.ralvara.util.Items;
import dev.ralvara.util.Txt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class StatsMenu extends Menu {

    /**
     * Equal to the five top rows, so a slot number is also the rule's position within the page.
     */
    private static final int PER_PAGE = 45;

    private final int page;
    /**
     * Filled by render and read by click, so it reflects the rules as they were when the page was
     * last drawn.
     */
    private List<LimitRule> counterRules = new ArrayList<>();

    public StatsMenu(RalvaRa plugin, Player viewer, Menu parent, int page) {
        super(plugin, viewer, parent);
        // A negative page is clamped to the first page.
        this.page = Math.max(0, page);
    }

    @Override
    protected Component title() {
        return Txt.parse("<dark_gray>Tracked counters</dark_gray>");
    }

    @Override
    protected int size() {
        return 54;
    }

    @Override
    protected void render() {
        counterRules = new ArrayList<>();
        for (LimitRule rule : plugin.config().rules()) {
            if (rule.type().isCounter()) {
                counterRules.add(rule);
            }
        }

        // For example, page 2 starts at rule 90 and fills slots 0 to 44 with rules 90 to 134,
        // stopping early at the end of the list.
        int from = page * PER_PAGE;
        for (int index = 0; index < PER_PAGE; index++) {
            int ruleIndex = from + index;
            if (ruleIndex >= counterRules.size()) {
                break;
            }
            LimitRule rule = counterRules.get(ruleIndex);
            long total = plugin.counters().totalFor(rule);
            long mine = plugin.counters().current(rule, viewer);

            set(index, Items.of(rule.icon())
                    .name("<yellow>" + rule.id() + "</yellow>")
                    .lore("<gray>Type: <white>" + rule.type().display() + "</white></gray>",
                            "<gray>Scope: <white>" + rule.scope().display() + "</white></gray>",
                            "<gray>Limit: <white>" + rule.amount() + "</white></gray>",
                            "",
                            "<gray>Tracked total: <white>" + total + "</white></gray>",
                            "<gray>Your count: <white>" + mine + "</white></gray>",
                            "",
                            "<red>Shift + right click to reset</red>")
                    .build());
        }

        if (page > 0) {
            set(45, Items.of(Compat.material("ARROW")).name("<gray>Previous page</gray>").build());
        }
        // With 50 counter rules, page 0 has 45 < 50 and shows the arrow; page 1 has 90 < 50, which
        // is false, so it does not.
        if ((from + PER_PAGE) < counterRules.size()) {
            set(53, Items.of(Compat.material("ARROW")).name("<gray>Next page</gray>").build());
        }
        set(46, backButton());
        bottomRow();
    }

    @Override
    public void click(InventoryClickEvent event) {
        int slot = event.getSlot();
        if (slot == 46) {
            back();
            return;
        }
        if (slot == 45 && page > 0) {
            plugin.menus().open(new StatsMenu(plugin, viewer, parent, page - 1));
            return;
        }
        // Uses the same test as render, so the hidden arrow slot on the last page does not open an
        // empty page.
        if (slot == 53 && (page + 1) * PER_PAGE < counterRules.size()) {
            plugin.menus().open(new StatsMenu(plugin, viewer, parent, page + 1));
            return;
        }

        // For example, slot 3 on page 1 maps to rule 48. Bottom-row slots fail the slot >=
        // PER_PAGE test below even when the index would fit.
        int ruleIndex = page * PER_PAGE + slot;
        if (slot >= PER_PAGE || ruleIndex >= counterRules.size()) {
            return;
        }
        // Plain clicks on a rule do nothing; the refresh after a reset redraws the new counts.
        if (event.isShiftClick() && event.isRightClick()) {
            LimitRule rule = counterRules.get(ruleIndex);
            plugin.counters().reset(rule);
            viewer.sendMessage(plugin.messages().component("counters-reset",
                    Map.of("rule", rule.id())));
            refresh();
        }
    }
}
