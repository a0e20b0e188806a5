/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;

/** The meta of an enchanted book. */
public interface EnchantmentStorageMeta extends ItemMeta {
    Map<Enchantment, Integer> getStoredEnchants();

    boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);
}
