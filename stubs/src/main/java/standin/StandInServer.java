/* Stand-in for the Paper server: the server itself, which loads the plugin, dispatches commands and runs console lines. */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** One server with one plugin; tests and {@link Main} drive it through {@link #run(String)}. */
public final class StandInServer implements Server {
    private static StandInServer current;
    private static boolean logInstalled;

    private final PrintStream out;
    private final StringBuilder captured = new StringBuilder();
    private final Logger logger = Logger.getLogger("Server");
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final ItemFactory itemFactory = StandInMeta::forMaterial;
    private final ConsoleSender console = new ConsoleSender(this);
    private final Console lines = new Console(this);
    private final List<World> worlds = List.of(new StandInWorld(this, "world", World.Environment.NORMAL),
            new StandInWorld(this, "world_nether", World.Environment.NETHER),
            new StandInWorld(this, "world_the_end", World.Environment.THE_END));
    /**
     * Each tag lists only two materials, unlike the game's logs and beds tags, which hold every
     * kind.
     */
    private final Map<String, Tag<Material>> tags = Map.of(
            "minecraft:logs", new MaterialTag(NamespacedKey.minecraft("logs"), Set.of(Material.OAK_LOG, Material.BIRCH_LOG)),
            "minecraft:beds", new MaterialTag(NamespacedKey.minecraft("beds"), Set.of(Material.WHITE_BED, Material.RED_BED)));
    /** Every player seen, by lower-case name; the online ones in join order. */
    final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    final List<StandInPlayer> online = new ArrayList<>();
    final Set<String> ops = new HashSet<>();
    final Map<String, Set<String>> grants = new HashMap<>();
    /** Plugin commands and aliases, lower case, to [command name, permission or null]. */
    private final Map<String, String[]> commands = new HashMap<>();
    private JavaPlugin plugin;
    private String pluginName;
    private boolean stopped;

    private StandInServer(PrintStream out) {
        this.out = out;
    }

    /** Loads the plugin named by plugin.yml in {@code pluginLoader} and enables it. */
    public static StandInServer start(File serverFolder, ClassLoader pluginLoader, PrintStream out) {
        StandInServer server = new StandInServer(out);
        current = server;
        installLogging();
        Bukkit.setServer(server);
        try {
            server.load(serverFolder, pluginLoader);
        } catch (IOException | ReflectiveOperationException ex) {
            throw new IllegalStateException("cannot load the plugin: " + ex, ex);
        }
        return server;
    }

    private void load(File serverFolder, ClassLoader pluginLoader) throws IOException, ReflectiveOperationException {
        Map<?, ?> yml;
        try (InputStream in = pluginLoader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalStateException("no plugin.yml");
            }
            yml = new Yaml().load(in);
        }
        pluginName = String.valueOf(yml.get("name"));
        if (yml.get("commands") instanceof Map<?, ?> cmds) {
            cmds.forEach((name, spec) -> addCommand(String.valueOf(name), spec instanceof Map<?, ?> m ? m : Map.of()));
        }
        if (yml.get("permissions") instanceof Map<?, ?> perms) {
            perms.forEach((node, spec) -> pluginManager.addPermission(new Permission(String.valueOf(node),
                    parseDefault(spec instanceof Map<?, ?> m ? m.get("default") : null))));
        }
        Class<?> main = Class.forName(String.valueOf(yml.get("main")), true, pluginLoader);
        plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        plugin.init(this, new File(serverFolder, "plugins/" + pluginName), pluginName);
        plugin.onEnable();
        print("[standin] Enabled " + pluginName);
        scheduler.tick();
    }

    private void addCommand(String name, Map<?, ?> spec) {
        String[] entry = {name, spec.get("permission") == null ? null : String.valueOf(spec.get("permission"))};
        commands.put(name.toLowerCase(Locale.ROOT), entry);
        Object aliases = spec.get("aliases");
        for (Object alias : aliases instanceof List<?> list ? list : aliases == null ? List.of() : List.of(aliases)) {
            commands.putIfAbsent(String.valueOf(alias).toLowerCase(Locale.ROOT), entry);
        }
    }

    private static PermissionDefault parseDefault(Object value) {
        if (value == null) {
            return PermissionDefault.OP;
        }
        // Only true, false and notop are told apart once spaces, underscores and hyphens are
        // dropped; other text, such as !op, which Paper reads as not-op, falls back to OP.
        String text = String.valueOf(value).toLowerCase(Locale.ROOT).replaceAll("[ _-]", "");
        return switch (text) {
            case "true" -> PermissionDefault.TRUE;
            case "false" -> PermissionDefault.FALSE;
            case "notop" -> PermissionDefault.NOT_OP;
            default -> PermissionDefault.OP;
        };
    }

    /** Routes every log record into the output of the server started last, as {@code [LOGGER] message}. */
    private static void installLogging() {
        if (logInstalled) {
            return;
        }
        logInstalled = true;
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.setLevel(Level.INFO);
        Handler handler = new Handler() {
            private final SimpleFormatter format = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record) || current == null) {
                    return;
                }
                String name = record.getLoggerName() == null || record.getLoggerName().isEmpty()
                        ? "Server" : record.getLoggerName();
                String level = record.getLevel().intValue() >= Level.WARNING.intValue()
                        ? record.getLevel().getName() + ": " : "";
                String thrown = record.getThrown() == null ? "" : " (" + record.getThrown() + ")";
                current.print("[" + name + "] " + level + format.formatMessage(record) + thrown);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        handler.setLevel(Level.INFO);
        root.addHandler(handler);
    }

    /** Runs one console line and the tick after it; returns what was printed meanwhile. */
    public String run(String line) {
        captured.setLength(0);
        if (stopped) {
            print("[standin] the server has stopped");
            return captured.toString();
        }
        try {
            lines.run(line.trim());
        } catch (NumberFormatException ex) {
            print("[standin] error: not a number in: " + line.trim());
        } catch (IndexOutOfBoundsException ex) {
            print("[standin] missing arguments: " + line.trim());
        } catch (RuntimeException ex) {
            print("[standin] error: " + ex.getMessage());
        }
        if (!stopped) {
            // Time moves one tick per console line rather than twenty ticks a second as on Paper.
            scheduler.tick();
        }
        return captured.toString();
    }

    /** Disables the plugin, once. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        try {
            plugin.onDisable();
        } catch (RuntimeException ex) {
            print("[standin] " + pluginName + " threw " + ex + " in onDisable");
        }
        print("[standin] Disabled " + pluginName);
    }

    public Plugin plugin() {
        return plugin;
    }

    /** Prints a line to the output and into what {@link #run} returns. */
    void print(String line) {
        out.println(line);
        captured.append(line).append('\n');
    }

    /** The player seen before under this name (any case), or a new offline one. */
    StandInPlayer player(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new StandInPlayer(this, name));
    }

    World world(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no world " + name));
    }

    boolean isOp(String name) {
        return ops.contains(name.toLowerCase(Locale.ROOT));
    }

    /** Granted, else the declared default, else ops only. */
    boolean hasPermission(String name, String node) {
        if (grants.getOrDefault(name.toLowerCase(Locale.ROOT), Set.of()).contains(node)) {
            return true;
        }
        Permission declared = pluginManager.getPermission(node);
        return declared != null ? declared.getDefault().getValue(isOp(name)) : isOp(name);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ItemFactory getItemFactory() {
        return itemFactory;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.trim().startsWith("/") ? commandLine.trim().substring(1) : commandLine.trim();
        if (sender == console) {
            print("[console] /" + line);
        }
        String[] words = line.split("\\s+");
        String[] command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
            return false;
        }
        if (command[1] != null && !sender.hasPermission(command[1])) {
            sender.sendMessage(Component.text("You do not have permission to use this command."));
            return true;
        }
        String[] args = line.contains(" ") ? line.substring(words[0].length()).trim().split("\\s+") : new String[0];
        try {
            // A false return from onCommand is dropped and no usage text is sent, while Paper
            // sends the plugin.yml usage message.
            plugin.onCommand(sender, new Command(command[0]), words[0], args);
        } catch (RuntimeException ex) {
            print("[standin] command /" + line + " threw " + ex);
        }
        return true;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer known = players.get(name.toLowerCase(Locale.ROOT));
        return known != null ? known : new OfflinePlayer() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public boolean isOp() {
                return StandInServer.this.isOp(name);
            }
        };
    }

    @Override
    public Player getPlayerExact(String name) {
        return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online);
    }

    @Override
    public List<World> getWorlds() {
        return worlds;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        // Any size is accepted and the type is always CHEST, while Paper throws
        // IllegalArgumentException for a size that is not a multiple of 9 from 9 to 54.
        return new StandInInventory(InventoryType.CHEST, size, owner, title);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Keyed> Tag<T> getTag(String registry, NamespacedKey tag, Class<T> type) {
        return Tag.REGISTRY_ITEMS.equals(registry) && type == Material.class ? (Tag<T>) tags.get(tag.toString()) : null;
    }

    /** A fixed set of materials under a key. */
    private record MaterialTag(NamespacedKey getKey, Set<Material> values) implements Tag<Material> {
        @Override
        public boolean isTagged(Material item) {
            return values.contains(item);
        }
    }
}
