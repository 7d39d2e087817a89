package com.garravel.battledomeserver.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

class EnableTest extends PluginTest {

	@Test
	void enablesWithEveryPointSet() throws Exception {
		start();
		assertEquals(1, main.phase);
		assertEquals(main.zombie, main.kits.getItem(4));
		assertEquals("red", main.red.getName());
		World dome = Bukkit.getWorld("battledome");
		assertEquals(Material.IRON_BLOCK, dome.getBlockAt(20, 63, 5).getType());
		assertEquals(Material.AIR, dome.getBlockAt(20, 70, 5).getType());
		assertTrue(dome.getBlockAt(20, 70, 5).hasMetadata("p") && dome.getBlockAt(20, -36, 10).hasMetadata("p"));
		assertEquals(Material.OBSIDIAN, dome.getBlockAt(30, 64, 8).getType());
		assertTrue(dome.getBlockAt(30, 64, 8).hasMetadata("red"));
		assertEquals(Material.LAPIS_BLOCK, dome.getBlockAt(10, 64, 2).getType());
	}
}
