/*
 * Plays matches through the build and battle phases with the players set up by startBuildPhase and
 * startBattlePhase, using on(team) to pick a member. The tests check kits and spawns, the phase
 * timers counted in 1200-tick minutes, promo extras by rank, and the weapon effects and shared
 * cooldowns. They also cover protection of the lobby, arena and spectators, deaths and rewards,
 * the win by breaking Red's obsidian with the reload that follows, and the rotating boss bar.
 */
package com.garravel.battledomeserver.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import me.confuser.barapi.BarAPI;
import pgDev.bukkit.DisguiseCraft.DisguiseCraft;
import pgDev.bukkit.DisguiseCraft.disguise.DisguiseType;

import com.garravel.battledomeserver.utils.Sql;

class MatchTest extends PluginTest {

	@BeforeEach
	void lobby() throws Exception {
		start();
	}

	@Test
	void buildPhaseGivesKitsAndSpawns() throws Exception {
		CraftPlayer ann = join("Ann");
		// With 100 coins Ann buys the Skeleton kit from slot 6 of the kit menu, then joins Red
		// from slot 0.
		coins(ann, 100);
		ann.inventory.held = 8;
		ann.use(true, null);
		ann.click(6);
		ann.inventory.held = 0;
		ann.use(true, null);
		CraftPlayer[] players = startBuildPhase();
		assertTrue(said("broadcast: [Battle Dome] Build phase has started"));
		// The build phase prefixes the team to the name, disguises by kit and replaces the lobby
		// items; slot 8 is cleared.
		assertEquals("[RED] Ann", ChatColor.stripColor(ann.displayName));
		assertEquals(DisguiseType.Skeleton, DisguiseCraft.getAPI().disguises.get(ann).type);
		assertEquals(main.bow, ann.inventory.getItem(0));
		assertEquals(Material.WOOD_SWORD, ann.inventory.getItem(1).getType());
		assertEquals(Material.LEATHER_CHESTPLATE, ann.inventory.armour[2].getType());
		assertEquals(null, ann.inventory.getItem(8));
		assertTrue(said("Ann: [Battle Dome] You have recieved your kit - skeleton"));
		// Red spawns at (30.5, 64, 2.5) and Blue at (10.5, 64, 2.5); Blue gets the Zombie kit's
		// knife without buying a kit.
		assertEquals("battledome 30.50 64.00 2.50", ann.getLocation().toString());
		CraftPlayer blue = on(main.blue);
		assertEquals(main.knife, blue.inventory.getItem(0));
		assertTrue(said(blue.getName() + ": [Battle Dome] You have recieved your kit - Zombie"));
		assertEquals("battledome 10.50 64.00 2.50", blue.getLocation().toString());
		// Minutes count down in 1200-tick steps: 15 after the first tick, then 14 after 1200 more,
		// when players are also healed to 20. It reaches 1 after another 15600 ticks (13 minutes),
		// and the battle starts 1200 ticks later.
		server.tick(1);
		assertTrue(said("broadcast: [Battle Dome] 15 minutes remaining"));
		players[0].health = 5;
		server.tick(1200);
		assertTrue(said("broadcast: [Battle Dome] 14 minutes remaining"));
		assertEquals(20, players[0].health);
		assertTrue(said("P0: [Battle Dome] You have been healed"));
		server.tick(15600);
		assertTrue(said("broadcast: [Battle Dome] 1 minutes remaining"));
		assertEquals(2, main.phase);
		server.tick(1200);
		assertTrue(said("broadcast: [Battle Dome] Battle phase has started"));
		ann.leave(null);
		// Leaving removes the disguise.
		assertFalse(DisguiseCraft.getAPI().isDisguised(ann));
	}

