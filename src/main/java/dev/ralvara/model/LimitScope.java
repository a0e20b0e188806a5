package dev.ralvara.model;

/** How a limit's allowance is shared. */
public enum LimitScope {
    /** Every player gets their own allowance. */
    PLAYER("Per Player", "Every player gets their own budget", "PLAYER_HEAD"),
    /** One shared allowance for everybody in the same world. */
    WORLD("Per World", "One shared budget per world", "GRASS_BLOCK"),
    /** One shared allowance for the whole server. */
    SERVER("Server Wide", "One budget for the whole server", "BEACON");

    private final String display;
    private final String description;
    private final String icon;

    LimitScope(String display, String description, String icon) {
        this.display = display;
        this.description = description;
        this.icon = icon;
    }

    public String display() {
        return display;
    }

    public String description() {
        return description;
    }

    public String icon() {
        return icon;
    }

    /**
     * Cycles through the scopes in declaration order and wraps around, e.g. SERVER.next() is
     * PLAYER.
     */
    public LimitScope next() {
        LimitScope[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    /**
     * The match ignores case and surrounding whitespace. Null or unknown input yields the
     * fallback.
     */
    public static LimitScope parse(String raw, LimitScope fallback) {
        if (raw == null) {
            return fallback;
        }
        for (LimitScope value : values()) {
            if (value.name().equalsIgnoreCase(raw.trim())) {
                return value;
            }
        }
        return fallback;
    }
}
