/*
 * Checks what the plugin does when it is enabled and disabled. It covers the state and arena
 * blocks built from a full config, the console prompts that fill an empty config, the shutdown
 * after a rejected database login, and the kick, unload and close when the server stops.
 */
package com.garravel.battledomeserver.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class EnableTest extends PluginTest {

	@Test
	void enablesWithEveryPointSet() throws Exception {
		start();
		assertEquals(1, main.phase);
		assertEquals(main.zombie, main.kits.getItem(4));
		assertEquals("red", main.red.getName());
		World dome = Bukkit.getWorld("battledome");
		// The arena is ready at start, with an iron block at (20, 63, 5), blocks tagged "p" at
		// (20, 70, 5) and (20, -36, 10), and obsidian tagged "red" at (30, 64, 8).
		assertEquals(Material.IRON_BLOCK, dome.getBlockAt(20, 63, 5).getType());
		assertEquals(Material.AIR, dome.getBlockAt(20, 70, 5).getType());
		assertTrue(dome.getBlockAt(20, 70, 5).hasMetadata("p") && dome.getBlockAt(20, -36, 10).hasMetadata("p"));
		assertEquals(Material.OBSIDIAN, dome.getBlockAt(30, 64, 8).getType());
		assertTrue(dome.getBlockAt(30, 64, 8).hasMetadata("red"));
		assertEquals(Material.LAPIS_BLOCK, dome.getBlockAt(10, 64, 2).getType());
	}

	@Test
	void firstStartAsksForTheSqlValues() throws Exception {
		InputStream in = System.in;
		// Five lines feed the console prompts; System.in is restored in finally so later code
		// reads the real stream again.
		System.setIn(new ByteArrayInputStream("127.0.0.1\n3306\nbattledome\nbattledome\nbattledome\n".getBytes()));
		try {
			start("");
		} finally {
			System.setIn(in);
		}
		assertTrue(printed.toString().contains("Enter SQL Pass"));
		assertTrue(printed.toString().contains("MySql connection created"));
		// With no points in the config the plugin warns but still reaches phase 1.
		assertTrue(printed.toString().contains("Error creating objects - please set all points with /points or expect errors!"));
		assertEquals(1, main.phase);
		String saved = new String(Files.readAllBytes(config().toPath()));
		assertTrue(saved.contains("Database: battledome") && saved.contains("ValuesSet: true") && saved.contains("Materials: []"));
	}

	@Test
	void aWrongSqlValueDisablesThePlugin() throws Exception {
		start(SQL.replace("Pass: battledome", "Pass: wrong") + POINTS);
		assertTrue(printed.toString().contains("SQL database error! Returned error: Access denied"));
		// After the failed login no SQL section is saved, and the plugin's commands are gone, so
		// /coins is unknown.
		assertFalse(new String(Files.readAllBytes(config().toPath())).contains("Sql"));
		CraftPlayer ann = join("Ann");
		server.dispatchCommand(ann, "coins");
		assertTrue(said("Ann: Unknown command"));
	}

	@Test
	void disableKicksEveryoneAndDropsTheArena() throws Exception {
		start();
		CraftPlayer ann = join("Ann");
		Bukkit.getWorld("battledome").getBlockAt(0, 70, 0).setType(Material.STONE);
		// Stopping kicks Ann, unloads the arena world and closes the database connection, while
		// the saved points stay in the config.
		server.stop();
		assertTrue(said("Ann kicked: Resetting map..."));
		assertNull(Bukkit.getWorld("battledome"));
		assertTrue(main.s.isClosed());
		assertTrue(new String(Files.readAllBytes(config().toPath())).contains("RedSpawn"));
		server = null;
	}
}
