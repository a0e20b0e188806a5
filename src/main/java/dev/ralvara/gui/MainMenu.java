/*
 * Acts as the root of the item limiter GUI. It is a five-row menu with a summary header, buttons
 * that open the rule list, settings, counter stats and player inspection, and buttons to reload
 * and close. Child menus are opened through the menu manager with this menu passed as their
 * parent. Inspection closes the inventory and waits for a chat reply through the prompt service,
 * then opens either an InspectMenu for the named player or this menu again. Reload calls
 * reloadEverything, reports the new rule count and refreshes the header.
 */
package dev.ralvara.gui;

import dev.ralvara.RalvaRa;
import dev.ralvara.model.LimitRule;
import dev.ralvara.util.Compat;
import dev.ralvara.util.Items;
import dev.ralvara.util.Txt;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class MainMenu extends Menu {

    private static final int SLOT_HEADER = 4;
    private static final int SLOT_RULES = 20;
    private static final int SLOT_SETTINGS = 22;
    private static final int SLOT_COUNTERS = 24;
    private static final int SLOT_INSPECT = 30;
    private static final int SLOT_RELOAD = 32;
    private static final int SLOT_CLOSE = 40;

    /**
     * Has no parent menu, so it offers a Close button rather than a back button.
     */
    public MainMenu(RalvaRa plugin, Player viewer) {
        super(plugin, viewer, null);
    }

    @Override
    protected Component title() {
        return Txt.parse("<dark_gray>Item Limiter</dark_gray>");
    }

    @Override
    protected int size() {
        return 45;
    }

    @Override
    protected void render() {
        // Totals are recomputed on every render, so a refresh after reload shows the new counts. A
        // rule counts as active when enabled and as a counter when its type reports isCounter. One
        // rule can be both, so with 4 rules, 3 enabled and 2 counters, the header shows 3 active
        // and 2 counters out of 4.
        int total = plugin.config().rules().size();
        int active = 0;
        int counters = 0;
        for (LimitRule rule : plugin.config().rules()) {
            if (rule.enabled()) {
                active++;
            }
            if (rule.type().isCounter()) {
                counters++;
            }
        }

        set(SLOT_HEADER, Items.of(Compat.material("BEACON", "NETHER_STAR"))
                .name("<gradient:#f2994a:#f2c94c><bold>Item Limiter</bold></gradient>")
                .lore(
                        "<gray>Everything is editable from here.</gray>",
                        "",
                        "<gray>Rules: <white>" + total + "</white></gray>",
                        "<gray>Active: <green>" + active + "</green></gray>",
                        "<gray>Counter rules: <white>" + counters + "</white></gray>")
                .glow(true).build());

        set(SLOT_RULES, Items.of(Compat.material("WRITABLE_BOOK", "BOOK"))
                .name("<yellow><bold>Limit Rules</bold></yellow>")
                .lore(
                        "<gray>Create, edit, toggle and delete</gray>",
                        "<gray>every limit on the server.</gray>",
                        "",
                        "<gray>" + active + " of " + total + " active</gray>",
                        "",
                        "<yellow>Click to open</yellow>")
                .build());

        set(SLOT_SETTINGS, Items.of(Compat.material("COMPARATOR", "REDSTONE"))
                .name("<yellow><bold>Settings</bold></yellow>")
                .lore(
                        "<gray>Scan interval, join enforcement,</gray>",
                        "<gray>excess handling and logging.</gray>",
                        "",
                        "<yellow>Click to open</yellow>")
                .build());

        set(SLOT_COUNTERS, Items.of(Compat.material("CHEST"))
                .name("<yellow><bold>Tracked Counters</bold></yellow>")
                .lore(
                        "<gray>Live totals for place, break, use</gray>",
                        "<gray>and other counter rules.</gray>",
                        "",
                        "<yellow>Click to open</yellow>")
                .build());

        set(SLOT_INSPECT, Items.of(Compat.material("SPYGLASS", "ENDER_EYE"))
                .name("<aqua>Inspect Player</aqua>")
                .lore(
                        "<gray>See what a player counts against</gray>",
                        "<gray>every rule right now.</gray>",
                        "",
                        "<yellow>Click and type a name</yellow>")
                .build());

        set(SLOT_RELOAD, Items.of(Compat.material("NETHER_STAR", "DIAMOND"))
                .name("<green>Reload</green>")
                .lore(
                        "<gray>Re-read config.yml, rules.yml</gray>",
                        "<gray>and messages.yml from disk.</gray>",
                        "",
                        "<yellow>Click to reload</yellow>")
                .build());

        set(SLOT_CLOSE, Items.of(Compat.material("BARRIER")).name("<red>Close</red>").build());
        border();
    }

    @Override
    public void click(InventoryClickEvent event) {
        switch (event.getSlot()) {
            // Both the rule list and the stats menu open at page 0.
            case SLOT_RULES -> plugin.menus().open(new RuleListMenu(plugin, viewer, this, 0));
            case SLOT_SETTINGS -> plugin.menus().open(new SettingsMenu(plugin, viewer, this));
            case SLOT_COUNTERS -> plugin.menus().open(new StatsMenu(plugin, viewer, this, 0));
            case SLOT_INSPECT -> {
                // The inventory is closed first so the player can type in chat. The prompt
                // callback reopens a menu in both outcomes, so the viewer ends up back in the GUI
                // after answering.
                viewer.closeInventory();
                viewer.sendMessage(Txt.parse("<yellow>Type the name of an online player.</yellow>"));
                plugin.prompts().await(viewer, input -> {
                    // getPlayerExact only matches a full online player name, not a prefix, and
                    // returns null otherwise.
                    Player target = plugin.getServer().getPlayerExact(input);
                    if (target == null) {
                        // The typed text is escaped before it is placed into MiniMessage markup,
                        // so any tags in the input are shown literally instead of styling or
                        // breaking the message.
                        viewer.sendMessage(Txt.parse("<red>No online player called "
                                + MiniMessage.miniMessage().escapeTags(input) + ".</red>"));
                        plugin.menus().open(this);
                        return;
                    }
                    plugin.menus().open(new InspectMenu(plugin, viewer, this, target));
                });
            }
            case SLOT_RELOAD -> {
                // The rule count is read after the reload, so the message reports the freshly
                // loaded total. refresh then rebuilds the header figures from the same rules.
                plugin.reloadEverything();
                viewer.sendMessage(plugin.messages().component("reloaded",
                        Map.of("amount", String.valueOf(plugin.config().rules().size()))));
                refresh();
            }
            case SLOT_CLOSE -> viewer.closeInventory();
            default -> { }
        }
    }
}
