// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.block;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.metadata.FixedMetadataValue;

/** A view of one block position in a world. */
public class Block {

	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	private String key() {
		return x + "," + y + "," + z;
	}

	public Material getType() {
		Material type = world.types.get(key());
		return type != null ? type : world.generated(y);
	}

	public void setType(Material type) { world.types.put(key(), type); }
	public World getWorld() { return world; }
	public Location getLocation() { return new Location(world, x, y, z); }

	public void setMetadata(String key, FixedMetadataValue value) {
		// One value per key here, so a later set replaces it; Bukkit keeps one value per owning
		// plugin under each key.
		world.metadata.computeIfAbsent(key(), k -> new HashMap<String, FixedMetadataValue>()).put(key, value);
	}

	public boolean hasMetadata(String key) {
		Map<String, FixedMetadataValue> values = world.metadata.get(key());
		return values != null && values.containsKey(key);
	}

	@Override
	public String toString() {
		Map<String, FixedMetadataValue> values = world.metadata.get(key());
		return getType() + " metadata " + (values == null ? "[]" : values.keySet());
	}
}
