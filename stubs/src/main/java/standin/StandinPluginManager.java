// Stand-in server (not Minecraft): the plug-in manager and its event bus.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public final class StandinPluginManager implements PluginManager {

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
    }

    void add(Plugin plugin) {
        plugins.put(plugin.getName().toLowerCase(java.util.Locale.ROOT), plugin);
    }

    List<Plugin> plugins() {
        return List.copyOf(plugins.values());
    }

    /** Drops the handlers of a disabled plug-in, as the server does. */
    void unregister(Plugin plugin) {
        handlers.removeIf(handler -> handler.plugin == plugin);
    }

    /** Finds every @EventHandler method with one event parameter, public or declared on the class. */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // This throws IllegalStateException, while Bukkit throws IllegalPluginAccessException for
        // a plug-in that is not enabled.
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.isSynthetic() || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, annotation));
        }
    }

    /** Runs the handlers whose parameter type the event is an instance of, LOWEST to MONITOR. */
    @Override
    public void callEvent(Event event) {
        // Events run on the calling thread with no check of Event.isAsynchronous(), while Bukkit
        // throws IllegalStateException when an asynchronous event is called from the main thread
        // or a synchronous one from another thread.
        List<Handler> matching = handlers.stream()
                .filter(handler -> handler.method.getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(handler -> handler.annotation.priority()))
                .toList();
        for (Handler handler : matching) {
            if (handler.annotation.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException exception) {
                handler.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName()
                        + " to " + handler.plugin.getName(), exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }
}
