/*
 * Lets the viewer choose which of the server's worlds one rule applies to. render captures the
 * loaded worlds and shows one icon per world in slots 0 to 44, highlighted when the world's name
 * is in rule.worlds(). It also shows a summary book at 49 and the back button at 45. click maps a
 * slot back through the captured list, flips that world's name in the rule and saves the rules at
 * once.
 */
package dev.ralvara.gui;

import dev.ralvara.RalvaRa;
import dev.ralvara.model.LimitRule;
import dev.ralvara.util.Compat;
import dev.ralvara.util.Items;
import dev.ralvara.util.Txt;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class WorldsMenu extends Menu {

    private final LimitRule rule;
    /**
     * A snapshot from the last render, so its list positions match the slots that click receives.
     */
    private List<World> worlds = new ArrayList<>();

    public WorldsMenu(RalvaRa plugin, Player viewer, Menu parent, LimitRule rule) {
        super(plugin, viewer, parent);
        this.rule = rule;
    }

    @Override
    protected Component title() {
        return Txt.parse("<dark_gray>Worlds: " + rule.id() + "</dark_gray>");
    }

    @Override
    protected int size() {
        return 54;
    }

    @Override
    protected void render() {
        worlds = new ArrayList<>(plugin.getServer().getWorlds());
        // At most 45 worlds get icons; any beyond that are neither shown nor toggleable here.
        for (int index = 0; index < worlds.size() && index < 45; index++) {
            World world = worlds.get(index);
            boolean on = rule.worlds().contains(world.getName());
            set(index, Items.of(Compat.material(iconFor(world), "GRASS_BLOCK"))
                    .name((on ? "<green>" : "<gray>") + world.getName() + (on ? "</green>" : "</gray>"))
                    .lore(on ? "<green>Rule applies here</green>" : "<dark_gray>Not selected</dark_gray>",
                            "",
                            "<yellow>Click to toggle</yellow>")
                    .glow(on)
                    .build());
        }

        set(49, Items.of(Compat.material("BOOK"))
                .name("<yellow>Selection</yellow>")
                .lore(rule.worlds().isEmpty()
                        ? "<gray>Empty selection means every world.</gray>"
                        : "<white>" + String.join(", ", rule.worlds()) + "</white>")
                .build());

        set(45, backButton());
        bottomRow();
    }

    /**
     * The normal world and any other environment fall through to GRASS_BLOCK.
     */
    private String iconFor(World world) {
        return switch (world.getEnvironment()) {
            case NETHER -> "NETHERRACK";
            case THE_END -> "END_STONE";
            default -> "GRASS_BLOCK";
        };
    }

    @Override
    public void click(InventoryClickEvent event) {
        int slot = event.getSlot();
        if (slot == 45) {
            back();
            return;
        }
        // Ignores clicks on empty slots and the bottom row, so the list lookup below stays in
        // range.
        if (slot >= worlds.size() || slot >= 45) {
            return;
        }
        String name = worlds.get(slot).getName();
        // remove returns false when the name was absent, and then it is added, so one click
        // toggles. An empty list is shown as applying to every world.
        if (!rule.worlds().remove(name)) {
            rule.worlds().add(name);
        }
        // Writes the change to disk right away instead of waiting for a save elsewhere.
        plugin.config().saveRules();
        refresh();
    }
}
