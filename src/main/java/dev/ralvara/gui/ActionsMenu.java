/*
 * Shows one toggle icon per ViolationAction value for a single LimitRule in a three-row inventory,
 * and flips that action on the rule when its icon is clicked. Rendering and clicking share one
 * slot mapping: the action at index i sits in slot 10 + i, and slot 22 goes back to the parent
 * menu. Each toggle saves the rules and then calls refresh, so the icons are rebuilt from the
 * rule's new state.
 */
package dev.ralvara.gui;

import dev.ralvara.RalvaRa;
import dev.ralvara.model.LimitRule;
import dev.ralvara.model.ViolationAction;
import dev.ralvara.util.Compat;
import dev.ralvara.util.Items;
import dev.ralvara.util.Txt;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class ActionsMenu extends Menu {

    private final LimitRule rule;

    public ActionsMenu(RalvaRa plugin, Player viewer, Menu parent, LimitRule rule) {
        super(plugin, viewer, parent);
        this.rule = rule;
    }

    @Override
    protected Component title() {
        return Txt.parse("<dark_gray>Actions: " + rule.id() + "</dark_gray>");
    }

    @Override
    protected int size() {
        return 27;
    }

    @Override
    protected void render() {
        ViolationAction[] actions = ViolationAction.values();
        for (int i = 0; i < actions.length; i++) {
            ViolationAction action = actions[i];
            // The rule's stored state at render time decides the name colour, the Active or
            // Inactive lore line and the glow.
            boolean on = rule.has(action);
            set(10 + i, Items.of(Compat.material(action.icon(), "PAPER"))
                    .name((on ? "<green>" : "<red>") + action.display() + (on ? "</green>" : "</red>"))
                    .lore("<gray>" + action.description() + "</gray>", "",
                            on ? "<green>Active</green>" : "<dark_gray>Inactive</dark_gray>",
                            "<yellow>Click to toggle</yellow>")
                    .glow(on).build());
        }
        set(22, backButton());
        border();
    }

    @Override
    public void click(InventoryClickEvent event) {
        int slot = event.getSlot();
        if (slot == 22) { back(); return; }
        // Reverses the render mapping. Slot 12 gives index 2, the third action. Border slots and
        // slots past the last action fall outside the range and are ignored.
        int index = slot - 10;
        ViolationAction[] actions = ViolationAction.values();
        if (index >= 0 && index < actions.length) {
            rule.toggle(actions[index]);
            plugin.config().saveRules();
            refresh();
        }
    }
}
