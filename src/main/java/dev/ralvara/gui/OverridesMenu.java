/*
 * Lists the rule's per-player limit overrides as heads in the top 45 slots, coloured by whether
 * each named player is currently opped, with info, add and back buttons on the bottom row. render
 * snapshots the override keys into names so click can map a slot back to a player name. Clicks
 * step, set unlimited or remove an entry, then save the rules and call refresh. The add button
 * closes the inventory, reads a name through the chat prompt and reopens this same instance.
 */
package dev.ralvara.gui;

import dev.ralvara.RalvaRa;
import dev.ralvara.model.LimitRule;
import dev.ralvara.service.LimitService;
import dev.ralvara.util.Compat;
import dev.ralvara.util.Items;
import dev.ralvara.util.Txt;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Per-rule, per-player limits. An override only takes effect while the player
 * is opped, which this menu shows for each entry.
 */
public final class OverridesMenu extends Menu {

    /**
     * The bottom row of the 54-slot inventory begins at slot 45, below the 45 head slots.
     */
    private static final int SLOT_BACK = 45;
    private static final int SLOT_INFO = 48;
    private static final int SLOT_ADD = 50;

    private final LimitRule rule;
    /**
     * Ordered snapshot of override keys from the last render; slot i holds names.get(i).
     */
    private List<String> names = new ArrayList<>();

    public OverridesMenu(RalvaRa plugin, Player viewer, Menu parent, LimitRule rule) {
        super(plugin, viewer, parent);
        this.rule = rule;
    }

    @Override
    protected Component title() {
        return Txt.parse("<dark_gray>Overrides</dark_gray> <gray>|</gray> <white>" + rule.id() + "</white>");
    }

    @Override
    protected int size() {
        return 54;
    }

    @Override
    protected void render() {
        names = new ArrayList<>(rule.overrides().keySet());
        // Overrides past the 45th get no head and cannot be clicked.
        for (int i = 0; i < names.size() && i < 45; i++) {
            String name = names.get(i);
            int value = rule.overrides().get(name);
            boolean opped = isOpped(name);

            List<String> lore = new ArrayList<>();
            // A negative stored value means unlimited.
            lore.add("<gray>Limit: <white>" + (value < 0 ? "unlimited" : value) + "</white></gray>");
            lore.add(opped
                    ? "<green>Player is opped - override active</green>"
                    : "<red>Player is not opped - override ignored</red>");
            lore.add("");
            lore.add("<dark_gray>Left</dark_gray> <gray>+1</gray>   <dark_gray>Right</dark_gray> <gray>-1</gray>");
            lore.add("<dark_gray>Shift</dark_gray> <gray>steps of 10</gray>");
            lore.add("<dark_gray>Middle</dark_gray> <gray>set unlimited</gray>");
            lore.add("<dark_gray>Drop key</dark_gray> <gray>remove</gray>");

            set(i, head(name, opped, lore));
        }

        set(SLOT_INFO, Items.of(Compat.material("BOOK"))
                .name("<aqua>How Overrides Work</aqua>")
                .lore("<gray>An override gives one player their own</gray>",
                        "<gray>limit for this rule.</gray>",
                        "",
                        "<gray>Overrides only apply while that player</gray>",
                        "<gray>is opped. Everyone else uses the</gray>",
                        "<gray>normal limit of <white>" + rule.amount() + "</white>.</gray>",
                        "",
                        "<gray>Set a value below zero for unlimited.</gray>")
                .build());
        set(SLOT_ADD, Items.of(Compat.material("LIME_DYE", "SLIME_BALL"))
                .name("<green><bold>Add Player</bold></green>")
                .lore("<gray>Click and type a player name.</gray>",
                        "<gray>They start on the rule limit of <white>" + rule.amount() + "</white>.</gray>")
                .build());
        set(SLOT_BACK, backButton());
        bottomRow();
    }

