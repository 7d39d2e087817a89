/*
 * Drives the plugin's chat commands through the server as the player Ann and checks the chat
 * lines, menus, blocks, config file and database that result. Each test starts the plugin and
 * joins Ann first, and most set ann.op to pass the permission checks. The last test fills the
 * teams instead and follows the countdown into the build phase.
 */
package com.garravel.battledomeserver.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.garravel.battledomeserver.utils.Sql;
import com.mysql.cj.jdbc.JdbcConnection;

class CommandsTest extends PluginTest {

	CraftPlayer ann;

	@BeforeEach
	void lobby() throws Exception {
		start();
		ann = join("Ann");
	}

	@Test
	void setPointsStoresTheLocationAndMarksIt() throws Exception {
		// Without op the command is refused before any menu opens.
		server.dispatchCommand(ann, "setpoints");
		assertTrue(said("Ann: [Battle Dome] You don't have the permission to preform this command"));
		ann.op = true;
		World dome = Bukkit.getWorld("battledome");
		ann.teleport(new Location(dome, 5.5, 64, 5.5));
		server.dispatchCommand(ann, "setpoints");
		// Slot 3 already reads as set because the started config has every point.
		assertEquals("Blue spawn (Set)", ChatColor.stripColor(ann.open.getItem(3).getItemMeta().getDisplayName()));
		ann.click(4);
		// The stored location is the player's 5.5, 64, 5.5, but the message reports block
		// coordinates 5, 64, 5.
		assertTrue(said("Ann: [Battle Dome] Red spawn set to X:5 Y:64 Z:5"));
		assertNull(ann.open);
		// The marker goes on the block one below the spawn, at y 63.
		assertEquals(Material.REDSTONE_BLOCK, dome.getBlockAt(5, 63, 5).getType());
		// The config keeps full precision in the world,x,y,z,yaw,pitch form written by
		// Utils.locToString.
		assertTrue(new String(Files.readAllBytes(config().toPath())).contains("RedSpawn: battledome,5.5,64.0,5.5,0.0,0.0"));
		server.dispatchCommand(ann, "setpoints");
		ann.click(8);
		assertTrue(said("Ann: [Battle Dome] Config refreshed..."));
		server.dispatchCommand(ann, "setpoints");
		// A click with a null item must still close the menu.
		server.getPluginManager().callEvent(new InventoryClickEvent(ann.open, ann, null));
		assertNull(ann.open);
	}

	@Test
	void coinsShowAndChangeBalances() throws Exception {
		CraftPlayer bob = join("Bob");
		server.dispatchCommand(ann, "coins");
		// A new player's balance starts at 10, so adding 5 to Bob gives the 15 checked below.
		assertTrue(said("Ann: [Battle Dome] You currently have 10 coins"));
		server.dispatchCommand(ann, "coins add Bob 5");
		assertTrue(said("Ann: [Battle Dome] You don't have the permission to preform this action"));
		ann.op = true;
		server.dispatchCommand(ann, "coins add Bob 5");
		assertTrue(said("Ann: [Battle Dome] Added 5 to Bob balance"));
		server.dispatchCommand(ann, "coins view Bob");
		assertTrue(said("Ann: [Battle Dome] Player Bob has 15coins"));
		server.dispatchCommand(ann, "coins set Bob 50");
		assertTrue(said("Ann: [Battle Dome] Bob's balance set to 50 coins"));
		assertEquals(50, Sql.getCoins(main.s, main, bob));
		// Exactly one statement stays active on the shared connection after these commands.
		assertEquals(1, main.s.getConnection().unwrap(JdbcConnection.class).getActiveStatementCount());
	}

	@Test
	void coinsMistakes() {
		ann.op = true;
		server.dispatchCommand(ann, "coins add Bob");
		assertTrue(said("Ann: [Battle Dome] Usage: /coins add <player> <coins>"));
		server.dispatchCommand(ann, "coins view");
		assertTrue(said("Ann: [Battle Dome] Usage: /coins view <player>"));
		// An unknown player and a non-number amount each get their own error.
		server.dispatchCommand(ann, "coins add Nobody 5");
		assertTrue(said("Ann: [Battle Dome] Error - maybe the player hasn't logged in yet or the arguments aren't right"));
		server.dispatchCommand(ann, "coins set Ann many");
		assertTrue(said("Ann: [Battle Dome] Error - maybe the arguments aren't right"));
		// An unknown subcommand sends both the plugin's usage line and a second usage text.
		server.dispatchCommand(ann, "coins give Ann 5");
		assertTrue(said("Ann: [Battle Dome] Usage: /coins add|view|set <player> <coins>"));
		assertTrue(said("Ann: /coins [add|view|set] [player] [coins]"));
	}

