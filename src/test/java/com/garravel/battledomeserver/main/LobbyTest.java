/*
 * Covers the lobby from a started plugin in phase 1. The tests check what a joining player
 * receives, the kick when the server is full, and spectators who join a running game. They also
 * follow the countdown stopping and restarting as players leave and join, chat prefixes, team
 * balance, kit purchase and the spectator teleport menu.
 */
package com.garravel.battledomeserver.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.garravel.battledomeserver.utils.Sql;

class LobbyTest extends PluginTest {

	@BeforeEach
	void lobby() throws Exception {
		start();
	}

	@Test
	void joinGivesTheSelectorsAndTheLobby() throws Exception {
		CraftPlayer ann = join("Ann");
		assertTrue(said("Ann: [Battle Dome] Welcome to Battle Dome..."));
		assertTrue(said("broadcast: [Battle Dome] Ann (1/24) has joined Battle Dome"));
		// Six players are needed, so the first join leaves 5 to go.
		assertTrue(said("broadcast: [Battle Dome] We need 5 more players to start"));
		assertEquals(main.choosered, ann.inventory.getItem(0));
		assertEquals(main.chooseblue, ann.inventory.getItem(1));
		assertEquals(main.choosekit, ann.inventory.getItem(8));
		// New players land at the lobby spawn (0.5, 64, -10.5) in survival, with a balance of 10
		// coins.
		assertEquals(GameMode.SURVIVAL, ann.gameMode);
		assertEquals("battledome 0.50 64.00 -10.50", ann.getLocation().toString());
		assertEquals(10, Sql.getCoins(main.s, main, ann));
	}

	@Test
	void theTwentyFifthPlayerIsKicked() {
		for (int i = 0; i < 23; i++)
			join("P" + i);
		// With 23 players online the next join is kicked and the count stays 23.
		join("Zed");
		assertTrue(said("Zed kicked: Server full"));
		assertEquals(23, server.getOnlinePlayers().size());
	}

	@Test
	void joiningARunningGameMakesASpectator() {
		CraftPlayer[] players = startBuildPhase();
		CraftPlayer zed = join("Zed");
		// startBuildPhase leaves six players, so Zed counts as 7th; he is hidden from the first
		// player and from himself.
		assertTrue(said("broadcast: [Battle Dome] Zed(7/24) has joined Battle Dome as spectator"));
		assertEquals(GameMode.CREATIVE, zed.gameMode);
		assertEquals(main.choosespec, zed.inventory.getItem(0));
		assertTrue(main.spec.hasPlayer(zed) && players[0].hidden.contains(zed) && zed.hidden.contains(zed));
	}

	@Test
	void quittingBelowSixStopsTheCountdownAndSixAgainRestartsIt() {
		for (int i = 0; i < 6; i++)
			join("P" + i);
		server.tick(1);
		assertTrue(said("broadcast: [Battle Dome] Build phase starting in 60 seconds"));
		CraftPlayer p5 = (CraftPlayer) server.getPlayerExact("P5");
		// P5 joins Red before leaving, so leaving also drops him from the team.
		p5.use(true, null);
		p5.leave(null);
		assertTrue(said("P5: [Battle Dome] You left Battle Dome..."));
		assertTrue(said("broadcast: [Battle Dome] P5 has left Battle Dome"));
		assertTrue(said("broadcast: [Battle Dome] There aren't enough players"));
		assertFalse(main.red.hasPlayer(p5));
		// 1300 ticks, more than the 1200-tick countdown, pass without the phase changing.
		server.tick(1300);
		assertEquals(1, main.phase);
		server.output.clear();
		join("P6");
		assertTrue(said("broadcast: [Battle Dome] Server has enough players"));
		// A fresh countdown needs 1201 ticks, as in a first start: 1200 for the count and one for
		// the switch.
		server.tick(1201);
		assertEquals(2, main.phase);
	}

