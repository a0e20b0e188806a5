/*
 * Lets a viewer choose which extra inventory areas a LimitRule counts: worn armor, the off hand
 * and the ender chest, each shown as a toggle icon in a three-row menu. Render and click use the
 * same slot constants, so icon positions and click handling stay aligned. A click on a toggle
 * inverts the matching flag on the rule, then saves the rules and calls refresh. The back slot
 * returns to the parent menu instead.
 */
package dev.ralvara.gui;

import dev.ralvara.RalvaRa;
import dev.ralvara.model.LimitRule;
import dev.ralvara.util.Compat;
import dev.ralvara.util.Items;
import dev.ralvara.util.Txt;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public final class CountingMenu extends Menu {

    private static final int SLOT_ARMOR = 11;
    private static final int SLOT_OFFHAND = 13;
    private static final int SLOT_ENDER = 15;
    private static final int SLOT_BACK = 22;

    private final LimitRule rule;

    public CountingMenu(RalvaRa plugin, Player viewer, Menu parent, LimitRule rule) {
        super(plugin, viewer, parent);
        this.rule = rule;
    }

    @Override
    protected Component title() {
        return Txt.parse("<dark_gray>Where to count</dark_gray>");
    }

    @Override
    protected int size() {
        return 27;
    }

    @Override
    protected void render() {
        set(SLOT_ARMOR, toggle("Armor Slots", rule.countArmor(), "Count worn armor towards the limit.", "IRON_CHESTPLATE"));
        set(SLOT_OFFHAND, toggle("Off Hand", rule.countOffhand(), "Count the off hand slot.", "SHIELD"));
        set(SLOT_ENDER, toggle("Ender Chest", rule.countEnderChest(), "Count the ender chest as storage.", "ENDER_CHEST"));
        set(SLOT_BACK, backButton());
        border();
    }

    /**
     * Builds one toggle icon with STONE_BUTTON passed as the fallback material name. When on, the
     * icon has a green name, the Counted line and a glow. When off, it has a red name and the
     * Ignored line.
     */
    private ItemStack toggle(String label, boolean on, String help, String icon) {
        return Items.of(Compat.material(icon, "STONE_BUTTON"))
                .name((on ? "<green>" : "<red>") + label + (on ? "</green>" : "</red>"))
                .lore("<gray>" + help + "</gray>", "",
                        on ? "<green>Counted</green>" : "<dark_gray>Ignored</dark_gray>",
                        "<yellow>Click to toggle</yellow>")
                .glow(on).build();
    }

    @Override
    public void click(InventoryClickEvent event) {
        switch (event.getSlot()) {
            case SLOT_ARMOR -> rule.countArmor(!rule.countArmor());
            case SLOT_OFFHAND -> rule.countOffhand(!rule.countOffhand());
            case SLOT_ENDER -> rule.countEnderChest(!rule.countEnderChest());
            // The back and default branches return early, so only the three real toggles reach the
            // save and refresh below. A click on a border or empty slot changes and saves nothing.
            case SLOT_BACK -> { back(); return; }
            default -> { return; }
        }
        plugin.config().saveRules();
        refresh();
    }
}
