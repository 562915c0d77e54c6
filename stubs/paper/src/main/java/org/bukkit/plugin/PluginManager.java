// Stand-in for the Paper API: keeps the enabled plug-ins and calls their listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    public void addPlugin(String name, JavaPlugin plugin) {
        plugins.put(name, plugin);
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Collection<JavaPlugin> getPlugins() {
        return plugins.values();
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    /**
     * Calls every @EventHandler method whose parameter the event is, unless it ignores cancelled
     * events and a listener called before it has cancelled this one.
     */
    public void callEvent(Object event) {
        // Runs in registration order; Paper orders by EventPriority.
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                EventHandler handler = method.getAnnotation(EventHandler.class);
                if (handler != null && method.getParameterTypes()[0].isInstance(event)
                        && !(handler.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled())) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        // Paper logs handler exceptions; here they propagate.
                        throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + listener, e.getCause());
                    }
                }
            }
        }
    }
}
