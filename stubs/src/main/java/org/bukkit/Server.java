/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares only a small subset of the real server interface's methods; code built against it can
 * call nothing else.
 */
public interface Server {
    Logger getLogger();

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    ItemFactory getItemFactory();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    ConsoleCommandSender getConsoleSender();

    OfflinePlayer getOfflinePlayer(String name);

    Player getPlayerExact(String name);

    Collection<? extends Player> getOnlinePlayers();

    List<World> getWorlds();

    Inventory createInventory(InventoryHolder owner, int size, Component title);

    <T extends Keyed> Tag<T> getTag(String registry, NamespacedKey tag, Class<T> type);
}
