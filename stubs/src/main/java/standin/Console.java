/* Stand-in for the Paper server: the console lines (join, give, click, pickup, wait, ...) that act as players. */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.event.CancellableEvent;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

import static standin.StandInInventory.copy;
import static standin.StandInInventory.empty;
import static standin.StandInInventory.similar;
import static standin.StandInPlayer.plain;
import static standin.StandInPlayerInventory.STORAGE;

/** Runs one console line; bad input throws IllegalArgumentException or IndexOutOfBoundsException for the server to print. */
final class Console {
    private static final Pattern SLOT = Pattern.compile("^(\\d+)(\\s+|$)");
    private final StandInServer server;

    Console(StandInServer server) {
        this.server = server;
    }

    void run(String line) {
        String[] a = line.split("\\s+");
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "join" -> join(a[1], a.length > 2 && a[2].equalsIgnoreCase("op"));
            case "quit" -> quit(online(a[1]));
            case "op" -> {
                server.ops.add(a[1].toLowerCase(Locale.ROOT));
                print(a[1] + " is now an op");
            }
            case "perm" -> {
                server.grants.computeIfAbsent(a[1].toLowerCase(Locale.ROOT), k -> new LinkedHashSet<>()).add(a[2]);
                print(a[1] + " now has " + a[2]);
            }
            case "mode" -> {
                GameMode mode = value(GameMode.class, a[2], "game mode");
                online(a[1]).setGameMode(mode);
                print(a[1] + " is now in " + mode);
            }
            case "tp" -> {
                online(a[1]).setWorld(server.world(a[2]));
                print(a[1] + " is now in " + a[2]);
            }
            case "give" -> give(line);
            // The craft event uses whatever result the line names: no recipe is checked and no
            // ingredient is used up, so carrying it out only adds the result to storage.
            case "ender" -> ender(online(a[1]), stack(a[2], a[3]));
            case "hold" -> {
                online(a[1]).getInventory().hold(Integer.parseInt(a[2]));
                print(a[1] + " holds slot " + a[2]);
            }
            case "inv" -> inv(online(a[1]));
            case "cmd" -> server.dispatchCommand(online(a[1]), rest(line, 2));
            case "console" -> server.dispatchCommand(server.getConsoleSender(), rest(line, 1));
            case "chat" -> chat(online(a[1]), rest(line, 2));
            case "screen" -> screen(online(a[1]));
            case "click" -> click(online(a[1]), Integer.parseInt(a[2]),
                    a.length > 3 ? value(ClickType.class, a[3], "click type") : ClickType.LEFT);
            case "close" -> {
                online(a[1]).closeInventory();
                print(a[1] + " closed the view");
            }
            case "chest" -> {
                online(a[1]).openInventory(new StandInInventory(InventoryType.CHEST, 27, null, Component.text("Chest")));
                print(a[1] + " opened a chest");
            }
            case "cursor" -> {
                StandInPlayer player = online(a[1]);
                player.cursor = stack(a[2], a[3]);
                print(a[1] + " has " + a[3] + " " + player.cursor.getType() + " on the cursor");
            }
            case "drag" -> drag(online(a[1]), List.of(a).subList(2, a.length));
            case "pickup" -> pickup(online(a[1]), stack(a[2], a[3]));
            case "craft" -> {
                StandInPlayer player = online(a[1]);
                ItemStack result = stack(a[2], a[3]);
                outcome(new CraftItemEvent(player, player.crafting(), result), "craft",
                        () -> player.getInventory().add(result, STORAGE));
            }
            case "place" -> place(online(a[1]));
            case "break" -> {
                Material material = value(Material.class, a[2], "material");
                outcome(new BlockBreakEvent(() -> material, online(a[1])), "break", () -> { });
            }
            case "drop" -> drop(online(a[1]));
            case "use" -> use(online(a[1]));
            case "wait" -> server.getScheduler().waitSeconds(Double.parseDouble(a[1]));
            case "stop" -> server.stop();
            default -> throw new IllegalArgumentException("unknown line: " + line);
        }
    }

    private void print(String line) {
        server.print(line);
    }

    /** Fires the event; unless it was cancelled carries out the action; prints which. */
    private void outcome(CancellableEvent event, String what, Runnable action) {
        server.getPluginManager().fire(event);
        if (event.isCancelled()) {
            print(what + " cancelled");
        } else {
            action.run();
            print(what + " carried out");
        }
    }

    private static String rest(String line, int words) {
        return line.split("\\s+", words + 1)[words];
    }

    private static <E extends Enum<E>> E value(Class<E> type, String name, String what) {
        try {
            return Enum.valueOf(type, name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            throw new IllegalArgumentException("unknown " + what + " " + name);
        }
    }

    private static ItemStack stack(String material, String amount) {
        Material type = value(Material.class, material, "material");
        int count = Integer.parseInt(amount);
        if (!type.isItem() || type.isAir() || count < 1) {
            throw new IllegalArgumentException("cannot make a stack of " + amount + " " + type);
        }
        return new ItemStack(type, count);
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = (StandInPlayer) server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private void join(String name, boolean op) {
        StandInPlayer player = server.player(name);
        if (player.online) {
            throw new IllegalArgumentException(name + " is already online");
        }
        if (op) {
            server.ops.add(name.toLowerCase(Locale.ROOT));
        }
        player.online = true;
        player.setWorld(server.world("world"));
        // Each join puts the player in the world named world, in survival, with no view open,
        // whereas Paper restores the world, position and game mode it saved for a returning
        // player.
        player.setGameMode(GameMode.SURVIVAL);
        player.closeInventory();
        server.online.add(player);
        print(player.getName() + " joined");
        server.getPluginManager().fire(new PlayerJoinEvent(player));
    }

    private void quit(StandInPlayer player) {
        server.getPluginManager().fire(new PlayerQuitEvent(player));
        player.online = false;
        server.online.remove(player);
        player.closeInventory();
        print(player.getName() + " left");
    }

    /** {@code give NAME MATERIAL AMOUNT [SLOT] [name=TEXT] [lore=TEXT] [enchant=KEY:LEVEL] [model=N]}. */
    private void give(String line) {
        String[] head = line.split("\\s+", 5);
        StandInPlayer player = online(head[1]);
        ItemStack stack = stack(head[2], head[3]);
        String rest = head.length > 4 ? head[4] : "";
        int slot = -1;
        Matcher number = SLOT.matcher(rest);
        if (number.find()) {
            slot = Integer.parseInt(number.group(1));
            rest = rest.substring(number.end());
        }
        if (!rest.isEmpty()) {
            ItemMeta meta = stack.getItemMeta();
            List<Component> lore = new ArrayList<>();
            for (String option : rest.split("\\s+(?=(name|lore|enchant|model)=)")) {
                int eq = option.indexOf('=');
                String value = option.substring(eq + 1).trim();
                switch (eq < 0 ? option : option.substring(0, eq)) {
                    case "name" -> meta.displayName(MiniMessage.miniMessage().deserialize(value));
                    case "lore" -> lore.add(MiniMessage.miniMessage().deserialize(value));
                    case "model" -> meta.setCustomModelData(Integer.parseInt(value));
                    case "enchant" -> {
                        int colon = value.lastIndexOf(':');
                        String key = (colon < 0 ? value : value.substring(0, colon)).replaceFirst("^minecraft:", "");
                        Enchantment enchantment = StandInMeta.ENCHANTMENTS.get(key.toLowerCase(Locale.ROOT));
                        if (enchantment == null) {
                            throw new IllegalArgumentException("unknown enchantment " + key);
                        }
                        int level = colon < 0 ? 1 : Integer.parseInt(value.substring(colon + 1));
                        if (meta instanceof EnchantmentStorageMeta book) {
                            book.addStoredEnchant(enchantment, level, true);
                        } else {
                            meta.addEnchant(enchantment, level, true);
                        }
                    }
                    default -> throw new IllegalArgumentException("unknown option " + option);
                }
            }
            if (!lore.isEmpty()) {
                meta.lore(lore);
            }
            stack.setItemMeta(meta);
        }
        StandInPlayerInventory inventory = player.getInventory();
        slot = slot < 0 ? inventory.firstEmpty(STORAGE) : slot;
        if (slot < 0 || slot >= inventory.getSize()) {
            throw new IllegalArgumentException(slot < 0 ? player.getName() + " has no free storage slot" : "slots are 0-40");
        }
        inventory.setItem(slot, stack);
        print("gave " + player.getName() + " " + stack.getAmount() + " " + stack.getType());
    }

    private void ender(StandInPlayer player, ItemStack stack) {
        StandInInventory ender = (StandInInventory) player.getEnderChest();
        int slot = ender.firstEmpty(ender.getSize());
        if (slot < 0) {
            throw new IllegalArgumentException(player.getName() + "'s ender chest is full");
        }
        ender.setItem(slot, stack);
        print("gave " + player.getName() + " " + stack.getAmount() + " " + stack.getType() + " in the ender chest");
    }

    private void inv(StandInPlayer player) {
        int lines = section("storage", player.getInventory(), 0, STORAGE)
                + section("armour", player.getInventory(), STORAGE, StandInPlayerInventory.OFF_HAND)
                + section("offhand", player.getInventory(), StandInPlayerInventory.OFF_HAND, 41)
                + section("ender", (StandInInventory) player.getEnderChest(), 0, 27);
        if (lines == 0) {
            print("empty");
        }
    }

    private int section(String label, StandInInventory inventory, int from, int to) {
        int lines = 0;
        for (int i = from; i < to; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack != null) {
                print(label + " " + i + " " + stack.getType() + " x" + stack.getAmount());
                lines++;
            }
        }
        return lines;
    }

    private void chat(StandInPlayer player, String text) {
        // The chat event is fired and finished on the console thread before the line prints,
        // unlike Paper, which fires AsyncChatEvent for player chat off the main thread.
        AsyncChatEvent event = server.getPluginManager().fire(new AsyncChatEvent(player, Component.text(text)));
        print(event.isCancelled() ? "chat cancelled" : "<" + player.getName() + "> " + text);
    }

    /** The view's title, then {@code SLOT MATERIAL xN | name | lore... *} for each filled top slot. */
    private void screen(StandInPlayer player) {
        StandInInventory top = player.top();
        print(plain(top.title()));
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack stack = top.getItem(i);
            if (stack == null) {
                continue;
            }
            StringBuilder text = new StringBuilder(i + " " + stack.getType() + " x" + stack.getAmount());
            ItemMeta meta = stack.hasItemMeta() ? stack.getItemMeta() : null;
            if (meta != null && (meta.hasDisplayName() || meta.hasLore())) {
                text.append(" | ").append(meta.hasDisplayName() ? plain(meta.displayName()) : "");
                for (Component line : meta.hasLore() ? meta.lore() : List.<Component>of()) {
                    text.append(" | ").append(plain(line));
                }
            }
            if (meta instanceof StandInMeta own && own.glows()) {
                text.append(" *");
            }
            print(text.toString());
        }
    }

    /** The inventory that raw slot {@code raw} of the open view falls in. */
    private static StandInInventory inventoryAt(StandInPlayer player, int raw) {
        int size = player.top().getSize();
        if (raw < 0 || raw >= size + STORAGE) {
            throw new IllegalArgumentException("no raw slot " + raw + " in the open view");
        }
        return raw < size ? player.top() : player.getInventory();
    }

    private static int indexAt(StandInPlayer player, int raw) {
        int size = player.top().getSize();
        return raw < size ? raw : raw - size;
    }

    private void click(StandInPlayer player, int raw, ClickType type) {
        StandInInventory top = player.top();
        StandInInventory clicked = inventoryAt(player, raw);
        int slot = indexAt(player, raw);
        ItemStack current = clicked.getItem(slot);
        ItemStack cursor = empty(player.cursor) ? null : player.cursor;
        InventoryAction action = switch (type) {
            case SHIFT_LEFT, SHIFT_RIGHT -> InventoryAction.MOVE_TO_OTHER_INVENTORY;
            // Middle click always gives CLONE_STACK here, in any game mode; Paper gives it only to
            // a player in creative with an empty cursor, and NOTHING otherwise.
            case MIDDLE -> InventoryAction.CLONE_STACK;
            // A plain DROP also gives DROP_ALL_SLOT and throws out the whole stack, while Paper
            // gives DROP_ONE_SLOT for DROP and drops a single item.
            case DROP, CONTROL_DROP -> InventoryAction.DROP_ALL_SLOT;
            // Right and other clicks act like a left click: Paper gives PICKUP_HALF or PLACE_ONE
            // for a right click, and PLACE_SOME when only part of the cursor fits, which here
            // stays PLACE_ALL (cursor 40 on a similar 50 moves 14, leaving 64 in the slot and 26
            // on the cursor).
            default -> cursor == null ? current == null ? InventoryAction.NOTHING : InventoryAction.PICKUP_ALL
                    : current == null || similar(current, cursor) ? InventoryAction.PLACE_ALL
                    : InventoryAction.SWAP_WITH_CURSOR;
        };
        outcome(new InventoryClickEvent(player, top, clicked, slot, raw, type, action, current, cursor), "click", () -> {
            switch (action) {
                case PICKUP_ALL -> {
                    player.cursor = current;
                    clicked.setItem(slot, null);
                }
                case PLACE_ALL -> {
                    int moved = current == null ? cursor.getAmount()
                            : Math.min(cursor.getAmount(), StandInInventory.MAX_STACK - current.getAmount());
                    clicked.setItem(slot, current == null ? copy(cursor, moved) : copy(current, current.getAmount() + moved));
                    cursor.setAmount(cursor.getAmount() - moved);
                    player.cursor = empty(cursor) ? null : cursor;
                }
                case SWAP_WITH_CURSOR -> {
                    clicked.setItem(slot, cursor);
                    player.cursor = current;
                }
                case MOVE_TO_OTHER_INVENTORY -> {
                    if (current != null) {
                        clicked.setItem(slot, clicked == top ? player.getInventory().add(current, STORAGE)
                                : top.add(current, top.getSize()));
                    }
                }
                case DROP_ALL_SLOT -> {
                    if (current != null) {
                        player.getWorld().dropItemNaturally(player.getLocation(), current);
                        clicked.setItem(slot, null);
                    }
                }
                case CLONE_STACK -> {
                    if (current != null && cursor == null) {
                        player.cursor = copy(current, StandInInventory.MAX_STACK);
                    }
                }
                default -> { }
            }
        });
    }

    /** Spreads the cursor evenly over the raw slots, the remainder staying on the cursor. */
    private void drag(StandInPlayer player, List<String> raws) {
        ItemStack cursor = player.cursor;
        Set<Integer> slots = new LinkedHashSet<>();
        raws.forEach(raw -> slots.add(Integer.parseInt(raw)));
        if (empty(cursor) || slots.isEmpty() || cursor.getAmount() < slots.size()) {
            throw new IllegalArgumentException("drag needs raw slots and a cursor stack of at least one item a slot");
        }
        int share = cursor.getAmount() / slots.size();
        Map<Integer, ItemStack> newItems = new LinkedHashMap<>();
        for (int raw : slots) {
            ItemStack there = inventoryAt(player, raw).getItem(indexAt(player, raw));
            if (there != null && !similar(there, cursor)) {
                throw new IllegalArgumentException("raw slot " + raw + " holds another item");
            }
            newItems.put(raw, copy(cursor, share + (there == null ? 0 : there.getAmount())));
        }
        outcome(new InventoryDragEvent(player, player.top(), cursor.clone(), newItems), "drag", () -> {
            newItems.forEach((raw, stack) -> inventoryAt(player, raw).setItem(indexAt(player, raw), stack));
            cursor.setAmount(cursor.getAmount() - share * slots.size());
            player.cursor = empty(cursor) ? null : cursor;
        });
    }

    private void pickup(StandInPlayer player, ItemStack stack) {
        Item item = new StandInWorld.ItemEntity(stack, new Location(player.getWorld(), 0, 64, 0));
        outcome(new EntityPickupItemEvent(player, item), "pickup",
                () -> player.getInventory().add(item.getItemStack(), STORAGE));
    }

    /** Takes one from the main hand. */
    private static void takeOne(StandInPlayer player, ItemStack hand) {
        hand.setAmount(hand.getAmount() - 1);
        player.getInventory().setItem(player.getInventory().held(), hand);
    }

    private void place(StandInPlayer player) {
        ItemStack hand = player.getInventory().getItem(player.getInventory().held());
        if (hand == null) {
            print("nothing in hand");
            return;
        }
        // Carrying out a place sets no block in the world and takes one from the hand in every
        // game mode, whereas Paper takes nothing from a creative player's hand.
        outcome(new BlockPlaceEvent(player, hand), "place", () -> takeOne(player, hand));
    }

    private void drop(StandInPlayer player) {
        int held = player.getInventory().held();
        ItemStack hand = player.getInventory().getItem(held);
        if (hand == null) {
            print("nothing in hand");
            return;
        }
        Item item = new StandInWorld.ItemEntity(hand.clone(), player.getLocation());
        // The whole held stack is dropped, as with Paper's control-drop, while a plain drop key in
        // Paper throws out only one item.
        outcome(new PlayerDropItemEvent(player, item), "drop", () -> {
            player.getInventory().setItem(held, null);
            print("[" + player.getWorld().getName() + "] " + player.getName() + " dropped " + hand.getAmount() + " "
                    + hand.getType());
        });
    }

    private void use(StandInPlayer player) {
        ItemStack hand = player.getInventory().getItem(player.getInventory().held());
        outcome(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, hand, EquipmentSlot.HAND), "use", () -> {
            if (hand != null && (hand.getType() == Material.BREAD || hand.getType() == Material.ENDER_PEARL)) {
                takeOne(player, hand);
            }
        });
    }
}
