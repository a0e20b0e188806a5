/*
 * Builds and connects the plugin's parts. onEnable copies the default files, loads the saved
 * counters, builds each service and registers four listeners, then calls reloadEverything to read
 * the settings and start the periodic scan. The scan task runs a state pass on every online
 * player, and restartTasks replaces it whenever the interval may have changed. onDisable stops the
 * task and writes the counters. The accessors let listeners, menus and services reach one another
 * through this single plugin instance.
 */
package dev.ralvara;

import dev.ralvara.gui.MainMenu;
import dev.ralvara.gui.MenuManager;
import dev.ralvara.listen.ContainerLimitListener;
import dev.ralvara.listen.EnforcementListener;
import dev.ralvara.service.ConfigService;
import dev.ralvara.service.CounterService;
import dev.ralvara.service.EnforcementService;
import dev.ralvara.service.LimitService;
import dev.ralvara.service.MessageService;
import dev.ralvara.service.PromptService;
import dev.ralvara.store.DataStore;
import dev.ralvara.util.Txt;

import java.io.File;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Item Limiter: builds the services, hands server events to them and opens the admin menu for
 * /itemlimiter.
 */
public final class RalvaRa extends JavaPlugin {

    private ConfigService config;
    private MessageService messages;
    private DataStore store;
    private CounterService counters;
    private LimitService limits;
    private EnforcementService enforcement;
    private MenuManager menus;
    private PromptService prompts;
    private BukkitTask scanTask;

    @Override
    public void onEnable() {
        // Existing files are kept, so an operator's edits survive a restart.
        saveResource("config.yml", false);
        saveResource("rules.yml", false);
        saveResource("messages.yml", false);
        config = new ConfigService(this);
        messages = new MessageService(this);
        store = new DataStore(new File(getDataFolder(), "counters.dat"), getLogger());
        // Loading comes before CounterService is built, so counting starts from the saved values
        // and not from zero.
        store.load();
        counters = new CounterService(store);
        limits = new LimitService(this);
        enforcement = new EnforcementService(this);
        menus = new MenuManager(this);
        prompts = new PromptService(this);

        PluginManager manager = getServer().getPluginManager();
        manager.registerEvents(menus, this);
        manager.registerEvents(new ContainerLimitListener(this), this);
        manager.registerEvents(prompts, this);
        manager.registerEvents(new EnforcementListener(this), this);
        // Runs after registration because ConfigService starts with an empty configuration and no
        // rules; until load() runs, every setting reads as its default and rulesOf finds nothing.
        reloadEverything();
    }

    @Override
    public void onDisable() {
        // The task is null when the interval was 0 or less, or when onEnable never reached
        // restartTasks.
        if (scanTask != null) {
            scanTask.cancel();
        }
        // Counters are kept across restarts; rules and settings are written as they change.
        if (store != null) {
            store.save();
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The console and command blocks get a refusal, since a menu needs a player to show it to.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Txt.parse("<red>This command is for players.</red>"));
            return true;
        }
        menus.open(new MainMenu(this, player));
        return true;
    }

    /** Re-reads config.yml, rules.yml and messages.yml and puts the scan interval in force. */
    public void reloadEverything() {
        // Config has to load before restartTasks, which reads the scan interval from it.
        config.load();
        messages.load();
        restartTasks();
        if (config.debug()) {
            getLogger().info("Loaded " + config.rules().size() + " rules");
        }
    }

    /** Starts the scan task again with the current interval; an interval of 0 leaves it off. */
    public void restartTasks() {
        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }
        // A server tick is 1/20 s, so the default of 30 seconds gives 600 ticks.
        long ticks = config.scanIntervalSeconds() * 20L;
        if (ticks > 0) {
            // The first scan comes one full interval after the start, not at once; the timer runs
            // on the main thread.
            scanTask = getServer().getScheduler().runTaskTimer(this, this::scan, ticks, ticks);
        }
    }

    /**
     * Only players who are online are checked; offline inventories wait for enforce-on-join.
     */
    private void scan() {
        int checked = 0;
        for (Player player : getServer().getOnlinePlayers()) {
            enforcement.enforceState(player);
            checked++;
        }
        if (config.debug()) {
            getLogger().info("Scan checked " + checked + " players");
        }
    }

    public ConfigService config() {
        return config;
    }

    public MessageService messages() {
        return messages;
    }

    public LimitService limits() {
        return limits;
    }

    public CounterService counters() {
        return counters;
    }

    public EnforcementService enforcement() {
        return enforcement;
    }

    public MenuManager menus() {
        return menus;
    }

    public PromptService prompts() {
        return prompts;
    }
}
