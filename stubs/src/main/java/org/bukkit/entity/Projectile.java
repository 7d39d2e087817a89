// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/** A launched projectile: where it started, its velocity and who shot it. */
public class Projectile implements Entity {

	public Location location;
	public Vector velocity;
	public Player shooter;
	public boolean bounce;
	public int fireTicks;

	public Location getLocation() { return location.clone(); }
	public void setVelocity(Vector velocity) { this.velocity = velocity; }
	public void setShooter(Player shooter) { this.shooter = shooter; }
	public void setBounce(boolean bounce) { this.bounce = bounce; }
	public void setFireTicks(int ticks) { fireTicks = ticks; }
}
