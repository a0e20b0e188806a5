/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Periods and delays are in ticks of 50 ms. */
public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
