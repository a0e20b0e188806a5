/* Stand-in for the Paper server: an inventory, a row of slots holding the live ItemStack objects. */
package standin;

import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Empty slots hold null; setting AIR or an empty stack clears the slot. */
class StandInInventory implements Inventory {
    /**
     * One cap for every material, unlike the server, where the limit depends on the item, such as
     * 16 for ender pearls and 1 for tools.
     */
    static final int MAX_STACK = 64;

    private final InventoryType type;
    private final ItemStack[] items;
    private final InventoryHolder holder;
    private final Component title;

    StandInInventory(InventoryType type, int size, InventoryHolder holder, Component title) {
        this.type = type;
        this.items = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    static boolean empty(ItemStack stack) {
        return stack == null || stack.getType().isAir() || stack.getAmount() <= 0;
    }

    /** Same material and equal meta, so the two may stack. */
    static boolean similar(ItemStack a, ItemStack b) {
        return !empty(a) && !empty(b) && a.getType() == b.getType() && Objects.equals(a.getItemMeta(), b.getItemMeta());
    }

    /** Adds the stack to slots 0..size-1, onto similar stacks first, then into empty slots; returns what is left or null. */
    ItemStack add(ItemStack stack, int size) {
        int left = stack.getAmount();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < size && left > 0; i++) {
                ItemStack slot = items[i];
                if (pass == 0 && similar(slot, stack) && slot.getAmount() < MAX_STACK) {
                    int moved = Math.min(left, MAX_STACK - slot.getAmount());
                    slot.setAmount(slot.getAmount() + moved);
                    left -= moved;
                } else if (pass == 1 && empty(slot)) {
                    items[i] = copy(stack, Math.min(left, MAX_STACK));
                    left -= items[i].getAmount();
                }
            }
        }
        return left == 0 ? null : copy(stack, left);
    }

    static ItemStack copy(ItemStack stack, int amount) {
        ItemStack copy = stack.clone();
        copy.setAmount(amount);
        return copy;
    }

    /** The first empty slot below {@code size}, or -1. */
    int firstEmpty(int size) {
        for (int i = 0; i < size; i++) {
            if (empty(items[i])) {
                return i;
            }
        }
        return -1;
    }

    Component title() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return empty(items[index]) ? null : items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = empty(item) ? null : item;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}