	@Test
	void promoExtrasByRank() throws Exception {
		CraftPlayer ann = join("Ann");
		// Promo works only in the build phase, and with no argument it shows its usage.
		server.dispatchCommand(ann, "promo night");
		assertTrue(said("Ann: [Battle Dome] Only in build phase"));
		ann.use(true, null);
		startBuildPhase();
		server.dispatchCommand(ann, "promo");
		assertTrue(said("Ann: [Battle Dome] /promo tp <player>"));
		server.dispatchCommand(ann, "promo night");
		assertTrue(said("Ann: [Battle Dome] You must be Block Officer or higher"));
		// 2000 coins reaches Block Officer, which unlocks night vision, a teleport to the team
		// spawn and a teleport to a teammate.
		coins(ann, 2000);
		server.dispatchCommand(ann, "promo night");
		assertTrue(ann.effects.containsKey(PotionEffectType.NIGHT_VISION));
		ann.teleport(new Location(Bukkit.getWorld("battledome"), 0, 64, 0));
		server.dispatchCommand(ann, "promo spawn");
		assertEquals("battledome 30.50 64.00 2.50", ann.getLocation().toString());
		CraftPlayer mate = (CraftPlayer) main.red.getPlayers().stream().filter(p -> p != ann).findFirst().get();
		mate.teleport(new Location(Bukkit.getWorld("battledome"), 5, 64, 5));
		server.dispatchCommand(ann, "promo tp " + mate.getName());
		assertTrue(said("Ann: [Battle Dome] Done"));
		assertEquals(mate.getLocation().toString(), ann.getLocation().toString());
		// A target on the other team and an offline name get separate refusals, and a spectator is
		// refused outright.
		server.dispatchCommand(ann, "promo tp " + on(main.blue).getName());
		assertTrue(said("Ann: [Battle Dome] Tis player is not on your team"));
		server.dispatchCommand(ann, "promo tp Nobody");
		assertTrue(said("Ann: [Battle Dome] Error - maybe the player isn't online"));
		server.dispatchCommand(join("Zed"), "promo");
		assertTrue(said("Zed: [Battle Dome] You are a spectator"));
	}

	@Test
	void battleEndsAfterTwoHours() {
		startBattlePhase();
		assertEquals(3, main.phase);
		// Two hours is 120 × 1200 = 144000 ticks, plus one to pass the last minute. The sampled
		// announcements fit steps of 11 minutes from 120 down to 10 and then single minutes, with
		// none at 119 or 0, before everyone is kicked.
		server.tick(120 * 1200 + 1);
		for (int minutes : new int[] { 120, 109, 98, 21, 10, 9, 1 })
			assertTrue(said("broadcast: [Battle Dome] Game ending in " + minutes + " minutes"));
		assertFalse(said("broadcast: [Battle Dome] Game ending in 119 minutes"));
		assertFalse(said("broadcast: [Battle Dome] Game ending in 0 minutes"));
		assertTrue(said("P0 kicked: Game ended"));
		assertTrue(server.getOnlinePlayers().isEmpty());
	}

	@Test
	void theKnifePoisonsOnceACooldown() {
		startBuildPhase();
		CraftPlayer blue = on(main.blue), red = on(main.red);
		// The first hit poisons at amplifier 1 for 100 ticks, and a second hit during the cooldown
		// only earns a warning. The poison ends after 100 ticks, and the recharge message comes
		// within 600.
		blue.hit(red, 1);
		assertEquals(1, red.effects.get(PotionEffectType.POISON).getAmplifier());
		assertEquals(100, red.effects.get(PotionEffectType.POISON).getDuration());
		blue.hit(red, 1);
		assertTrue(said(blue.getName() + ": [Battle Dome] You weapon isn't ready yet so no effect was given"));
		server.tick(100);
		assertFalse(red.effects.containsKey(PotionEffectType.POISON));
		server.tick(500);
		assertTrue(said(blue.getName() + ": [Battle Dome] Your ability has been recharged"));
	}

