/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit;

public interface Tag<T extends Keyed> extends Keyed {
    String REGISTRY_ITEMS = "items";

    boolean isTagged(T item);
}
