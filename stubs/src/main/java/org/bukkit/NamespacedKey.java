/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit;

import java.util.Locale;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    /**
     * Neither part is checked here, unlike Paper, whose constructor throws on a bad character.
     */
    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    /** "ns:key" or a bare "key" in the minecraft namespace; null when either part has a bad character. */
    public static NamespacedKey fromString(String raw) {
        int colon = raw.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : raw.substring(0, colon);
        String key = raw.substring(colon + 1);
        if (!namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9/._-]+")) {
            return null;
        }
        return new NamespacedKey(namespace, key);
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey that && toString().equals(that.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }

    static NamespacedKey of(Enum<?> value) {
        return minecraft(value.name().toLowerCase(Locale.ROOT));
    }
}
