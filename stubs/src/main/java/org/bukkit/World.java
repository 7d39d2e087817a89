// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * A world in memory: a flat generator (bedrock at y 0, dirt up to 62, grass at 63, air elsewhere)
 * under the blocks that were set, and metadata per block and key.
 */
public class World {

	public final Map<String, Material> types = new HashMap<String, Material>();
	public final Map<String, Map<String, FixedMetadataValue>> metadata = new HashMap<String, Map<String, FixedMetadataValue>>();
	final String name;
	Location spawn;
	boolean autoSave = true;

	public World(String name) {
		this.name = name;
		spawn = new Location(this, 0, 64, 0);
	}

	public String getName() { return name; }
	public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
	public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
	public Location getSpawnLocation() { return spawn.clone(); }
	public void setAutoSave(boolean autoSave) { this.autoSave = autoSave; }

	/** Nothing to write: this world lives only in memory and is made fresh after an unload. */
	public void save() {}

	public boolean setSpawnLocation(int x, int y, int z) {
		spawn = new Location(this, x, y, z);
		return true;
	}

	public Material generated(int y) {
		return y == 0 ? Material.BEDROCK : y > 0 && y < 63 ? Material.DIRT : y == 63 ? Material.GRASS : Material.AIR;
	}

	/** Lists the non-air blocks within power of the location; unless the event is cancelled they become air. */
	public boolean createExplosion(Location loc, float power, boolean fire) {
		List<Block> blocks = new ArrayList<Block>();
		int r = (int) power;
		for (int x = -r; x <= r; x++)
			for (int y = -r; y <= r; y++)
				for (int z = -r; z <= r; z++) {
					Block block = getBlockAt(loc.getBlockX() + x, loc.getBlockY() + y, loc.getBlockZ() + z);
					if (x * x + y * y + z * z <= power * power && block.getType() != Material.AIR)
						blocks.add(block);
				}
		Bukkit.server.out("explosion at " + loc + " power " + power);
		EntityExplodeEvent event = new EntityExplodeEvent(blocks);
		Bukkit.server.pluginManager.callEvent(event);
		if (!event.isCancelled())
			for (Block block : blocks)
				block.setType(Material.AIR);
		return !event.isCancelled();
	}

	public Entity spawnEntity(Location loc, EntityType type) {
		return new Firework(loc);
	}
}
