/*
 * Holds the item-selection part of a limit rule and tests stacks against it. Entries are material
 * names, #tag names or a lone *, and matchesType checks them in insertion order. matches runs the
 * optional model-data, display-name, lore and enchantment filters only after the type passes. load
 * reads a configuration section and save writes one back, leaving out unset filters. copy gives a
 * duplicate whose entry set can be edited without touching this one, and icon and summary derive
 * display values from the same entries.
 */
package dev.ralvara.model;

import dev.ralvara.util.Compat;
import dev.ralvara.util.Txt;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Decides whether an {@link ItemStack} belongs to a rule's group. The base
 * match is by material (exact ids or #tags); the optional extra filters
 * (model data, name, lore, enchantment) are AND-ed on top of that.
 * A rule with no entries matches nothing.
 */
public final class ItemMatcher {

    /**
     * Insertion-ordered and free of duplicates; matchesType, icon and summary all walk it in that
     * order. entries() hands out this live set, so changes made through it change this matcher.
     */
    private final Set<String> entries = new LinkedHashSet<>();

    /**
     * Null means no model-data filter; any non-null value, zero included, is a filter.
     */
    private Integer modelData = null;
    /**
     * An empty string switches each of these three text filters off, and their setters turn null
     * into empty.
     */
    private String nameContains = "";
    private String loreContains = "";
    /**
     * Stored lower-cased by its setter. It holds either a bare key such as sharpness, which gets
     * the minecraft namespace at match time, or a full namespaced key.
     */
    private String enchantment = "";
    /**
     * Minimum level, clamped to at least 1 by the setter; it has effect only together with an
     * enchantment name.
     */
    private int enchantmentLevel = 1;

    public Set<String> entries() {
        return entries;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * True when * is any one of the entries, even alongside others.
     */
    public boolean isWildcard() {
        return entries.contains("*");
    }

    public Integer modelData() {
        return modelData;
    }

    public void modelData(Integer value) {
        this.modelData = value;
    }

    public String nameContains() {
        return nameContains;
    }

    public void nameContains(String value) {
        this.nameContains = value == null ? "" : value;
    }

    public String loreContains() {
        return loreContains;
    }

    public void loreContains(String value) {
        this.loreContains = value == null ? "" : value;
    }

    public String enchantment() {
        return enchantment;
    }

    public void enchantment(String value) {
        this.enchantment = value == null ? "" : value.toLowerCase(Locale.ROOT);
    }

    public int enchantmentLevel() {
        return enchantmentLevel;
    }

    public void enchantmentLevel(int value) {
        this.enchantmentLevel = Math.max(1, value);
    }

    /**
     * enchantmentLevel is left out because it means nothing without an enchantment name.
     */
    public boolean hasExtraFilters() {
        return modelData != null
                || !nameContains.isEmpty()
                || !loreContains.isEmpty()
                || !enchantment.isEmpty();
    }

    /** Does this concrete stack belong to the rule's item group? */
    public boolean matches(ItemStack stack) {
        // Empty stacks never match, whatever the entries.
        if (Compat.isEmpty(stack)) {
            return false;
        }
        if (!matchesType(stack.getType())) {
            return false;
        }
        // Without extra filters the item meta is never read.
        if (!hasExtraFilters()) {
            return true;
        }
        ItemMeta meta = stack.hasItemMeta() ? stack.getItemMeta() : null;
        // equals on a non-null Integer fails for a null result, so a stack without model data
        // never passes a rule that sets one.
        if (modelData != null && !modelData.equals(Compat.customModelData(meta))) {
            return false;
        }
        if (!nameContains.isEmpty()) {
            // Case-insensitive substring test on the plain text of the display name, so filter
            // Pick matches a stack named Ancient PICKAXE. A stack without a custom display name
            // fails.
            String name = meta != null && meta.hasDisplayName() ? Txt.plain(meta.displayName()) : null;
            if (name == null || !name.toLowerCase(Locale.ROOT)
                    .contains(nameContains.toLowerCase(Locale.ROOT))) {
                return false;
            }
        }
        // Lore passes if any single line contains the text; the text is not searched across line
        // breaks.
        if (!loreContains.isEmpty() && !loreMatches(meta)) {
            return false;
        }
        if (!enchantment.isEmpty() && !enchantMatches(stack, meta)) {
            return false;
        }
        return true;
    }

    /** Does just this material belong to the group (extras not considered)? */
    public boolean matchesType(Material type) {
        if (type == null) {
            return false;
        }
        // The first hit returns, so a * or a matching entry anywhere in the set is enough.
        for (String entry : entries) {
            if (entry.equals("*")) {
                return true;
            }
            if (entry.startsWith("#")) {
                // Tag entries keep their leading # when passed to Compat.inTag.
                if (Compat.inTag(entry, type)) {
                    return true;
                }
            } else if (Compat.materialOrNull(entry) == type) {
                return true;
            }
        }
        return false;
    }

    private boolean loreMatches(ItemMeta meta) {
        if (meta == null || !meta.hasLore()) {
            return false;
        }
        List<Component> lore = meta.lore();
        if (lore == null) {
            return false;
        }
        // Lower-cased once here and compared against each lower-cased line.
        String needle = loreContains.toLowerCase(Locale.ROOT);
        for (Component line : lore) {
            if (Txt.plain(line).toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private boolean enchantMatches(ItemStack stack, ItemMeta meta) {
        try {
            // A bare name like sharpness becomes minecraft:sharpness; a name containing a colon is
            // used as written.
            String body = enchantment.contains(":") ? enchantment : "minecraft:" + enchantment;
            NamespacedKey key = NamespacedKey.fromString(body);
            if (key == null) {
                return false;
            }
            // Applied enchantments are checked first, and the level must be at least
            // enchantmentLevel. With level 3, a Sharpness IV sword passes and a Sharpness II sword
            // does not.
            for (Map.Entry<Enchantment, Integer> entry : stack.getEnchantments().entrySet()) {
                if (entry.getKey().getKey().equals(key) && entry.getValue() >= enchantmentLevel) {
                    return true;
                }
            }
            // Stored enchantments, as on enchanted books, count as well.
            if (meta instanceof EnchantmentStorageMeta stored) {
                for (Map.Entry<Enchantment, Integer> entry : stored.getStoredEnchants().entrySet()) {
                    if (entry.getKey().getKey().equals(key) && entry.getValue() >= enchantmentLevel) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
            // Any exception or error during key parsing or lookup counts as no match.
            return false;
        }
        return false;
    }

    /** Best material to present for this rule's group. */
    public Material icon() {
        // Tags and the wildcard are skipped because they name no single material; the first entry
        // that resolves to a real item is returned.
        for (String entry : entries) {
            if (entry.startsWith("#") || entry.equals("*")) {
                continue;
            }
            Material material = Compat.materialOrNull(entry);
            if (material != null && Compat.isRealItem(material)) {
                return material;
            }
        }
        // Reached when no plain entry gives a real item, including a wildcard-only or tag-only
        // group.
        return Compat.material("NAME_TAG", "PAPER");
    }

    /** Short human summary of what the group covers. */
    public String summary() {
        if (entries.isEmpty()) {
            return "nothing yet";
        }
        if (isWildcard()) {
            return "every item";
        }
        List<String> shown = new ArrayList<>();
        int index = 0;
        for (String entry : entries) {
            // At most three entries are shown. With five entries, the fourth pass adds +2 more and
            // stops, while exactly three entries leave the loop with no suffix.
            if (index >= 3) {
                shown.add("+" + (entries.size() - 3) + " more");
                break;
            }
            // Tags are shown as written; material names go through Txt.pretty.
            shown.add(entry.startsWith("#") ? entry : Txt.pretty(entry));
            index++;
        }
        return String.join(", ", shown);
    }

    public ItemMatcher copy() {
        ItemMatcher other = new ItemMatcher();
        // Entries go into the new matcher's own set. The other fields hold immutable values, so
        // sharing them is enough.
        other.entries.addAll(entries);
        other.modelData = modelData;
        other.nameContains = nameContains;
        other.loreContains = loreContains;
        other.enchantment = enchantment;
        other.enchantmentLevel = enchantmentLevel;
        return other;
    }

    public static ItemMatcher load(ConfigurationSection section) {
        ItemMatcher matcher = new ItemMatcher();
        // A missing section yields an empty matcher, which matches nothing.
        if (section == null) {
            return matcher;
        }
        for (String raw : section.getStringList("materials")) {
            // Blank strings are skipped and others are trimmed, so duplicates that differ only by
            // surrounding spaces collapse in the set.
            if (raw != null && !raw.isBlank()) {
                matcher.entries.add(raw.trim());
            }
        }
        // Only an integer value sets model data; anything else leaves the filter off.
        if (section.isInt("model-data")) {
            matcher.modelData = section.getInt("model-data");
        }
        // Going through the setters turns null into empty, lower-cases the enchantment and clamps
        // the level to at least 1.
        matcher.nameContains(section.getString("name-contains", ""));
        matcher.loreContains(section.getString("lore-contains", ""));
        matcher.enchantment(section.getString("enchantment", ""));
        matcher.enchantmentLevel(section.getInt("enchantment-level", 1));
        return matcher;
    }

    public void save(ConfigurationSection section) {
        // Setting a key to null removes it, so unset filters disappear from the section. The level
        // is written only when an enchantment is set.
        section.set("materials", new ArrayList<>(entries));
        section.set("model-data", modelData);
        section.set("name-contains", nameContains.isEmpty() ? null : nameContains);
        section.set("lore-contains", loreContains.isEmpty() ? null : loreContains);
        section.set("enchantment", enchantment.isEmpty() ? null : enchantment);
        section.set("enchantment-level", enchantment.isEmpty() ? null : enchantmentLevel);
    }
}
