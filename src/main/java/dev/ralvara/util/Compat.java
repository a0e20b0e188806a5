package dev.ralvara.util;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Lookups that tolerate names the running server version does not know. */
public final class Compat {

    private Compat() {
    }

    public static boolean isEmpty(ItemStack stack) {
        // Null, air and a non-positive amount all count as an empty slot.
        return stack == null || stack.getType().isAir() || stack.getAmount() <= 0;
    }

    /** The first name that is a real item on this server; STONE when none is. */
    public static Material material(String name, String... fallbacks) {
        Material material = materialOrNull(name);
        if (isRealItem(material)) {
            return material;
        }
        for (String fallback : fallbacks) {
            material = materialOrNull(fallback);
            if (isRealItem(material)) {
                return material;
            }
        }
        // When no name is a real item, STONE is the fallback, so callers never get null.
        return Material.STONE;
    }

    /** "diamond", "DIAMOND" and "minecraft:diamond" all name DIAMOND; unknown names give null. */
    public static Material materialOrNull(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        // For example, " minecraft:oak log " becomes "MINECRAFT:OAK_LOG" and then "OAK_LOG".
        String id = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (id.startsWith("MINECRAFT:")) {
            id = id.substring("MINECRAFT:".length());
        }
        try {
            // valueOf throws for names this server does not know, and that becomes null.
            return Material.valueOf(id);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /** Whether the material can sit in an inventory slot. */
    public static boolean isRealItem(Material material) {
        // Some blocks have no item form, and isItem() is false for them.
        return material != null && !material.isAir() && material.isItem();
    }

    public static Integer customModelData(ItemMeta meta) {
        // This is null when there is no meta or no model data.
        return meta != null && meta.hasCustomModelData() ? meta.getCustomModelData() : null;
    }

    /** Whether the material is in the item tag that an entry such as "#minecraft:logs" names. */
    public static boolean inTag(String entry, Material type) {
        Tag<Material> tag = tag(entry);
        return tag != null && tag.isTagged(type);
    }

    public static boolean tagExists(String entry) {
        return tag(entry) != null;
    }

    private static Tag<Material> tag(String entry) {
        // A bare "#logs" is read in the minecraft namespace.
        NamespacedKey key = NamespacedKey.fromString(entry.substring(1).trim().toLowerCase(Locale.ROOT));
        // getTag gives null for a tag the server does not have.
        return key == null ? null : Bukkit.getTag(Tag.REGISTRY_ITEMS, key, Material.class);
    }

    public static String keyOf(Material material) {
        // This gives the namespaced form, such as "minecraft:diamond".
        return material.getKey().toString();
    }
}
