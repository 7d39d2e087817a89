// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.entity;

public class Arrow extends Projectile {

	public boolean critical;

	public void setCritical(boolean critical) {
		this.critical = critical;
	}
}
