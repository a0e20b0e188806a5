/*
 * Edits which game modes a LimitRule applies to by toggling each GameMode's name in the rule's
 * gameModes collection. Modes sit in slot 11 onward in enum order. Slot 22 shows a read-only
 * summary of the stored selection, and slot 18 returns to the parent. Each toggle saves the rules
 * and calls refresh, so the mode icons and the summary are rebuilt from the rule's new contents.
 */
package dev.ralvara.gui;

import dev.ralvara.RalvaRa;
import dev.ralvara.model.LimitRule;
import dev.ralvara.util.Compat;
import dev.ralvara.util.Items;
import dev.ralvara.util.Txt;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class GameModeMenu extends Menu {

    private final LimitRule rule;

    public GameModeMenu(RalvaRa plugin, Player viewer, Menu parent, LimitRule rule) {
        super(plugin, viewer, parent);
        this.rule = rule;
    }

    @Override
    protected Component title() {
        return Txt.parse("<dark_gray>Game Modes: " + rule.id() + "</dark_gray>");
    }

    @Override
    protected int size() {
        return 27;
    }

    @Override
    protected void render() {
        GameMode[] modes = GameMode.values();
        for (int i = 0; i < modes.length; i++) {
            GameMode mode = modes[i];
            // Membership is tested by the enum constant's name. A mode only shows as selected when
            // the collection holds that exact name, such as SURVIVAL.
            boolean on = rule.gameModes().contains(mode.name());
            set(11 + i, Items.of(Compat.material(iconFor(mode), "STONE"))
                    .name((on ? "<green>" : "<gray>") + Txt.pretty(mode.name()) + (on ? "</green>" : "</gray>"))
                    .lore(on ? "<green>Rule applies</green>" : "<dark_gray>Not selected</dark_gray>", "",
                            "<yellow>Click to toggle</yellow>")
                    .glow(on).build());
        }
        set(22, Items.of(Compat.material("BOOK")).name("<yellow>Selection</yellow>")
                .lore(rule.gameModes().isEmpty()
                        ? "<gray>Empty selection means every mode.</gray>"
                        : "<white>" + String.join(", ", rule.gameModes()) + "</white>")
                .build());
        set(18, backButton());
        border();
    }

    /**
     * Maps a mode to an icon material name. SURVIVAL, and any mode not listed here, falls to
     * IRON_SWORD.
     */
    private String iconFor(GameMode mode) {
        return switch (mode) {
            case CREATIVE -> "GRASS_BLOCK";
            case ADVENTURE -> "MAP";
            case SPECTATOR -> "ENDER_EYE";
            default -> "IRON_SWORD";
        };
    }

    @Override
    public void click(InventoryClickEvent event) {
        int slot = event.getSlot();
        if (slot == 18) { back(); return; }
        int index = slot - 11;
        GameMode[] modes = GameMode.values();
        if (index >= 0 && index < modes.length) {
            String name = modes[index].name();
            // remove reports whether the name was present, so one call both tests for it and
            // clears it. Only when nothing was removed is the name added, which gives a toggle.
            if (!rule.gameModes().remove(name)) {
                rule.gameModes().add(name);
            }
            plugin.config().saveRules();
            refresh();
        }
    }
}