	@Test
	void testSqlReportsTheConnection() throws Exception {
		ann.op = true;
		server.dispatchCommand(ann, "testsql");
		assertTrue(said("Ann: [Battle Dome] Pass"));
		// The reason text matches the message MySQL.checkConnection throws for a closed
		// connection.
		main.MySql.closeConnection();
		server.dispatchCommand(ann, "testsql");
		assertTrue(said("Ann: [Battle Dome] Failed because the connection is closed"));
	}

	@Test
	void styleRestylesTheLobby() throws Exception {
		ann.op = true;
		server.dispatchCommand(ann, "materiallist STONE");
		server.dispatchCommand(ann, "style STONE");
		assertTrue(said("Ann: [Battle Dome] You must be Sergeant or higher"));
		// 201 coins reaches Sergeant, the rank the style command needs.
		coins(ann, 201);
		server.dispatchCommand(ann, "style STONE");
		// Ten blocks change: ground at (1, 63, -10) turns to STONE, while air at (0, 64, -10) is
		// left alone.
		assertTrue(said("Ann: [Battle Dome] 10 blocks changed to STONE"));
		assertEquals(Material.STONE, Bukkit.getWorld("battledome").getBlockAt(1, 63, -10).getType());
		assertEquals(Material.AIR, Bukkit.getWorld("battledome").getBlockAt(0, 64, -10).getType());
		server.dispatchCommand(ann, "style");
		assertTrue(said("Ann: STONE"));
		server.dispatchCommand(ann, "style DIRT");
		// DIRT is a real material but not in the list, which here holds only STONE.
		assertTrue(said("Ann: [Battle Dome] Material DIRT not allowed"));
		server.dispatchCommand(ann, "style MUD");
		assertTrue(said("Ann: [Battle Dome] MUD is not a material: type /style for list"));
		// The same command is refused once the build phase has started.
		startBuildPhase();
		server.dispatchCommand(ann, "style STONE");
		assertTrue(said("Ann: [Battle Dome] Only in lobby mode"));
	}

	@Test
	void materialListAllowsSolidBlocks() throws Exception {
		ann.op = true;
		// Lower-case input is accepted and stored upper-case in the config's list.
		server.dispatchCommand(ann, "materiallist stone");
		assertTrue(said("Ann: [Battle Dome] Added STONE"));
		assertTrue(new String(Files.readAllBytes(config().toPath())).contains("- STONE"));
		server.dispatchCommand(ann, "materiallist");
		// The listing is one line, starting with AIR and the newly added STONE and ending with
		// GOLD_RECORD.
		assertTrue(server.output.stream().anyMatch(line -> line.startsWith("Ann: AIR, STONE,") && line.endsWith("GOLD_RECORD")));
		server.dispatchCommand(ann, "materiallist SAND");
		server.dispatchCommand(ann, "materiallist APPLE");
		server.dispatchCommand(ann, "materiallist GOLD_RECORD");
		// Sand, an apple and a record all get the gravity-or-item refusal, so the line appears
		// exactly 3 times.
		assertEquals(3, server.output.stream().filter("Ann: [Battle Dome] This material has gravity or is a item"::equals).count());
		server.dispatchCommand(ann, "materiallist BOW");
		assertTrue(said("Ann: [Battle Dome] This material is not valid"));
		server.dispatchCommand(ann, "materiallist MUD");
		assertTrue(said("Ann: [Battle Dome] MUD is not a material: type /materiallist for materials"));
	}

	@Test
	void countdownThenTeamsAndBuildPhase() {
		// Ann joins Red with the selector in slot 0, and five more joins reach the six players the
		// countdown needs.
		ann.use(true, null);
		for (int i = 1; i < 6; i++)
			join("P" + i);
		assertTrue(said("broadcast: [Battle Dome] Server has enough players"));
		// 1200 ticks run the 60-second countdown, with announcements at 60, 45, 30, 20 and then
		// every second from 10, never at 59.
		server.tick(1200);
		for (int sec : new int[] { 60, 45, 30, 20, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1 })
			assertTrue(said("broadcast: [Battle Dome] Build phase starting in " + sec + " seconds"));
		assertTrue(!said("broadcast: [Battle Dome] Build phase starting in 59 seconds"));
		// The phase still reads 1 after 1200 ticks and switches to 2 one tick later, when the six
		// players split 3 and 3 with Ann kept in Red.
		assertEquals(1, main.phase);
		server.tick(1);
		assertEquals(2, main.phase);
		assertEquals(3, main.red.getSize());
		assertEquals(3, main.blue.getSize());
		assertTrue(main.red.hasPlayer(ann));
		assertTrue(said("broadcast: [Battle Dome] Build phase has started"));
	}
}
