/* Stand-in for the Paper server: the console as a command sender, an op that holds every permission. */
package standin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.ConsoleCommandSender;

/** Messages to it print as {@code [CONSOLE] text}. */
final class ConsoleSender implements ConsoleCommandSender {
    private final StandInServer server;

    ConsoleSender(StandInServer server) {
        this.server = server;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[CONSOLE] " + PlainTextComponentSerializer.plainText().serialize(message));
    }
}
