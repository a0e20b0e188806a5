/*
 * Lists the responses a limit rule can take when it is broken. Each response carries a display
 * name, a description and an icon material name.
 */
package dev.ralvara.model;

/** A single response the plugin can execute when a limit is broken. */
public enum ViolationAction {
    CANCEL("Cancel", "Stop the action from happening", "REDSTONE_BLOCK"),
    REMOVE("Remove", "Delete the excess items", "LAVA_BUCKET"),
    DROP("Drop", "Throw the excess on the floor", "DROPPER"),
    MESSAGE("Message", "Send the player a chat message", "PAPER"),
    TITLE("Title", "Flash a title on screen", "OAK_SIGN"),
    SOUND("Sound", "Play a denial sound", "NOTE_BLOCK"),
    LOG("Log", "Write the violation to console", "WRITABLE_BOOK"),
    COMMAND("Command", "Run a console command", "COMMAND_BLOCK");

    private final String display;
    private final String description;
    private final String icon;

    ViolationAction(String display, String description, String icon) {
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
     * Matches the trimmed name case-insensitively, so " log " gives LOG. Null or an unknown name
     * gives null rather than a fallback, and LimitRule.load skips such entries.
     */
    public static ViolationAction parse(String raw) {
        if (raw == null) {
            return null;
        }
        for (ViolationAction value : values()) {
            if (value.name().equalsIgnoreCase(raw.trim())) {
                return value;
            }
        }
        return null;
    }
}
