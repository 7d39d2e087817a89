package com.garravel.battledomeserver.utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

public class Shapes {
	
	/**
	 * Every block location of the box between the two corners, both included, in the first
	 * corner's world.
	 */
	public static List<Location> getCuboid(Location a, Location b) {
		List<Location> blocks = new ArrayList<Location>();
		for (int x = Math.min(a.getBlockX(), b.getBlockX()); x <= Math.max(a.getBlockX(), b.getBlockX()); x++)
			for (int y = Math.min(a.getBlockY(), b.getBlockY()); y <= Math.max(a.getBlockY(), b.getBlockY()); y++)
				for (int z = Math.min(a.getBlockZ(), b.getBlockZ()); z <= Math.max(a.getBlockZ(), b.getBlockZ()); z++)
					blocks.add(new Location(a.getWorld(), x, y, z));
		return blocks;
	}
	
	/**
	 * The block locations within radius of the centre's block; only the outer shell when hollow.
	 */
	public static List<Location> generateSphere(Location centre, int radius, boolean hollow) {
		List<Location> blocks = new ArrayList<Location>();
		for (int x = -radius; x <= radius; x++)
			for (int y = -radius; y <= radius; y++)
				for (int z = -radius; z <= radius; z++) {
					int d = x * x + y * y + z * z;
					if (d <= radius * radius && !(hollow && d <= (radius - 1) * (radius - 1)))
						blocks.add(new Location(centre.getWorld(), centre.getBlockX() + x, centre.getBlockY() + y, centre.getBlockZ() + z));
				}
		return blocks;
	}

}