	@Test
	void abilitiesFireAndShareOneCooldown() {
		startBuildPhase();
		CraftPlayer ann = on(main.red), bob = on(main.blue);
		World dome = Bukkit.getWorld("battledome");
		ann.inventory.setItem(0, main.bow);
		// use(false) fires the bow: 10 arrows over 20 ticks.
		ann.use(false, null);
		server.tick(20);
		assertEquals(10, server.output.stream().filter(line -> line.startsWith(ann.getName() + " launched Arrow")).count());
		ann.inventory.setItem(0, main.crystal);
		// The crystal is refused straight after the bow because the abilities share one cooldown,
		// which reports reloaded 600 ticks after the shot.
		ann.use(true, null);
		assertTrue(said(ann.getName() + ": [Battle Dome] Your weapon is reloading"));
		server.tick(580);
		assertTrue(said(ann.getName() + ": [Battle Dome] Your special ability has been reloaded"));
		ann.use(true, null);
		// The crystal fires 25 snowballs over 60 ticks.
		server.tick(60);
		assertEquals(25, server.output.stream().filter(line -> line.startsWith(ann.getName() + " launched Snowball")).count());
		bob.inventory.setItem(0, main.blow);
		// Blow needs a clicked block. On (40, 63, 0) it clears that block within 40 ticks but
		// leaves the glass above, and a second use is refused while reloading.
		bob.use(true, null);
		assertTrue(said(bob.getName() + ": [Battle Dome] Must be clicked on block"));
		dome.getBlockAt(40, 64, 0).setType(Material.GLASS);
		bob.use(true, dome.getBlockAt(40, 63, 0));
		server.tick(40);
		assertEquals(Material.AIR, dome.getBlockAt(40, 63, 0).getType());
		assertEquals(Material.GLASS, dome.getBlockAt(40, 64, 0).getType());
		bob.use(true, dome.getBlockAt(40, 63, 0));
		assertTrue(said(bob.getName() + ": [Battle Dome] Your weapon is reloading"));
		server.tick(260);
		// The teleport item throws an ender pearl from Bob's eye height, 65.62, at the Blue spawn.
		bob.inventory.setItem(0, main.teleport);
		bob.use(true, null);
		assertTrue(said(bob.getName() + " launched EnderPearl from battledome 10.50 65.62 2.50"));
		CraftPlayer[] others = main.red.getPlayers().stream().filter(p -> p != ann).toArray(CraftPlayer[]::new);
		// Jump sets an upward velocity of 10 with resistance at amplifier 50; the bomb launches 3
		// fireballs within 11 ticks.
		others[0].inventory.setItem(0, main.jump);
		others[0].use(true, null);
		assertEquals("0.00,10.00,0.00", others[0].velocity.toString());
		assertEquals(50, others[0].effects.get(PotionEffectType.DAMAGE_RESISTANCE).getAmplifier());
		others[1].inventory.setItem(0, main.bomb);
		others[1].use(true, null);
		server.tick(11);
		assertEquals(3, server.output.stream().filter(line -> line.startsWith(others[1].getName() + " launched Fireball")).count());
		// Ann waits 600 ticks for her cooldown; speed then sets velocity 3 on z and sets off a
		// firework.
		ann.inventory.setItem(0, main.speed);
		server.tick(600);
		ann.use(true, null);
		assertTrue(server.output.stream().anyMatch(line -> line.startsWith("firework bursts at")));
		assertEquals("0.00,0.00,3.00", ann.velocity.toString());
		server.tick(200);
		bob.inventory.setItem(0, main.blind);
		server.tick(1600);
		// After the waits only one scheduled task is left. Blind then broadcasts wither power,
		// withering and blinding Red, while Bob is blinded but not withered.
		assertEquals(1, Bukkit.getScheduler().tasks.size());
		bob.use(true, null);
		assertTrue(said("broadcast: [Battle Dome] " + bob.getName() + " has activated wither power"));
		assertTrue(ann.effects.containsKey(PotionEffectType.WITHER) && ann.effects.containsKey(PotionEffectType.BLINDNESS));
		assertFalse(bob.effects.containsKey(PotionEffectType.WITHER));
		assertTrue(bob.effects.containsKey(PotionEffectType.BLINDNESS));
	}

	@Test
	void aLobbyPunchFlingsWithoutDamage() {
		CraftPlayer ann = join("Ann"), bob = join("Bob");
		// A lobby punch deals no damage: it pushes the target 5 along z with angryVillager
		// particles. 20 ticks later the target is lifted by 2 while the hitter sees a
		// hugeexplosion, both named as in ParticleEffect.
		ann.hit(bob, 5);
		assertEquals(20, bob.health);
		assertEquals("0.00,0.00,5.00", bob.velocity.toString());
		assertTrue(said("Bob sees particles angryVillager x2 at 0.50 64.00 -10.50"));
		server.tick(20);
		assertEquals("0.00,2.00,0.00", bob.velocity.toString());
		assertTrue(said("Ann sees particles hugeexplosion x1 at 0.50 64.00 -10.50"));
	}

