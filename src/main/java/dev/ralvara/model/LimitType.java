package dev.ralvara.model;

/**
 * The different ways an item can be restricted. Each type decides *where* the
 * restriction is enforced and whether it is a simple amount check or a
 * per-action counter.
 */
public enum LimitType {

    BANNED("Banned Item", "Item may not exist at all", false, false, "BARRIER"),
    INVENTORY("Inventory", "Max carried in the player inventory", false, false, "CHEST"),
    ENDER_CHEST("Ender Chest", "Max stored in the ender chest", false, false, "ENDER_CHEST"),
    CONTAINER("Container", "Max inside a single container", false, false, "BARREL"),
    /**
     * Every counter type is also scoped here. The four amount-held types only ever use a
     * per-player allowance.
     */
    PICKUP("Pickup", "Max picked up off the ground", true, true, "HOPPER"),
    CRAFT("Craft", "Max crafted", true, true, "CRAFTING_TABLE"),
    PLACE("Place", "Max blocks placed", true, true, "BRICKS"),
    BREAK("Break", "Max blocks broken", true, true, "IRON_PICKAXE"),
    DROP("Drop", "Max dropped on the ground", true, true, "DROPPER"),
    USE("Use", "Max right-clicks or consumes", true, true, "BLAZE_ROD");

    private final String display;
    private final String description;
    private final boolean counter;
    private final boolean scoped;
    private final String icon;

    LimitType(String display, String description, boolean counter, boolean scoped, String icon) {
        this.display = display;
        this.description = description;
        this.counter = counter;
        this.scoped = scoped;
        this.icon = icon;
    }

    public String display() {
        return display;
    }

    public String description() {
        return description;
    }

    /** Counter types count actions instead of checking the amount held. */
    public boolean isCounter() {
        return counter;
    }

    /** Whether the allowance can be shared per world or server wide. */
    public boolean supportsScope() {
        return scoped;
    }

    public String icon() {
        return icon;
    }

    /**
     * Cycles in declaration order and wraps at both ends, so USE.next() is BANNED.
     */
    public LimitType next() {
        LimitType[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    public LimitType previous() {
        LimitType[] values = values();
        // Adding values.length keeps the index non-negative, so BANNED.previous() is USE rather
        // than an out-of-range -1.
        return values[(ordinal() - 1 + values.length) % values.length];
    }

    /**
     * Case and surrounding whitespace are ignored. Null or unrecognised names return the fallback.
     */
    public static LimitType parse(String raw, LimitType fallback) {
        if (raw == null) {
            return fallback;
        }
        for (LimitType value : values()) {
            if (value.name().equalsIgnoreCase(raw.trim())) {
                return value;
            }
        }
        return fallback;
    }
}
