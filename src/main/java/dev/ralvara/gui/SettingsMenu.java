/*
 * Shows the plugin's main config values as a 45-slot menu of icons and edits them in place when
 * clicked. render reads each value from plugin.config() into a fixed slot, and click maps those
 * same slot numbers back to config keys, so the two methods must keep their slot numbers matched.
 * Number settings step by 1 or by 10 and never go below zero, switches flip, and the excess mode
 * alternates between two strings. After a handled click, tasks are restarted only when a timing
 * value changed, and then the menu is refreshed.
 */
package dev.ralvara.gui;

import dev.ralvara.RalvaRa;
import dev.ralvara.util.Compat;
import dev.ralvara.util.Items;
import dev.ralvara.util.Txt;

import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public final class SettingsMenu extends Menu {

    public SettingsMenu(RalvaRa plugin, Player viewer, Menu parent) {
        super(plugin, viewer, parent);
    }

    @Override
    protected Component title() {
        return Txt.parse("<dark_gray>Item Limiter - settings</dark_gray>");
    }

    @Override
    protected int size() {
        // Five rows of nine; the highest slot this menu fills directly is 40, the back button.
        return 45;
    }

    @Override
    protected void render() {
        set(10, Items.of(Compat.material("CLOCK", "SUNFLOWER"))
                .name("<yellow>Scan Interval</yellow>")
                .lore(plugin.config().scanIntervalSeconds() == 0 ? "<gray>disabled</gray>"
                                : "<white>" + plugin.config().scanIntervalSeconds() + " seconds</white>",
                        "<gray>How often inventories are re-checked.</gray>", "",
                        "<yellow>Left</yellow> <gray>+1</gray>  <yellow>Right</yellow> <gray>-1</gray>",
                        "<yellow>Shift</yellow> <gray>step by 10</gray>")
                .build());

        set(12, Items.of(Compat.material("PAPER"))
                .name("<yellow>Notify Cooldown</yellow>")
                .lore("<white>" + plugin.config().notifyCooldownSeconds() + " seconds</white>",
                        "<gray>Anti spam delay between warnings.</gray>", "",
                        "<yellow>Left</yellow> <gray>+1</gray>  <yellow>Right</yellow> <gray>-1</gray>")
                .build());

        set(14, toggle(14, "Enforce On Join", plugin.config().enforceOnJoin(),
                "Run a full check when a player joins.", "OAK_DOOR"));
        set(16, toggle(16, "Log Violations", plugin.config().logViolations(),
                "Print every violation to console.", "WRITABLE_BOOK"));
        set(20, toggle(20, "Refund On Break", plugin.config().refundOnBreak(),
                "Breaking a block frees a place slot.", "IRON_PICKAXE"));
        set(22, toggle(22, "Drop Excess", plugin.config().dropExcessByDefault(),
                "Drop excess items instead of deleting.", "DROPPER"));
        set(24, toggle(24, "Debug", plugin.config().debug(),
                "Verbose console output.", "REDSTONE_TORCH"));

        set(30, Items.of(Compat.material("NETHER_STAR", "DIAMOND"))
                .name("<green>Reload From Disk</green>")
                .lore("<gray>Re-read every config file.</gray>")
                .build());

        set(32, Items.of(Compat.material("LAVA_BUCKET", "BUCKET"))
                .name("<red>Reset All Counters</red>")
                .lore("<gray>Clears every tracked total.</gray>", "",
                        "<gray>Shift + right click to confirm.</gray>")
                .build());

        set(40, backButton());
        border();
    }

    /**
     * Builds a switch icon whose name colour, status line and glow all follow the on flag.
     * STONE_BUTTON is passed to Compat.material as the second choice after the given icon name.
     */
    private ItemStack toggle(int slot, String label, boolean on, String help, String icon) {
        return Items.of(Compat.material(icon, "STONE_BUTTON"))
                .name((on ? "<green>" : "<red>") + label + (on ? "</green>" : "</red>"))
                .lore("<gray>" + help + "</gray>", "",
                        on ? "<green>On</green>" : "<red>Off</red>",
                        "<yellow>Click to toggle</yellow>")
                .glow(on)
                .build();
    }

    @Override
    public void click(InventoryClickEvent event) {
        int slot = event.getSlot();
        // A shift-click steps by 10 instead of 1, matching the "step by 10" hint on the interval
        // icon.
        int magnitude = event.isShiftClick() ? 10 : 1;
        // Right clicks subtract and every other click adds. For example, shift plus right click
        // gives -10, and a plain left click gives +1.
        int delta = event.isRightClick() ? -magnitude : magnitude;

        switch (slot) {
            // Clamped at zero, which render shows as "disabled". For example, at 5 seconds a shift
            // plus right click gives 5 - 10 = -5, which is stored as 0.
            case 10 -> plugin.config().set("scan-interval-seconds",
                    Math.max(0, plugin.config().scanIntervalSeconds() + delta));
            // The same zero floor applies, so a cooldown of 0 can be stored but never a negative
            // one.
            case 12 -> plugin.config().set("notify-cooldown-seconds",
                    Math.max(0, plugin.config().notifyCooldownSeconds() + delta));
            case 14 -> plugin.config().set("enforce-on-join", !plugin.config().enforceOnJoin());
            case 16 -> plugin.config().set("log-violations", !plugin.config().logViolations());
            case 20 -> plugin.config().set("place-counter-refund-on-break",
                    !plugin.config().refundOnBreak());
            // The mode is stored as a string and read back through dropExcessByDefault. If items
            // are currently dropped, this writes REMOVE; otherwise it writes DROP.
            case 22 -> plugin.config().set("default-excess-mode",
                    plugin.config().dropExcessByDefault() ? "REMOVE" : "DROP");
            case 24 -> plugin.config().set("debug", !plugin.config().debug());
            // Reloads first, so the amount in the "reloaded" message is the rule count after the
            // reload.
            case 30 -> {
                plugin.reloadEverything();
                viewer.sendMessage(plugin.messages().component("reloaded",
                        Map.of("amount", String.valueOf(plugin.config().rules().size()))));
            }
            case 32 -> {
                // Only shift plus right click resets, as the icon's lore says. Any other click on
                // this slot changes nothing but still reaches the refresh below.
                if (event.isShiftClick() && event.isRightClick()) {
                    plugin.counters().resetAll();
                    viewer.sendMessage(plugin.messages().component("counters-reset",
                            Map.of("rule", "all rules")));
                }
            }
            // Returns early so the code after the switch does not run for a menu that is being
            // left.
            case 40 -> { back(); return; }
            // Clicks on empty or border slots change nothing and skip the refresh.
            default -> { return; }
        }
        // Only the two timing values lead to restartTasks; the switch settings do not call it.
        if (slot == 10 || slot == 12) {
            plugin.restartTasks();
        }
        // Redraws after every handled change so the icons show the new values.
        refresh();
    }
}
