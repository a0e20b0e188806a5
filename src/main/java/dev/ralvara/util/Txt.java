package dev.ralvara.util;

import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/** Text helpers: MiniMessage in, plain text out, and %tag% placeholders. */
public final class Txt {

    private Txt() {
    }

    public static Component parse(String text) {
        // The text is parsed as MiniMessage, so tags in the input are applied, not shown.
        return MiniMessage.miniMessage().deserialize(text);
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** "DIAMOND_SWORD" becomes "Diamond Sword": each word after an underscore or space is capitalised. */
    public static String pretty(String id) {
        StringBuilder out = new StringBuilder();
        boolean start = true;
        for (char c : id.toLowerCase(Locale.ROOT).replace('_', ' ').toCharArray()) {
            out.append(start ? Character.toUpperCase(c) : c);
            // Only a space starts a new word, and underscores have already become spaces.
            start = c == ' ';
        }
        return out.toString();
    }

    /** Replaces each %key% of the map with its value. */
    public static String replace(String template, Map<String, String> tags) {
        String result = template;
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            // Entries are applied in map order. A value that holds another %key% may be replaced
            // again by a later entry. An empty map returns the template unchanged.
            result = result.replace("%" + tag.getKey() + "%", tag.getValue());
        }
        return result;
    }
}
