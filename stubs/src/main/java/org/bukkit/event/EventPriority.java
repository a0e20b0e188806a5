/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.event;

/** Handlers run in this order, lowest first. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
