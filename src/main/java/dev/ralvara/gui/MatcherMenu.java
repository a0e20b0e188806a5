/*
 * Renders the rule's matcher entries in the top 27 slots with a row of controls beneath them. Each
 * click removes an entry, changes the matcher directly, or starts a chat prompt. The entries field
 * is a snapshot of the matcher's entries taken on each render, so click can turn a slot back into
 * the entry shown there. Direct changes go through save, which writes the rules and refreshes.
 * Prompts close the inventory, apply the typed input through a setter, save, and reopen this same
 * menu instance. Slot 29 hands off to MaterialPickerMenu with this menu as parent.
 */
package dev.ralvara.gui;

import dev.ralvara.RalvaRa;
import dev.ralvara.model.ItemMatcher;
import dev.ralvara.model.LimitRule;
import dev.ralvara.util.Compat;
import dev.ralvara.util.Items;
import dev.ralvara.util.Txt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/** Edits the matcher of a rule: items, tags, special requirements. */
public final class MatcherMenu extends Menu {

    private final LimitRule rule;
    /**
     * Copy of the matcher entries, in display order, as of the last render. click indexes into it,
     * so render must rebuild it before slot clicks are read.
     */
    private List<String> entries = new ArrayList<>();

    public MatcherMenu(RalvaRa plugin, Player viewer, Menu parent, LimitRule rule) {
        super(plugin, viewer, parent);
        this.rule = rule;
    }

    @Override
    protected Component title() {
        return Txt.parse("<dark_gray>Items: " + rule.id() + "</dark_gray>");
    }

    @Override
    protected int size() {
        return 54;
    }

    @Override
    protected void render() {
        ItemMatcher matcher = rule.matcher();
        entries = new ArrayList<>(matcher.entries());

        // The top three rows hold current entries, clicking one removes it.
        for (int i = 0; i < entries.size() && i < 27; i++) {
            String entry = entries.get(i);
            // Tags start with # and * is the wildcard, and neither names a material, so both get a
            // generic icon. A plain entry is used as its own material name, with BARRIER as the
            // fallback.
            Material icon = entry.startsWith("#") || entry.equals("*")
                    ? Compat.material("STRUCTURE_VOID", "PAPER")
                    : Compat.material(entry, "BARRIER");
            set(i, Items.of(icon)
                    .name("<white>" + entry + "</white>")
                    .lore(entry.startsWith("#") ? "<gray>material tag</gray>"
                            : entry.equals("*") ? "<gray>every item</gray>" : "<gray>single material</gray>",
                            "", "<red>Click to remove</red>")
                    .build());
        }

        set(27, Items.of(Compat.material("HOPPER", "CHEST"))
                .name("<green>Add held item</green>")
                .lore("<gray>Adds whatever you are holding.</gray>")
                .build());
        set(28, Items.of(Compat.material("WRITABLE_BOOK", "BOOK"))
                .name("<green>Type a material or tag</green>")
                .lore("<gray>Example: <white>DIAMOND_SWORD</white></gray>",
                        "<gray>Example: <white>#minecraft:beds</white></gray>")
                .build());
        set(29, Items.of(Compat.material("BOOKSHELF", "CHEST"))
                .name("<green>Browse all items</green>")
                .lore("<gray>Pick from a searchable list.</gray>")
                .build());

        // The click for slot 30 adds or removes a * entry, so an active wildcard also appears as
        // an entry icon in the rows above.
        boolean wildcard = matcher.isWildcard();
        set(30, Items.of(Compat.material("NETHER_STAR", "SUNFLOWER"))
                .name(wildcard ? "<green>Wildcard on</green>" : "<gray>Wildcard off</gray>")
                .lore("<gray>Match every item in the game.</gray>", "",
                        "<yellow>Click to toggle</yellow>")
                .glow(wildcard).build());

        set(32, Items.of(Compat.material("ITEM_FRAME", "PAINTING"))
                .name("<yellow>Custom Model Data</yellow>")
                .lore(matcher.modelData() == null ? "<gray>ignored</gray>"
                        : "<white>" + matcher.modelData() + "</white>", "",
                        "<yellow>Left</yellow> <gray>set</gray>  <yellow>Right</yellow> <gray>clear</gray>")
                .build());
        set(33, Items.of(Compat.material("NAME_TAG", "PAPER"))
                .name("<yellow>Name Contains</yellow>")
                .lore(matcher.nameContains().isEmpty() ? "<gray>ignored</gray>"
                        : "<white>" + matcher.nameContains() + "</white>", "",
                        "<yellow>Left</yellow> <gray>set</gray>  <yellow>Right</yellow> <gray>clear</gray>")
                .build());
        set(34, Items.of(Compat.material("PAPER"))
                .name("<yellow>Lore Contains</yellow>")
                .lore(matcher.loreContains().isEmpty() ? "<gray>ignored</gray>"
                        : "<white>" + matcher.loreContains() + "</white>", "",
                        "<yellow>Left</yellow> <gray>set</gray>  <yellow>Right</yellow> <gray>clear</gray>")
                .build());
        set(35, Items.of(Compat.material("ENCHANTED_BOOK", "BOOK"))
                .name("<yellow>Enchantment</yellow>")
                .lore(matcher.enchantment().isEmpty() ? "<gray>ignored</gray>"
                        : "<white>" + matcher.enchantment() + " " + matcher.enchantmentLevel() + "+</white>", "",
                        "<yellow>Left</yellow> <gray>set key</gray>",
                        "<yellow>Shift left</yellow> <gray>set min level</gray>",
                        "<yellow>Right</yellow> <gray>clear</gray>")
                .build());

        set(45, backButton());
        bottomRow();
    }