	@Test
	void theLobbyIsProtected() {
		CraftPlayer ann = join("Ann");
		World dome = Bukkit.getWorld("battledome");
		// In the lobby, hunger, drops, pickups and inventory clicks have no effect, blocks can't
		// be broken or placed, and explosions leave them whole.
		ann.hunger();
		assertEquals(20, ann.food);
		ann.drop();
		assertEquals(main.choosered, ann.inventory.getItem(0));
		ann.pickup(Material.STONE);
		ann.click(1);
		assertEquals(null, ann.inventory.getItem(2));
		assertEquals(main.chooseblue, ann.inventory.getItem(1));
		ann.breakBlock(dome.getBlockAt(0, 63, -11));
		ann.place(dome.getBlockAt(0, 64, -12), Material.STONE);
		assertEquals(Material.GRASS, dome.getBlockAt(0, 63, -11).getType());
		assertEquals(Material.AIR, dome.getBlockAt(0, 64, -12).getType());
		dome.createExplosion(dome.getBlockAt(0, 63, -20).getLocation(), 2, false);
		assertEquals(Material.GRASS, dome.getBlockAt(0, 63, -20).getType());
		// Ender pearls are refused outside the battle phase, and stepping onto (20.5, 64, 3.5)
		// sends a player back to the lobby spawn.
		ann.inventory.setItem(0, new ItemStack(Material.ENDER_PEARL));
		ann.use(true, null);
		assertTrue(said("Ann: [Battle Dome] Only in battle phase"));
		ann.move(new Location(dome, 20.5, 64, 3.5));
		assertEquals("battledome 0.50 64.00 -10.50", ann.getLocation().toString());
		// Operators get past both the block and the movement protection.
		ann.op = true;
		ann.breakBlock(dome.getBlockAt(0, 63, -11));
		ann.move(new Location(dome, 20.5, 64, 3.5));
		assertEquals(Material.AIR, dome.getBlockAt(0, 63, -11).getType());
		assertEquals("battledome 20.50 64.00 3.50", ann.getLocation().toString());
	}

	@Test
	void spectatorsAndTheArenaAreProtected() {
		startBuildPhase();
		CraftPlayer zed = join("Zed"), red = on(main.red);
		World dome = Bukkit.getWorld("battledome");
		// Spectators and players can't hurt each other, spectators can't change blocks, and a
		// chest used from slot 0 stays there.
		zed.hit(red, 5);
		red.hit(zed, 5);
		assertEquals(20, red.health);
		assertEquals(20, zed.health);
		zed.breakBlock(dome.getBlockAt(1, 63, 1));
		zed.place(dome.getBlockAt(1, 64, 1), Material.STONE);
		zed.drop();
		zed.click(0);
		zed.inventory.setItem(0, new ItemStack(Material.CHEST));
		zed.use(true, null);
		assertEquals(Material.GRASS, dome.getBlockAt(1, 63, 1).getType());
		assertEquals(Material.AIR, dome.getBlockAt(1, 64, 1).getType());
		assertEquals(Material.CHEST, zed.inventory.getItem(0).getType());
		// Glass placed at (1, 64, 1) does not stay but stone above it does, and the iron block and
		// the obsidian can't be broken.
		red.place(dome.getBlockAt(1, 64, 1), Material.GLASS);
		red.place(dome.getBlockAt(1, 65, 1), Material.STONE);
		red.breakBlock(dome.getBlockAt(20, 63, 5));
		red.breakBlock(dome.getBlockAt(30, 64, 8));
		assertEquals(Material.AIR, dome.getBlockAt(1, 64, 1).getType());
		assertEquals(Material.STONE, dome.getBlockAt(1, 65, 1).getType());
		assertEquals(Material.IRON_BLOCK, dome.getBlockAt(20, 63, 5).getType());
		assertEquals(Material.OBSIDIAN, dome.getBlockAt(30, 64, 8).getType());
		// An explosion beside the iron block clears its neighbour but spares the iron block.
		dome.createExplosion(dome.getBlockAt(21, 63, 5).getLocation(), 2, false);
		assertEquals(Material.IRON_BLOCK, dome.getBlockAt(20, 63, 5).getType());
		assertEquals(Material.AIR, dome.getBlockAt(21, 63, 5).getType());
		// Players in the build phase are also kept off (20.5, 64, 3.5).
		red.move(new Location(dome, 20.5, 64, 3.5));
		assertNotEquals("battledome 20.50 64.00 3.50", red.getLocation().toString());
	}

	@Test
	void deathsInTheLobbyAndBuildPhase() {
		CraftPlayer ann = join("Ann");
		ann.use(true, null);
		// A lobby death respawns within 2 ticks.
		ann.die(null);
		assertTrue(ann.dead);
		server.tick(2);
		assertFalse(ann.dead);
		startBuildPhase();
		ann.teleport(new Location(Bukkit.getWorld("battledome"), 0, 64, 0));
		server.output.clear();
		// A build-phase death replaces the default message with the plugin's, and within 3 ticks
		// puts the player at the Red spawn.
		ann.die(null);
		assertTrue(said("broadcast: [Battle Dome] Ann has died and respawned at red spawn"));
		assertFalse(said("broadcast: Ann died"));
		server.tick(3);
		assertEquals("battledome 30.50 64.00 2.50", ann.getLocation().toString());
	}

