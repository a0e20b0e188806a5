/* Stand-in for the Paper server: a player's inventory of 41 slots (storage, armour, off hand). */
package standin;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Slots 0-35 storage (0-8 the hotbar), 36-39 armour, 40 the off hand; the main hand is the held hotbar slot. */
final class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    static final int STORAGE = 36;
    static final int OFF_HAND = 40;

    private int held;

    StandInPlayerInventory(StandInPlayer player) {
        super(InventoryType.PLAYER, 41, player, Component.text("Inventory"));
    }

    int held() {
        return held;
    }

    void hold(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("hotbar slots are 0-8");
        }
        held = slot;
    }

    @Override
    public ItemStack[] getStorageContents() {
        return Arrays.copyOfRange(getContents(), 0, STORAGE);
    }

    @Override
    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(getContents(), STORAGE, OFF_HAND);
    }

    @Override
    public ItemStack getItemInMainHand() {
        return orAir(getItem(held));
    }

    @Override
    public ItemStack getItemInOffHand() {
        return orAir(getItem(OFF_HAND));
    }

    private static ItemStack orAir(ItemStack stack) {
        return stack == null ? new ItemStack(Material.AIR, 0) : stack;
    }
}
