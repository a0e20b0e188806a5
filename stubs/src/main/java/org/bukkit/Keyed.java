/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
