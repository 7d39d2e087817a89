// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/** Static access to the one running server. */
public final class Bukkit {

	static Server server;

	public static Server getServer() { return server; }
	public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
	public static World getWorld(String name) { return server.getWorld(name); }
	public static World createWorld(WorldCreator creator) { return server.createWorld(creator); }
	public static boolean unloadWorld(String name, boolean save) { return server.unloadWorld(name, save); }
	public static void broadcastMessage(String message) { server.broadcastMessage(message); }
	/**
	 * Only an exact name matches here, ignoring case; Bukkit's getPlayer also falls back to the
	 * online player whose name starts with the given text.
	 */
	public static Player getPlayer(String name) { return server.getPlayerExact(name); }
	public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
	public static ScoreboardManager getScoreboardManager() { return server.scoreboards; }
	public static Inventory createInventory(Object holder, int size, String title) { return new Inventory(size, title); }
	public static BukkitScheduler getScheduler() { return server.scheduler; }
	public static PluginManager getPluginManager() { return server.pluginManager; }
	public static void reload() { server.reload(); }
}
