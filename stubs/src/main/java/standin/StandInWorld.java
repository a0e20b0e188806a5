/* Stand-in for the Paper server: a world, which only knows its name and where dropped items go. */
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** Dropping prints {@code [WORLD] NAME dropped N MATERIAL}, NAME being the player at that Location object. */
final class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final Environment environment;

    StandInWorld(StandInServer server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.environment = environment;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        String who = server.players.values().stream().filter(p -> p.standsAt(location)).map(StandInPlayer::getName)
                .findFirst().orElse("someone");
        // The item stays at the given Location here; Paper scatters it slightly.
        server.print("[" + name + "] " + who + " dropped " + item.getAmount() + " " + item.getType());
        return new ItemEntity(item.clone(), location);
    }

    /** An item lying in a world. */
    record ItemEntity(ItemStack getItemStack, Location getLocation, UUID getUniqueId) implements Item {
        ItemEntity(ItemStack stack, Location location) {
            this(stack, location, UUID.randomUUID());
        }

        @Override
        public World getWorld() {
            return getLocation.getWorld();
        }
    }
}
