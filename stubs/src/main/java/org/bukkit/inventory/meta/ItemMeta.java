/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();

    Component displayName();

    void displayName(Component name);

    boolean hasLore();

    List<Component> lore();

    void lore(List<? extends Component> lore);

    boolean hasCustomModelData();

    int getCustomModelData();

    void setCustomModelData(Integer data);

    Map<Enchantment, Integer> getEnchants();

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    void addItemFlags(ItemFlag... flags);

    void setEnchantmentGlintOverride(Boolean override);

    ItemMeta clone();
}
