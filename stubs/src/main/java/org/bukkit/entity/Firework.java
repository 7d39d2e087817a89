// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.inventory.meta.FireworkMeta;

public class Firework extends Projectile {

	private FireworkMeta meta = new FireworkMeta();

	public Firework(Location location) {
		this.location = location.clone();
	}

	public FireworkMeta getFireworkMeta() { return meta; }
	public void setFireworkMeta(FireworkMeta meta) { this.meta = meta; }

	public void detonate() {
		Bukkit.getServer().out("firework bursts at " + location + ": " + meta.effects);
	}
}
