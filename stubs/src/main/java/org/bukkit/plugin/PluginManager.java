// Stand-in for the Bukkit plugin manager: enables and disables plug-ins and hands events to
// their listeners' @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(JavaPlugin plugin, Listener listener, Method method) {}

    private final Set<JavaPlugin> enabled = new HashSet<>();
    private final List<Handler> handlers = new ArrayList<>();

    public void enablePlugin(JavaPlugin plugin) {
        if (enabled.add(plugin)) plugin.onEnable();
    }

    public void disablePlugin(JavaPlugin plugin) {
        if (!enabled.remove(plugin)) return;
        plugin.onDisable();
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.add(new Handler(plugin, listener, method));
        }
    }

    public void callEvent(Object event) {
        for (Handler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (ReflectiveOperationException e) {
                // A handler's exception, which invoke wraps as InvocationTargetException, ends
                // dispatch here, unlike Bukkit, which logs it and still calls the remaining
                // handlers.
                throw new IllegalStateException(e);
            }
        }
    }
}
