/* Stand-in for the Paper server: a player, online or not, with inventories, an open view, a cursor and a place. */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** What the player is shown prints as {@code [NAME] text}, {@code [NAME title] main | sub}, {@code [NAME sound] key}. */
final class StandInPlayer implements Player, InventoryHolder {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private final StandInInventory enderChest;
    private final StandInInventory crafting;
    /** One Location per world, so a world can tell who stands at a location. */
    private final Map<World, Location> locations = new HashMap<>();
    private World world;
    private GameMode mode = GameMode.SURVIVAL;
    private View view;
    ItemStack cursor;
    boolean online;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.enderChest = new StandInInventory(InventoryType.ENDER_CHEST, 27, this, Component.text("Ender Chest"));
        this.crafting = new StandInInventory(InventoryType.CRAFTING, 5, this, Component.text("Inventory"));
        this.view = new View(crafting);
    }

    /** An open view: a top inventory above the player's own. */
    record View(Inventory getTopInventory) implements InventoryView {
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    boolean standsAt(Location location) {
        return location != null && locations.containsValue(location);
    }

    void setWorld(World value) {
        world = value;
    }

    void setGameMode(GameMode value) {
        mode = value;
    }

    StandInInventory crafting() {
        return crafting;
    }

    StandInInventory top() {
        return (StandInInventory) view.getTopInventory();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isOp() {
        return server.isOp(name);
    }

    @Override
    public boolean hasPermission(String node) {
        return server.hasPermission(name, node);
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Location getLocation() {
        // Returns the same stored Location per world, starting at 0, 64, 0, so changing it moves
        // this player; Paper returns a fresh copy each call.
        return locations.computeIfAbsent(world, w -> new Location(w, 0, 64, 0));
    }

    @Override
    public StandInPlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public Inventory getEnderChest() {
        return enderChest;
    }

    @Override
    public GameMode getGameMode() {
        return mode;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        // No InventoryOpenEvent or InventoryCloseEvent is fired here, unlike Paper.
        view = new View(top);
        return view;
    }

    @Override
    public void closeInventory() {
        // No InventoryCloseEvent is fired here, unlike Paper.
        view = new View(crafting);
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[" + name + "] " + plain(message));
    }

    @Override
    public void showTitle(Title title) {
        server.print("[" + name + " title] " + plain(title.title()) + " | " + plain(title.subtitle()));
    }

    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
        // Location, volume and pitch are ignored; only the key is printed.
        server.print("[" + name + " sound] " + sound);
    }
}
