/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity {
    PlayerInventory getInventory();

    Inventory getEnderChest();

    GameMode getGameMode();

    InventoryView openInventory(Inventory inventory);

    void closeInventory();
}