    private ItemStack head(String name, boolean opped, List<String> lore) {
        ItemStack item = Items.of(Compat.material("PLAYER_HEAD", "SKELETON_SKULL"))
                .name((opped ? "<green>" : "<red>") + name + (opped ? "</green>" : "</red>"))
                .lore(lore)
                .glow(opped)
                .build();
        // The meta is only a SkullMeta when the head material resolved to a skull type.
        if (item.getItemMeta() instanceof SkullMeta skull) {
            try {
                // A failed owner lookup leaves the plain head from the builder, since any
                // Throwable is swallowed.
                skull.setOwningPlayer(Bukkit.getOfflinePlayer(name));
                item.setItemMeta(skull);
            } catch (Throwable ignored) {
                // Fall back to a plain head; the name still identifies them.
            }
        }
        return item;
    }

    /**
     * Bukkit.getOfflinePlayer(String) is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private boolean isOpped(String name) {
        try {
            OfflinePlayer offline = Bukkit.getOfflinePlayer(name);
            return offline.isOp();
        } catch (Throwable ignored) {
            // Any failure is reported as not opped, which shows the override as inactive.
            return false;
        }
    }

    @Override
    public void click(InventoryClickEvent event) {
        int slot = event.getSlot();

        if (slot == SLOT_BACK) {
            back();
            return;
        }
        if (slot == SLOT_ADD) {
            promptPlayer();
            return;
        }
        // Ignores clicks on empty grid slots and on bottom-row slots other than back and add.
        if (slot >= names.size() || slot >= 45) {
            return;
        }

        String name = names.get(slot);

        // DROP and CONTROL_DROP are the drop key with and without Ctrl.
        if (event.getClick() == ClickType.DROP || event.getClick() == ClickType.CONTROL_DROP) {
            rule.overrides().remove(name);
        } else if (event.getClick() == ClickType.MIDDLE) {
            rule.overrides().put(name, LimitService.UNLIMITED);
        } else {
            int step = event.isShiftClick() ? 10 : 1;
            if (event.isRightClick()) {
                step = -step;
            }
            int current = rule.overrides().get(name);
            // Unlimited counts as zero when stepping.
            int base = current < 0 ? 0 : current;
            // Unlimited is treated as zero and the result floors at zero, so shift-right on
            // unlimited gives max(0, 0 - 10) = 0 and shift-left on 5 gives 15; only a middle click
            // makes the value unlimited again.
            rule.overrides().put(name, Math.max(0, base + step));
        }
        plugin.config().saveRules();
        refresh();
    }

    private void promptPlayer() {
        viewer.closeInventory();
        viewer.sendMessage(Txt.parse("<yellow>Type the name of the player to override.</yellow>"));
        plugin.prompts().await(viewer, input -> {
            String name = input.trim();
            // Accepts 1 to 16 letters, digits or underscores; otherwise it warns and reopens the
            // menu unchanged.
            if (name.isEmpty() || name.length() > 16 || !name.matches("[A-Za-z0-9_]+")) {
                viewer.sendMessage(Txt.parse("<red>That is not a valid player name.</red>"));
                plugin.menus().open(this);
                return;
            }
            Player online = plugin.getServer().getPlayerExact(name);
            // An online player's exact-case name is used as the key; an offline name is kept as
            // typed.
            String canonical = online != null ? online.getName() : name;
            // A new or existing entry is set to the rule's normal amount.
            rule.overrides().put(canonical, rule.amount());
            plugin.config().saveRules();

            // The override is saved either way; the message only tells the viewer it stays
            // inactive until the player is opped.
            if (!isOpped(canonical)) {
                viewer.sendMessage(Txt.parse(
                        "<yellow>Note: <white>" + canonical + "</white> is not opped, so the "
                                + "override stays inactive until they are.</yellow>"));
            }
            // Reopening the same instance makes render rebuild names, so the new entry appears.
            plugin.menus().open(this);
        });
    }
}