	@Test
	void chatShowsTeamAndRank() throws Exception {
		CraftPlayer ann = join("Ann");
		ann.chat("100% sure");
		// Before joining a team the prefix is PLAYER; the rank follows the balance: 10 coins
		// Newbie, 150 Digger, 4000 Battle Dome Veteran, 0 Unknown rank.
		assertTrue(said("broadcast: [PLAYER]«[Newbie]»  Ann: 100% sure"));
		ann.use(true, null);
		coins(ann, 150);
		ann.chat("hi");
		assertTrue(said("broadcast: [RED]«[Digger]»  Ann: hi"));
		coins(ann, 4000);
		ann.chat("hi");
		assertTrue(said("broadcast: [RED]«[Battle Dome Veteran]»  Ann: hi"));
		coins(ann, 0);
		ann.chat("hi");
		assertTrue(said("broadcast: [RED]«[Unknown rank]»  Ann: hi"));
	}

	@Test
	void teamsStayBalanced() {
		CraftPlayer ann = join("Ann"), bob = join("Bob");
		// Slot 0 holds the Red selector and slot 1 the Blue one. Bob is refused Red while Red
		// leads 1 to 0, and Ann can still move over to Blue.
		ann.use(true, null);
		assertTrue(said("Ann: [Battle Dome] You have joined Red team"));
		ann.use(true, null);
		assertTrue(said("Ann: [Battle Dome] You are alredy in this team"));
		bob.use(true, null);
		assertTrue(said("Bob: [Battle Dome] Teams are not balanced"));
		bob.inventory.held = 1;
		bob.use(true, null);
		ann.inventory.held = 1;
		ann.use(false, null);
		assertTrue(said("Ann: [Battle Dome] You have left Red team and joined Blue team"));
		assertTrue(main.blue.hasPlayer(ann) && main.blue.hasPlayer(bob) && !main.red.hasPlayer(ann));
	}

	@Test
	void kitsCostCoins() throws Exception {
		CraftPlayer ann = join("Ann");
		ann.inventory.held = 8;
		// The item in slot 8 opens a chooser whose slot 0 leads to main.kits.
		ann.use(true, null);
		assertEquals("Choose your kit", ChatColor.stripColor(ann.open.getName()));
		ann.click(0);
		assertEquals(main.kits, ann.open);
		ann.click(8);
		assertTrue(said("Ann: [Battle Dome] You don't have enough coins"));
		// Slot 8's kit costs more than the starting 10 coins; with 100 coins the Skeleton kit in
		// slot 6 is bought and stored in playerkits.
		coins(ann, 100);
		ann.use(true, null);
		ann.click(6);
		assertTrue(said("Ann: [Battle Dome] You have choosen Skeleton kit"));
		assertNull(ann.open);
		assertEquals("skeleton", main.playerkits.get(ann));
		assertEquals(main.skeleton, main.kits.getItem(6));
	}

	@Test
	void spectatorsTeleportToPlayers() {
		startBuildPhase();
		CraftPlayer zed = join("Zed");
		// The handler count taken here must be the same after the menu is used, so the menu leaves
		// no listener behind.
		int handlers = server.getPluginManager().handlers.size();
		zed.use(true, null);
		int red = main.red.getSize();
		printed.reset();
		// Slot red, just after the red heads, is empty, and a raw click event on the first head
		// must not print an exception.
		zed.click(red);
		server.getPluginManager().callEvent(new InventoryClickEvent(zed.open, zed, zed.inventory.getItem(0)));
		assertFalse(printed.toString().contains("Exception"));
		assertEquals(main.red.getPlayers().iterator().next().getName(), ((SkullMeta) zed.open.getItem(0).getItemMeta()).getOwner());
		assertNull(zed.open.getItem(red));
		CraftPlayer blue = (CraftPlayer) main.blue.getPlayers().iterator().next();
		// Clicking slot red + 9 (12 with three red players) teleports to the first blue player.
		zed.click(red + 9);
		assertTrue(said("Zed: [Battle Dome] Teleported to " + blue.getName()));
		assertEquals(blue.getLocation().toString(), zed.getLocation().toString());
		assertEquals(handlers, server.getPluginManager().handlers.size());
		// After the menu reopens and the first red player leaves, clicking that head reports the
		// player offline.
		zed.use(true, null);
		((CraftPlayer) main.red.getPlayers().iterator().next()).leave(null);
		zed.click(0);
		assertTrue(said("Zed: [Battle Dome] Player not online"));
	}
}
