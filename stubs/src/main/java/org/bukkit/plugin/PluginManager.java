// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Finds @EventHandler methods and calls them in priority order; a handler that throws is printed. */
public class PluginManager {

	public static class Handler {
		final Plugin plugin;
		final Listener listener;
		final Method method;
		final int priority;

		Handler(Plugin plugin, Listener listener, Method method) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
			priority = method.getAnnotation(EventHandler.class).priority().ordinal();
		}
	}

	/** The registered handlers; the tests read their count. */
	public final List<Handler> handlers = new ArrayList<Handler>();

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				method.setAccessible(true);
				handlers.add(new Handler(plugin, listener, method));
			}
		handlers.sort(Comparator.comparingInt(handler -> handler.priority));
	}

	public void callEvent(Event event) {
		for (Handler handler : new ArrayList<Handler>(handlers))
			if (handler.method.getParameterTypes()[0].isInstance(event))
				try {
					handler.method.invoke(handler.listener, event);
				} catch (InvocationTargetException e) {
					e.getCause().printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
	}

	public void unregister(Listener listener) {
		handlers.removeIf(handler -> handler.listener == listener);
	}

	/** Calls onDisable, then cancels the plugin's tasks and drops its listeners. */
	public void disablePlugin(Plugin plugin) {
		if (!((JavaPlugin) plugin).isEnabled())
			return;
		((JavaPlugin) plugin).setEnabled(false);
		plugin.getServer().getScheduler().cancelTasks(plugin);
		handlers.removeIf(handler -> handler.plugin == plugin);
	}
}
