/*
 * Builds menu icons step by step. Each setter stores a choice and returns the builder, and build()
 * writes all of them into the item's meta at once. Names and lore lines go through line(), which
 * parses MiniMessage and turns italics off unless the text asks for them.
 */
package dev.ralvara.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Builds menu icons from MiniMessage names and lore lines. */
public final class Items {

    /**
     * Created in the constructor and returned by build() itself, so building twice hands back the
     * same stack.
     */
    private final ItemStack stack;
    private Component name;
    private List<Component> lore;
    private boolean glow;
    private boolean hideAll;

    private Items(Material material, int amount) {
        this.stack = new ItemStack(material, amount);
    }

    public static Items of(Material material) {
        return of(material, 1);
    }

    public static Items of(Material material, int amount) {
        return new Items(material, amount);
    }

    public Items name(String text) {
        this.name = line(text);
        return this;
    }

    public Items lore(String... lines) {
        return lore(Arrays.asList(lines));
    }

    /**
     * Replaces any lore set earlier instead of adding to it.
     */
    public Items lore(List<String> lines) {
        this.lore = new ArrayList<>();
        for (String text : lines) {
            lore.add(line(text));
        }
        return this;
    }

    public Items glow(boolean value) {
        this.glow = value;
        return this;
    }

    public Items hideAll() {
        this.hideAll = true;
        return this;
    }

    public ItemStack build() {
        ItemMeta meta = stack.getItemMeta();
        // Some materials, such as air, have no meta; the bare stack is returned and the name, lore
        // and flags are dropped.
        if (meta == null) {
            return stack;
        }
        if (name != null) {
            meta.displayName(name);
        }
        if (lore != null) {
            meta.lore(lore);
        }
        if (glow) {
            // Forces the enchantment shine without adding an enchantment.
            meta.setEnchantmentGlintOverride(true);
        }
        if (hideAll) {
            // Every ItemFlag at once, so attributes, enchantments and other tooltip lines are
            // hidden.
            meta.addItemFlags(ItemFlag.values());
        }
        stack.setItemMeta(meta);
        return stack;
    }

    /** Item names and lore are italic unless told otherwise. */
    private static Component line(String text) {
        // decorationIfAbsent keeps an explicit <italic> in the text; only text without one is set
        // to non-italic.
        return Txt.parse(text).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }
}
