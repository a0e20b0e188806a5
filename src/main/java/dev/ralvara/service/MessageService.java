package dev.ralvara.service;

import dev.ralvara.RalvaRa;
import dev.ralvara.util.Txt;

import java.io.File;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.configuration.file.YamlConfiguration;

/** The MiniMessage templates of messages.yml, with %tag% placeholders. */
public final class MessageService {

    private final RalvaRa plugin;
    /**
     * This is empty until load(), so every key shows its own name until then.
     */
    private YamlConfiguration messages = new YamlConfiguration();

    public MessageService(RalvaRa plugin) {
        this.plugin = plugin;
    }

    public void load() {
        messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "messages.yml"));
    }

    /** The template as written; a missing key shows its own name so that the gap is visible. */
    public String raw(String key) {
        return messages.getString(key, key);
    }

    /** The message without the prefix, as titles use it. */
    public Component bare(String key, Map<String, String> tags) {
        return Txt.parse(Txt.replace(raw(key), tags));
    }

    public Component component(String key) {
        return component(key, Map.of());
    }

    public Component component(String key, Map<String, String> tags) {
        return prefixed(raw(key), tags);
    }

    /** Any template, such as a rule's own message, behind the prefix. */
    public Component prefixed(String template, Map<String, String> tags) {
        // Tags are replaced before parsing, so MiniMessage inside a tag value is parsed too.
        // Without a "prefix" key, nothing is put in front.
        return Txt.parse(messages.getString("prefix", "") + Txt.replace(template, tags));
    }
}
