// Stand-in of the Paper API, as the README says.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class PluginManager {
    private record Handler(EventPriority priority, Listener listener, Method method, Plugin plugin) {}

    private final List<Handler> handlers = new ArrayList<>();

    /** Registers every public method of the listener that carries @EventHandler. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Public methods only; Bukkit also registers the class's private and protected handlers.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(annotation.priority(), listener, method, plugin));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    public void unregisterAll() { handlers.clear(); }

    /** Passes the event to each handler that takes its type, in priority order; a handler's failure is logged. */
    public void callEvent(Object event) {
        for (Handler h : new ArrayList<>(handlers)) {
            // Matches by parameter type; Bukkit uses each event class's HandlerList.
            if (!h.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                h.plugin.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to "
                        + h.plugin.getDescription().getName(), e.getCause() != null ? e.getCause() : e);
            }
        }
    }
}