	@Test
	void battleDeathsMakeSpectatorsAndTheLastOneEndsTheGame() throws Exception {
		startBattlePhase();
		CraftPlayer killer = on(main.red), victim = on(main.blue);
		killer.inventory.held = 1;
		// A 20-damage hit kills, and the killer earns 10 coins, 10 + 10 = 20.
		killer.hit(victim, 20);
		assertTrue(said("broadcast: [Battle Dome] " + victim.getName() + " has been killed by " + killer.getName()));
		assertTrue(said(killer.getName() + ": [Battle Dome] You recieved 10 coins"));
		assertEquals(20, Sql.getCoins(main.s, main, killer));
		// The victim becomes a spectator: moved to spec, disguised as a bat, prefixed SPEC, given
		// the spectator item and alive again after 2 ticks.
		assertTrue(main.spec.hasPlayer(victim) && !main.blue.hasPlayer(victim));
		assertEquals(DisguiseType.Bat, DisguiseCraft.getAPI().disguises.get(victim).type);
		assertEquals("[SPEC] " + victim.getName(), ChatColor.stripColor(victim.displayName));
		assertEquals(main.choosespec, victim.inventory.getItem(0));
		server.tick(2);
		assertFalse(victim.dead);
		// A death with no killer gets a shorter broadcast and still hides the player from the
		// killer. Once Blue has nobody left, Red wins.
		CraftPlayer next = on(main.blue);
		next.die(null);
		assertTrue(said("broadcast: [Battle Dome] " + next.getName() + " has died"));
		assertTrue(killer.hidden.contains(next) && main.spec.hasPlayer(next));
		on(main.blue).die(null);
		assertTrue(said("broadcast: [Battle Dome] Red team won"));
	}

	@Test
	void breakingTheObsidianWinsAndTheServerReloads() throws Exception {
		CraftPlayer[] players = startBattlePhase();
		CraftPlayer red = on(main.red), blue = on(main.blue);
		// One Red player dies first, then breaking the obsidian tagged red wins the game for Blue.
		red.die(null);
		blue.breakBlock(Bukkit.getWorld("battledome").getBlockAt(30, 64, 8));
		assertTrue(said("broadcast: [Battle Dome] Blue team won"));
		assertTrue(said(red.getName() + " hears ANVIL_USE"));
		assertTrue(said(blue.getName() + ": [Battle Dome] You recieved 30 coins"));
		// Winners get 30 coins, 10 + 30 = 40, and the victory item in slot 8; losers get 5, 10 + 5
		// = 15.
		assertEquals(40, Sql.getCoins(main.s, main, blue));
		assertEquals(15, Sql.getCoins(main.s, main, red));
		assertEquals(main.victory, blue.inventory.getItem(8));
		assertTrue(said(red.getName() + ": [Battle Dome] You recieved 5 coins"));
		// After 200 ticks the restart count reaches 1 second and particles show at the Red spawn.
		// 20 ticks later everyone is kicked, and a new plugin instance starts in phase 1 with the
		// obsidian restored.
		server.tick(200);
		assertTrue(said("broadcast: [Battle Dome] Server restarting in 1 seconds"));
		assertTrue(server.output.stream().anyMatch(line -> line.endsWith("sees particles angryVillager x3 at 30.50 64.00 2.50")));
		server.tick(20);
		for (CraftPlayer player : players)
			assertTrue(said(player.getName() + " kicked: Blue team won! Congrats!"));
		assertTrue(server.getOnlinePlayers().isEmpty());
		assertNotEquals(main, Main.plugin);
		assertEquals(1, Main.plugin.phase);
		assertEquals(Material.OBSIDIAN, Bukkit.getWorld("battledome").getBlockAt(30, 64, 8).getType());
	}

	@Test
	void theBossBarRotates() {
		CraftPlayer ann = join("Ann");
		String[] bar = { "Current mode is Lobby", "Get extras for your rank with /promo", "You have 10 coins",
				"You can set lobby style with /style", "Red team: 0     Blue team: 0", "There are 9 total kits and 9 ranks" };
		// The bar shows six messages 100 ticks apart and then repeats. Its level rises 17 per
		// message, from 17 to 85, with the sixth at 100 instead of 102.
		server.tick(1);
		for (int i = 0; i < 6; i++) {
			assertEquals(bar[i], ChatColor.stripColor(BarAPI.messages.get(ann)));
			assertEquals(17 * (i + 1) - (i == 5 ? 2 : 0), BarAPI.health.get(ann), 0.01);
			server.tick(100);
		}
		assertEquals(bar[0], ChatColor.stripColor(BarAPI.messages.get(ann)));
	}
}
