package dev.ralvara.service;

import dev.ralvara.RalvaRa;
import dev.ralvara.util.Txt;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** Takes a player's next chat line as the answer to a menu's question. */
public final class PromptService implements Listener {

    private final RalvaRa plugin;
    /** Chat arrives off the main thread, so the map must be safe to read there. */
    private final Map<UUID, Consumer<String>> waiting = new ConcurrentHashMap<>();

    public PromptService(RalvaRa plugin) {
        this.plugin = plugin;
    }

    /** A later question replaces an earlier one that was never answered. */
    public void await(Player player, Consumer<String> callback) {
        waiting.put(player.getUniqueId(), callback);
    }

    public void cancel(Player player) {
        waiting.remove(player.getUniqueId());
    }

    /**
     * LOWEST runs first, so the cancel below is in place before other chat listeners see the line.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncChatEvent event) {
        // The entry is removed in the same step as it is read, so one question takes exactly one
        // line. A second line goes to chat as usual.
        Consumer<String> callback = waiting.remove(event.getPlayer().getUniqueId());
        if (callback == null) {
            return;
        }
        // The answer is meant for the menu, not for the other players.
        event.setCancelled(true);
        // Formatting is dropped, and the callback gets plain text.
        String input = Txt.plain(event.message());
        // Menus, rules and files are only touched on the main thread.
        plugin.getServer().getScheduler().runTask(plugin, () -> callback.accept(input));
    }
}
