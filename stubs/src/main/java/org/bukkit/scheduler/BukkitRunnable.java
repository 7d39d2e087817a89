// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** A task of a plugin; it runs on the ticking thread, also when scheduled as asynchronous. */
public abstract class BukkitRunnable implements Runnable {

	Plugin plugin;
	long next;
	long period;

	public void runTaskLater(Plugin plugin, long delay) { Bukkit.getScheduler().schedule(this, plugin, delay, 0); }
	public void runTaskTimer(Plugin plugin, long delay, long period) { Bukkit.getScheduler().schedule(this, plugin, delay, period); }
	public void runTaskTimerAsynchronously(Plugin plugin, long delay, long period) { runTaskTimer(plugin, delay, period); }
	public void cancel() { Bukkit.getScheduler().tasks.remove(this); }
}
