/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.inventory;

/** Slots 0-35 storage (0-8 the hotbar), 36-39 armour, 40 the off hand. */
public interface PlayerInventory extends Inventory {
    ItemStack[] getStorageContents();

    ItemStack[] getArmorContents();

    ItemStack getItemInMainHand();

    ItemStack getItemInOffHand();
}
