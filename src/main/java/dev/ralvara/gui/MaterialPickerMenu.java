/*
 * Shows every material that Compat.isRealItem accepts, 45 per page, optionally narrowed by a
 * lowercase substring filter, and lets the viewer toggle each material's name in the rule's
 * matcher entries. render builds the match list and fills the grid, navigation and search buttons;
 * click reads that same list, so it relies on render having run for this instance. Paging and
 * searching never change this instance: they open a new menu with another page or filter, while a
 * toggle saves the rules and calls refresh.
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

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Browse and toggle items by material, with optional text search.
 */
public final class MaterialPickerMenu extends Menu {

    /**
     * Item slots per page: the top five rows of the 54-slot inventory (5 x 9), leaving the sixth
     * row for controls.
     */
    private static final int PER_PAGE = 45;

    private final LimitRule rule;
    private final int page;
    private final String filter;

    /**
     * Filled by render and read by click to map a slot back to a material.
     */
    private List<Material> matches = new ArrayList<>();

    public MaterialPickerMenu(RalvaRa plugin, Player viewer, Menu parent,
                              LimitRule rule, int page, String filter) {
        super(plugin, viewer, parent);
        this.rule = rule;
        // A negative page is clamped to the first page.
        this.page = Math.max(0, page);
        // Stored lowercase so both render and the title compare and show it case-insensitively;
        // null means no filter.
        this.filter = filter == null ? "" : filter.toLowerCase(Locale.ROOT);
    }

    @Override
    protected Component title() {
        String suffix = filter.isEmpty() ? "" : " - " + filter;
        return Txt.parse("<dark_gray>Pick item" + suffix + "</dark_gray>");
    }

    @Override
    protected int size() {
        return 54;
    }

    @Override
    protected void render() {
        matches = new ArrayList<>();
        for (Material material : Material.values()) {
            if (!Compat.isRealItem(material)) continue;
            // Material names are upper-case enum names, so they are lowercased before the
            // substring test.
            if (!filter.isEmpty()
                    && !material.name().toLowerCase(Locale.ROOT).contains(filter)) continue;
            matches.add(material);
        }

        // For example, page 2 starts at index 90, so slots 0 to 44 show matches 90 to 134.
        int from = page * PER_PAGE;
        for (int i = 0; i < PER_PAGE; i++) {
            int index = from + i;
            if (index >= matches.size()) break;
            Material material = matches.get(index);
            // A material counts as selected when its enum name is in the matcher entries, the same
            // key click adds or removes.
            boolean selected = rule.matcher().entries().contains(material.name());
            set(i, Items.of(material)
                    .name((selected ? "<green>" : "<white>") + Txt.pretty(material.name())
                            + (selected ? "</green>" : "</white>"))
                    .lore("<dark_gray>" + Compat.keyOf(material) + "</dark_gray>",
                            "",
                            selected ? "<red>Click to remove</red>" : "<yellow>Click to add</yellow>")
                    .glow(selected)
                    .build());
        }

        if (page > 0) {
            set(45, Items.of(Compat.material("ARROW")).name("<gray>Previous page</gray>").build());
        }
        // Shown only if matches remain past this page, e.g. from 90 with 140 matches gives 135 <
        // 140.
        if ((from + PER_PAGE) < matches.size()) {
            set(53, Items.of(Compat.material("ARROW")).name("<gray>Next page</gray>").build());
        }
        set(49, Items.of(Compat.material("COMPASS", "PAPER"))
                .name("<yellow>Search</yellow>")
                .lore(filter.isEmpty() ? "<gray>no filter</gray>" : "<white>" + filter + "</white>",
                        "<gray>" + matches.size() + " item(s)</gray>",
                        "",
                        "<yellow>Left</yellow> <gray>type a search</gray>",
                        "<yellow>Right</yellow> <gray>clear</gray>")
                .build());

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
            plugin.menus().open(new MaterialPickerMenu(plugin, viewer, parent, rule, page - 1, filter));
            return;
        }
        // Same bound as the arrow in render, so a click on the empty slot 53 does not page past
        // the end.
        if (slot == 53 && ((page + 1) * PER_PAGE) < matches.size()) {
            plugin.menus().open(new MaterialPickerMenu(plugin, viewer, parent, rule, page + 1, filter));
            return;
        }
        if (slot == 49) {
            // Right click clears the search and returns to the first page.
            if (event.isRightClick()) {
                plugin.menus().open(new MaterialPickerMenu(plugin, viewer, parent, rule, 0, ""));
                return;
            }
            viewer.closeInventory();
            viewer.sendMessage(Txt.parse("<yellow>Type part of an item name.</yellow>"));
            // The typed text becomes the new filter and the list restarts at page 0.
            plugin.prompts().await(viewer, input ->
                    plugin.menus().open(new MaterialPickerMenu(plugin, viewer, parent, rule, 0, input)));
            return;
        }

        // Slots 45 and up are controls, so the slot < PER_PAGE test keeps them from selecting a
        // material.
        int index = page * PER_PAGE + slot;
        if (slot < PER_PAGE && index < matches.size()) {
            String key = matches.get(index).name();
            var entries = rule.matcher().entries();
            // remove returns false when the key was absent, so one call toggles in either
            // direction.
            if (!entries.remove(key)) {
                entries.add(key);
            }
            plugin.config().saveRules();
            refresh();
        }
    }
}
