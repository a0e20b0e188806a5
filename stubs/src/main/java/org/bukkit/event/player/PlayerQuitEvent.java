/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    /**
     * Cancellable here through PlayerEvent; Paper's quit event cannot be cancelled.
     */
    public PlayerQuitEvent(Player player) {
        super(player);
    }
}