    @Override
    public void click(InventoryClickEvent event) {
        ItemMatcher matcher = rule.matcher();
        int slot = event.getSlot();

        if (slot < 27) {
            // Top slots past the last shown entry are empty and ignored. Removal uses the string
            // from the snapshot rather than a position, so it targets the entry the viewer
            // actually saw.
            if (slot < entries.size()) {
                matcher.entries().remove(entries.get(slot));
                save();
            }
            return;
        }
        switch (slot) {
            case 27 -> {
                ItemStack held = viewer.getInventory().getItemInMainHand();
                if (Compat.isEmpty(held)) {
                    viewer.sendMessage(Txt.parse("<red>You are not holding anything.</red>"));
                    return;
                }
                // Stores the held item's Material enum name, for example DIAMOND_SWORD, the same
                // form a typed material is stored in.
                matcher.entries().add(held.getType().name());
                save();
            }
            case 28 -> promptEntry();
            case 29 -> plugin.menus().open(new MaterialPickerMenu(plugin, viewer, this, rule, 0, ""));
            case 30 -> {
                // remove returns false when * was absent, and only then is it added, so the pair
                // acts as a toggle.
                if (!matcher.entries().remove("*")) {
                    matcher.entries().add("*");
                }
                save();
            }
            case 32 -> {
                // In slots 32 to 35, a right click clears the setting and saves at once. Other
                // clicks open a chat prompt whose callback saves and reopens the menu.
                if (event.isRightClick()) { matcher.modelData(null); save(); }
                else promptNumber("custom model data", value -> matcher.modelData(value));
            }
            case 33 -> {
                if (event.isRightClick()) { matcher.nameContains(""); save(); }
                else promptString("text the item name must contain", matcher::nameContains);
            }
            case 34 -> {
                if (event.isRightClick()) { matcher.loreContains(""); save(); }
                else promptString("text the lore must contain", matcher::loreContains);
            }
            case 35 -> {
                if (event.isRightClick()) {
                    matcher.enchantment(""); save();
                } else if (event.isShiftClick()) {
                    promptNumber("minimum enchantment level", value -> matcher.enchantmentLevel(value));
                } else {
                    promptString("enchantment key such as sharpness", matcher::enchantment);
                }
            }
            case 45 -> back();
            default -> { }
        }
    }

    /**
     * Used for changes made while the menu is still open. It writes the rules and then calls
     * refresh so the slots and the entries snapshot are drawn again.
     */
    private void save() {
        plugin.config().saveRules();
        refresh();
    }

    private void promptEntry() {
        viewer.closeInventory();
        viewer.sendMessage(Txt.parse("<yellow>Type a material name or a #tag.</yellow>"));
        plugin.prompts().await(viewer, input -> {
            String value = input.trim();
            // Input is validated before it is stored. An entry starting with # must name an
            // existing tag, and anything else must resolve to a material.
            boolean valid = value.startsWith("#")
                    ? Compat.tagExists(value)
                    : Compat.materialOrNull(value) != null;
            if (!valid) {
                viewer.sendMessage(plugin.messages().component("invalid-material",
                        Map.of("item", MiniMessage.miniMessage().escapeTags(value))));
            } else {
                // Tags are stored lower-case, so #Minecraft:Beds becomes #minecraft:beds. A
                // material is stored as the name of the Material it resolved to, not as typed.
                rule.matcher().entries().add(value.startsWith("#")
                        ? value.toLowerCase(Locale.ROOT)
                        : Compat.materialOrNull(value).name());
                plugin.config().saveRules();
            }
            // This instance is reopened in both branches, so the viewer returns to the editor
            // whether or not the input was accepted.
            plugin.menus().open(this);
        });
    }

    private void promptString(String label, Consumer<String> setter) {
        viewer.closeInventory();
        viewer.sendMessage(Txt.parse("<yellow>Type the " + label + ".</yellow>"));
        plugin.prompts().await(viewer, input -> {
            // The text is stored exactly as typed, with no trimming or validation, and is saved
            // every time, replacing the previous value.
            setter.accept(input);
            plugin.config().saveRules();
            plugin.menus().open(this);
        });
    }

    private void promptNumber(String label, IntConsumer setter) {
        viewer.closeInventory();
        viewer.sendMessage(Txt.parse("<yellow>Type the " + label + ".</yellow>"));
        plugin.prompts().await(viewer, input -> {
            try {
                // The input is trimmed and parsed as an int, and any int, including a negative
                // one, reaches the setter. Text like 12a, or a number outside int range, throws
                // NumberFormatException, so the setter is skipped, nothing is saved and the
                // invalid-number message is sent.
                setter.accept(Integer.parseInt(input.trim()));
                plugin.config().saveRules();
            } catch (NumberFormatException ex) {
                viewer.sendMessage(plugin.messages().component("invalid-number"));
            }
            plugin.menus().open(this);
        });
    }
}
