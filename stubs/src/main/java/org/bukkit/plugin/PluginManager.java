package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the Bukkit API: the enabled plug-ins by name, and their event handlers. */
public class PluginManager {
  private record Handler(Listener listener, Method method, EventPriority priority) {}

  private final Map<String, Plugin> plugins = new HashMap<>();
  private final List<Handler> handlers = new ArrayList<>();

  public Plugin getPlugin(String name) {
    return plugins.get(name);
  }

  public void enablePlugin(JavaPlugin plugin) {
    plugins.put(plugin.getDescription().getName(), plugin);
    plugin.onEnable();
  }

  /** Finds the listener's @EventHandler methods, protected ones too. */
  public void registerEvents(Listener listener, Plugin plugin) {
    for (Method method : listener.getClass().getDeclaredMethods()) {
      EventHandler handler = method.getAnnotation(EventHandler.class);
      if (handler != null) {
        method.setAccessible(true);
        handlers.add(new Handler(listener, method, handler.priority()));
      }
    }
    handlers.sort(Comparator.comparing(Handler::priority));
  }

  /** Hands the event to each handler that takes its type, in EventPriority order. */
  public void callEvent(Object event) {
    for (Handler handler : handlers) {
      if (handler.method().getParameterTypes()[0].isInstance(event)) {
        try {
          handler.method().invoke(handler.listener(), event);
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    }
  }
}
