/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit;

public final class Location {
    private final World world;

    /**
     * The coordinates are dropped, unlike in Bukkit.
     */
    public Location(World world, double x, double y, double z) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
