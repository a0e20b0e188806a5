/* Stand-in for the Paper server: the plugin manager, which dispatches events to listeners and keeps declared permissions. */
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/** Handlers are kept sorted by priority, registration order within one. */
final class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, Permission> permissions = new HashMap<>();

    StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    private record Handler(Listener listener, Method method, EventHandler spec) {
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, so a private @EventHandler method is never registered,
        // while Paper also reads the class's declared methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler spec = method.getAnnotation(EventHandler.class);
            if (spec != null && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Handler(listener, method, spec));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.spec().priority()));
    }

    /** Sends the event to every matching handler; a handler that throws is reported and skipped. */
    <E extends Event> E fire(E event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event) || handler.spec().ignoreCancelled()
                    && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException ex) {
                server.print("[standin] " + handler.listener().getClass().getSimpleName() + "." + handler.method().getName()
                        + " threw " + ex.getCause());
            } catch (IllegalAccessException ex) {
                server.print("[standin] cannot call " + handler.method() + ": " + ex);
            }
        }
        return event;
    }

    @Override
    public Permission getPermission(String name) {
        return permissions.get(name);
    }

    @Override
    public void addPermission(Permission permission) {
        // A repeated name replaces the old permission here, where Paper throws
        // IllegalArgumentException.
        permissions.put(permission.getName(), permission);
    }
}
