// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Time passes only by ticks; a delay of 0 runs at the next tick. */
public class BukkitScheduler {

	/** The pending tasks; the tests read their count. */
	public final List<BukkitRunnable> tasks = new ArrayList<BukkitRunnable>();
	private long now;

	void schedule(BukkitRunnable task, Plugin plugin, long delay, long period) {
		task.plugin = plugin;
		task.next = now + Math.max(1, delay);
		task.period = period;
		tasks.add(task);
	}

	/** Runs the due tasks in the order they were scheduled; one that throws is printed. */
	public void tick() {
		now++;
		for (BukkitRunnable task : new ArrayList<BukkitRunnable>(tasks))
			if (tasks.contains(task) && task.next <= now) {
				if (task.period > 0)
					task.next += task.period;
				else
					tasks.remove(task);
				try {
					task.run();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
	}

	public void cancelTasks(Plugin plugin) { tasks.removeIf(task -> task.plugin == plugin); }
	public void cancelAllTasks() { tasks.clear(); }
}
