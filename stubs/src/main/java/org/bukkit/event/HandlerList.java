// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.event;

import org.bukkit.Bukkit;

public class HandlerList {

	/** Drops every handler of the listener. */
	public static void unregisterAll(Listener listener) {
		Bukkit.getPluginManager().unregister(listener);
	}
}
