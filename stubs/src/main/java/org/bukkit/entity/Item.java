/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** An item lying in the world. */
public interface Item extends Entity {
    ItemStack getItemStack();
}
