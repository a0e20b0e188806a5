/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    String getName();

    boolean hasPermission(String name);

    boolean isOp();
}
