package dev.ralvara.service;

import dev.ralvara.RalvaRa;
import dev.ralvara.model.LimitRule;
import dev.ralvara.model.LimitType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.PluginManager;

/** The settings in config.yml and the rules in rules.yml (under "rules", one section per id). */
public final class ConfigService {

    private final RalvaRa plugin;
    private final File configFile;
    private final File rulesFile;
    /**
     * This is empty until load(), so every getter returns its default until then.
     */
    private YamlConfiguration config = new YamlConfiguration();
    private final List<LimitRule> rules = new ArrayList<>();

    public ConfigService(RalvaRa plugin) {
        this.plugin = plugin;
        this.configFile = new File(plugin.getDataFolder(), "config.yml");
        this.rulesFile = new File(plugin.getDataFolder(), "rules.yml");
    }

    public void load() {
        // A missing file reads as an empty configuration, and the defaults below then apply.
        config = YamlConfiguration.loadConfiguration(configFile);
        // The list is cleared first, so a reload replaces the rules rather than adding to them.
        rules.clear();
        ConfigurationSection section = YamlConfiguration.loadConfiguration(rulesFile).getConfigurationSection("rules");
        // Without a "rules" section there are no rules at all.
        if (section == null) {
            return;
        }
        // These are the top-level ids in the order they are written, which is what rules() keeps.
        for (String id : section.getKeys(false)) {
            ConfigurationSection ruleSection = section.getConfigurationSection(id);
            // An id whose value is not a section is skipped.
            if (ruleSection != null) {
                LimitRule rule = LimitRule.load(id, ruleSection);
                rules.add(rule);
                declare(rule);
            }
        }
    }

    /**
     * Declares the rule's bypass node with default false. An undeclared node is held by every op,
     * so ops would otherwise bypass every rule and their overrides could never apply.
     */
    private void declare(LimitRule rule) {
        PluginManager manager = plugin.getServer().getPluginManager();
        // The node is added only once. Bukkit refuses to register the same node twice, and a rule
        // that is reloaded or added again declares it again.
        if (manager.getPermission(rule.bypassPermission()) == null) {
            manager.addPermission(new Permission(rule.bypassPermission(), PermissionDefault.FALSE));
        }
    }

    /** Every rule in the order of rules.yml. */
    public List<LimitRule> rules() {
        // This is a read-only view over the live list, so it reflects later adds and removes.
        return Collections.unmodifiableList(rules);
    }

    /** The rules of one type, highest priority first; equal priorities keep the file's order. */
    public List<LimitRule> rulesOf(LimitType type) {
        List<LimitRule> result = new ArrayList<>();
        for (LimitRule rule : rules) {
            if (rule.type() == type) {
                result.add(rule);
            }
        }
        // List.sort is stable. For example, priorities 0, 5, 0 become 5, then the first 0, then
        // the second 0.
        result.sort(Comparator.comparingInt((LimitRule rule) -> rule.priority()).reversed());
        return result;
    }

    public boolean exists(String id) {
        for (LimitRule rule : rules) {
            if (rule.id().equals(id)) {
                return true;
            }
        }
        return false;
    }

    public void add(LimitRule rule) {
        rules.add(rule);
        // The node is declared before saving, so it exists as soon as the rule does.
        declare(rule);
        saveRules();
    }

    public void remove(LimitRule rule) {
        rules.remove(rule);
        saveRules();
    }

    public void saveRules() {
        // A fresh document is built each time, so removed rules vanish and the file follows the
        // order of the list.
        YamlConfiguration yaml = new YamlConfiguration();
        ConfigurationSection section = yaml.createSection("rules");
        for (LimitRule rule : rules) {
            rule.save(section.createSection(rule.id()));
        }
        save(yaml, rulesFile);
    }

    /** Writes one setting to config.yml; it is in force at once. */
    public void set(String key, Object value) {
        // The value is set on the loaded config, so the getters see it at once, even if the write
        // below fails.
        config.set(key, value);
        save(config, configFile);
    }

    private void save(YamlConfiguration yaml, File file) {
        try {
            yaml.save(file);
        } catch (IOException ex) {
            // A failed write is logged, not thrown, and the change stays in force in memory.
            plugin.getLogger().severe("Cannot write " + file.getName() + ": " + ex.getMessage());
        }
    }

    public int scanIntervalSeconds() {
        return config.getInt("scan-interval-seconds", 30);
    }

    public int notifyCooldownSeconds() {
        return config.getInt("notify-cooldown-seconds", 3);
    }

    public boolean enforceOnJoin() {
        return config.getBoolean("enforce-on-join", true);
    }

    public boolean logViolations() {
        return config.getBoolean("log-violations", false);
    }

    public boolean refundOnBreak() {
        return config.getBoolean("place-counter-refund-on-break", false);
    }

    /** default-excess-mode: DROP drops the excess of a state pass, REMOVE deletes it. */
    public boolean dropExcessByDefault() {
        // Any other value, and an absent key, means REMOVE.
        return "DROP".equalsIgnoreCase(config.getString("default-excess-mode", "REMOVE"));
    }

    public boolean debug() {
        return config.getBoolean("debug", false);
    }
}
