/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
