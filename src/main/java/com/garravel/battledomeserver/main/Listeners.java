/*
 * Enforces the Battle Dome match rules by reacting to server events, keyed on the integer
 * plugin.phase, which this class reads but never writes. Phase -1 turns joiners away. Phase 1
 * sends joiners to the configured lobby with team and kit selectors, freezes hunger, blocks drops
 * and building, and zeroes player damage. Phase 2 returns dead team members to their team spawn
 * and cancels player-on-player hits other than the knife. Phase 3 moves killed team members into
 * the spectator team and calls TeamVictory once a team is empty. Held items trigger timed
 * abilities that share one cooldown collection, plugin.reloading, which delayed scheduler tasks
 * clear. An admin menu writes arena points to the plugin config, and the join and death handlers
 * read them back.
 */
package com.garravel.battledomeserver.main;

import com.garravel.battledomeserver.utils.ParticleEffect;
import com.garravel.battledomeserver.utils.SpectatorGUI;
import com.garravel.battledomeserver.utils.Sql;
import com.garravel.battledomeserver.utils.Utils;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.v1_7_R4.EntityPlayer;
import net.minecraft.server.v1_7_R4.EnumClientCommand;
import net.minecraft.server.v1_7_R4.PacketPlayInClientCommand;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.Team;
import org.bukkit.util.Vector;

import pgDev.bukkit.DisguiseCraft.disguise.Disguise;
import pgDev.bukkit.DisguiseCraft.disguise.DisguiseType;

/**
 * Registered as a single listener whose handlers share no state of their own; everything they
 * coordinate through lives on the plugin object held below.
 */
public class Listeners implements Listener {

	/**
	 * Shared game state is reached through this reference: the phase, the red, blue and spec
	 * teams, the reloading cooldown set, the item templates compared with held items, the kit map
	 * and the config. Handlers read and mutate it directly, so a change made in one handler, such
	 * as a team join or a cooldown, is visible to the others on their next event.
	 */
	private Main plugin;

	public Listeners(Main plugin) {
		this.plugin = plugin;
	}

	/**
	 * Hunger is frozen in phase 1 by cancelling every food level change, for any entity; in other
	 * phases food drains normally.
	 */
	@EventHandler
	public void on(FoodLevelChangeEvent e) {
		if (plugin.phase == 1)
			e.setCancelled(true);
	}

	/**
	 * Admission runs in a fixed order: the phase -1 and player-cap kicks come first, then the
	 * player is moved to the battledome world spawn and seeded with coins if the database has no
	 * record of them. After that the phase decides between the spectator path and the lobby path.
	 * SQLException is declared, so a failing lookup propagates out of the handler and every step
	 * after it is skipped.
	 */
	@EventHandler
	public void on(PlayerJoinEvent e) throws SQLException {
		final Player player = e.getPlayer();
		// Survival is set up front so every path starts from a known mode; the spectator path
		// switches to creative later, and the lobby path sets survival again at its end.
		player.setGameMode(GameMode.SURVIVAL);
		// The cap compares the current online count with 24, the same figure shown as the
		// denominator in both join messages.
		if (plugin.phase == -1)
			player.kickPlayer("Server starting!");
		else if (Bukkit.getOnlinePlayers().size() >= 24)
			player.kickPlayer(ChatColor.DARK_RED + "Server full");
		else {
			// Precondition: a world named battledome must be loaded, since getWorld returns null
			// for an unknown name.
			player.teleport(Bukkit.getWorld("battledome").getSpawnLocation());
			// First-time players are detected by the absence of a database record and given 10
			// coins; returning players keep their stored balance.
			if (!Sql.hasPlayer(player, plugin.s))
				Sql.setCoins(plugin.s, player, 10, plugin);
			// Any phase other than 1, including 2 and 3, makes the newcomer a spectator; team and
			// kit selectors are handed out only on the phase 1 path.
			if (plugin.phase != 1) {
				player.teleport(player.getWorld().getSpawnLocation());
				player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_GREEN + "Welcome to Battle Dome...");
				e.setJoinMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.YELLOW + e.getPlayer().getName()
						+ ChatColor.LIGHT_PURPLE + "("
						+ Bukkit.getOnlinePlayers().size() + "/24)"
						+ ChatColor.DARK_GREEN + " has joined Battle Dome as spectator");
				// Spectators join the spec team, switch to creative and receive the spectator
				// selector in slot 0, which the interact handler turns into the SpectatorGUI.
				plugin.spec.addPlayer(player);
				player.setGameMode(GameMode.CREATIVE);
				player.getInventory().setItem(0, plugin.choosespec);
				// The loop runs over every online player, the newcomer included, and hides the
				// newcomer from each of them.
				for (Player p : Bukkit.getOnlinePlayers())
					p.hidePlayer(player);
			} else {
				// The lobby comes from the Locations.Lobby string that the setup menu writes and
				// Utils.stringToLoc decodes. When the key is absent the player stays at the world
				// spawn reached above and is told the point is unset.
				if (plugin.getConfig().contains("Locations.Lobby"))
					player.teleport(Utils.stringToLoc(plugin.getConfig()
							.getString("Locations.Lobby")));
				else
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_RED + "Player " + player.getName()
							+ " not teleprted because of not set Lobby location (/setpoints)!");
				player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_GREEN + "Welcome to Battle Dome...");
				e.setJoinMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.YELLOW + e.getPlayer().getName()
						+ ChatColor.LIGHT_PURPLE + " ("
						+ Bukkit.getOnlinePlayers().size() + "/24)"
						+ ChatColor.DARK_GREEN + " has joined Battle Dome");
				// Slots 0, 1 and 8 receive the red selector, the blue selector and the kit
				// selector; the interact handler matches the held stack against these same plugin
				// templates.
				player.getInventory().setItem(0, plugin.choosered);
				player.getInventory().setItem(1, plugin.chooseblue);
				player.getInventory().setItem(8, plugin.choosekit);
				// Reaching six players online starts the countdown once. The countdown flag stops
				// later joins from starting a second one, and the quit handler clears it when the
				// count falls below six again. Example: with 4 online the broadcast reads "We need
				// 2 more players".
				if (Bukkit.getOnlinePlayers().size() >= 6) {
					if (!plugin.countdown) {
						plugin.StartCountdown();
						plugin.countdown = true;
					}
				} else if (Bukkit.getOnlinePlayers().size() < 6) {
						Bukkit.broadcastMessage(ChatColor.GREEN
								+ "[Battle Dome] " + ChatColor.DARK_GREEN
								+ "We need "
								+ (6 - Bukkit.getOnlinePlayers().size())
								+ " more players to start");
				}
				player.setGameMode(GameMode.SURVIVAL);
			}
		}
	}

	/**
	 * Inventory and armour are wiped before any phase logic, so the player's items are cleared as
	 * they leave. Both branches then remove the player from at most one team.
	 */
	@EventHandler
	public void on(PlayerQuitEvent e) {
		Player player = e.getPlayer();
		player.getInventory().clear();
		player.getInventory().setArmorContents(null);
		if (plugin.phase == 1) {
			// Dropping below six in phase 1 cancels every scheduled task, the countdown included.
			// The flag is reset so a later join that reaches six can start it again. The leaving
			// player is still online here, so they are counted out.
			if (Bukkit.getOnlinePlayers().size() - 1 < 6) {
				plugin.getServer().getScheduler().cancelAllTasks();
				plugin.countdown = false;
				Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_GREEN + "There aren't enough players");
			}
			player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
					+ ChatColor.DARK_GREEN + "You left Battle Dome...");
			e.setQuitMessage(ChatColor.GREEN + "[Battle Dome] "
					+ ChatColor.YELLOW + e.getPlayer().getName()
					+ ChatColor.DARK_GREEN + " has left Battle Dome");
			// Removal checks red, then blue, then spec and stops at the first team that holds the
			// player.
			if (plugin.red.hasPlayer(player))
				plugin.red.removePlayer(player);
			else if (plugin.blue.hasPlayer(player))
				plugin.blue.removePlayer(player);
			else if (plugin.spec.hasPlayer(player))
				plugin.spec.removePlayer(player);
		} else {
			player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
					+ ChatColor.DARK_GREEN + "You left Battle Dome...");
			// Outside phase 1 an active disguise is removed on quit, such as the bat disguise
			// given to players eliminated in phase 3; the phase 1 branch does not check disguises.
			if (plugin.dcAPI.isDisguised(player))
				plugin.dcAPI.undisguisePlayer(player);
			e.setQuitMessage(ChatColor.GREEN + "[Battle Dome] "
					+ ChatColor.YELLOW + e.getPlayer().getName()
					+ ChatColor.DARK_GREEN + " has left Battle Dome");
			if (plugin.red.hasPlayer(player))
				plugin.red.removePlayer(player);
			else if (plugin.blue.hasPlayer(player))
				plugin.blue.removePlayer(player);
			else if (plugin.spec.hasPlayer(player))
				plugin.spec.removePlayer(player);
		}
	}

	/**
	 * Builds each chat line from two tags: a rank chosen from the stored coin balance and a team
	 * tag chosen by team membership. The balance is queried from the database for every message.
	 * This event can fire off the main server thread, so the Sql call and the team lookups run on
	 * whichever thread delivers the chat.
	 */
	@EventHandler
	public void on(AsyncPlayerChatEvent e) throws SQLException {
		Player player = e.getPlayer();
		Integer coins = Sql.getCoins(plugin.s, plugin, player);
		String prefix;
		// Ranks are half-open bands, each lower bound inclusive and upper bound exclusive, from 1
		// to 100 for Newbie up to 4000 and above for Veteran. A balance of 0 or below matches none
		// of them and falls to Unknown rank. Example: 150 coins gives [Digger] and 1300 gives
		// [Squidward General].
		if (coins > 0 && coins < 100)
			prefix = ChatColor.DARK_RED + "[Newbie]";
		else if (coins >= 100 && coins < 200)
			prefix = ChatColor.DARK_RED + "[Digger]";
		else if (coins >= 200 && coins < 400)
			prefix = ChatColor.DARK_RED + "[Recruit]";
		else if (coins >= 400 && coins < 800)
			prefix = ChatColor.DARK_RED + "[Block Officer]";
		else if (coins >= 800 && coins < 1300)
			prefix = ChatColor.DARK_RED + "[Experienced Digger]";
		else if (coins >= 1300 && coins < 2000)
			prefix = ChatColor.DARK_RED + "[Squidward General]";
		else if (coins >= 2000 && coins < 2900)
			prefix = ChatColor.DARK_RED + "[Super Sprinter]";
		else if (coins >= 2900 && coins < 4000)
			prefix = ChatColor.DARK_RED + "[Biome Marshal]";
		else if (coins >= 4000)
			prefix = ChatColor.DARK_RED + "[Battle Dome Veteran]";
		else
			prefix = ChatColor.DARK_RED + "[Unknown rank]";
		String team;
		// Team tag precedence is blue, then red, then spec. A player in none of them, such as
		// someone in the lobby who has not picked a side, is tagged [PLAYER].
		if (plugin.blue.hasPlayer(player))
			team = ChatColor.BLUE + "[BLUE]";
		else if (plugin.red.hasPlayer(player))
			team = ChatColor.RED + "[RED]";
		else if (plugin.spec.hasPlayer(player))
			team = ChatColor.GRAY + "[SPEC]";
		else
			team = ChatColor.YELLOW + "[PLAYER]";
		// the message goes in through the format argument so a '%' typed by the player is not parsed
		e.setFormat(team + ChatColor.GREEN + "\u00AB" + prefix
				+ ChatColor.GREEN + "\u00BB " + " " + ChatColor.YELLOW
				+ e.getPlayer().getName() + ": " + ChatColor.DARK_GREEN
				+ "%2$s");
	}

	/**
	 * In phase 1 the cancel stops the whole explosion. In every phase the loop below still strips
	 * glass and blocks carrying "p" metadata from the destroyed list, so those blocks survive any
	 * explosion that reaches this handler.
	 */
	@EventHandler
	public void onEntityExplode(EntityExplodeEvent e) {
		if (plugin.phase == 1)
			e.setCancelled(true);
		List<Block> destroyed = e.blockList();
		// Removal goes through the iterator because removing from the list during a for-each walk
		// would throw ConcurrentModificationException.
		for (Iterator<Block> it = destroyed.iterator(); it.hasNext();) {
			Block block = it.next();
			if (block.getType() == Material.GLASS
					|| block.hasMetadata("p"))
				it.remove();
		}
	}

	/**
	 * Builder permission holders bypass every rule. Spectators can never drop items, and in phase
	 * 1 nobody else can either. After cancelling, the inventory is written back with its own
	 * current contents.
	 */
	@EventHandler
	public void on(PlayerDropItemEvent e) {
		Player player = e.getPlayer();
		if (player.hasPermission(new Permissions().Builder))
			return;
		if (plugin.spec.hasPlayer(player)) {
			e.setCancelled(true);
			player.getInventory().setContents(player.getInventory().getContents());
		} else if (plugin.phase == 1) {
			e.setCancelled(true);
			player.getInventory().setContents(player.getInventory().getContents());
		}
	}

	/**
	 * Pickup follows the same rules as dropping: builders are exempt, spectators never pick up,
	 * and in phase 1 no one else does.
	 */
	@EventHandler
	public void on(PlayerPickupItemEvent e) {
		Player player = e.getPlayer();
		if (player.hasPermission(new Permissions().Builder))
			return;
		if (plugin.spec.hasPlayer(player)) {
			e.setCancelled(true);
			player.getInventory().setContents(player.getInventory().getContents());
		} else if (plugin.phase == 1) {
			e.setCancelled(true);
			player.getInventory().setContents(player.getInventory().getContents());
		}
	}

	/**
	 * Only hits whose damager is a player are handled; projectiles and mobs pass through
	 * untouched. Spectator hits are always cancelled. In phase 1 a hit throws the target instead
	 * of hurting it. In later phases, player-on-player knife hits poison the target, and in phase
	 * 2 any other player-on-player hit is cancelled.
	 */
	@EventHandler
	public void on(EntityDamageByEntityEvent e) {
		if (e.getDamager() instanceof Player) {
			final Player player = (Player) e.getDamager();
			if (plugin.spec.hasPlayer(player))
				e.setCancelled(true);
			else if (plugin.phase == 1) {
				// The target is launched along the attacker's look direction at 5 blocks per tick,
				// the normalised vector multiplied by 5. Twenty ticks later, one second at the
				// normal 20 ticks per second, an explosion effect is shown at the target and it is
				// thrown straight up at 2.
				e.getEntity().setVelocity(
						player.getEyeLocation().getDirection().normalize().multiply(5));
				new BukkitRunnable() {
					@Override
					public void run() {
						ParticleEffect.HUGE_EXPLOSION.display(e.getEntity()
								.getLocation(), 0f, 0f, 0f, 1f, 1);
						e.getEntity().setVelocity(new Vector(0, 2, 0));
					}
				}.runTaskLater(plugin, 20);
				e.setDamage(0.0);
				ParticleEffect.ANGRY_VILLAGER.display(e.getEntity().getLocation(),
						0f, 0f, 0f, 1f, 2);
			} else {
				if (e.getEntity() instanceof Player) {
					// ItemStack.equals compares type, durability, amount and meta, so a hit only
					// counts as a knife hit when the held stack matches plugin.knife in all of
					// these.
					if (player.getItemInHand().equals(plugin.knife)) {
						// plugin.reloading is one cooldown set for every ability, so a player
						// recharging from any other item cannot poison either. The hit itself
						// still lands; only the effect is withheld.
						if (plugin.reloading.contains(player))
							player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
									+ ChatColor.DARK_GREEN
									+ "You weapon isn't ready yet so no effect was given");
						else {
							plugin.reloading.add(player);
							final Player entity = (Player) e.getEntity();
							// Poison lasts 100 ticks, five seconds, at amplifier 1, which is level
							// II. The task below frees the attacker from reloading 600 ticks,
							// thirty seconds, later.
							entity.addPotionEffect(new PotionEffect(
									PotionEffectType.POISON, 100, 1));
							ParticleEffect.INSTANT_SPELL.display(entity.getLocation(),
									0f, 0f, 0f, 1f, 2);
							new BukkitRunnable() {
								@Override
								public void run() {
									plugin.reloading.remove(player);
									player.sendMessage(ChatColor.GREEN
											+ "[Battle Dome] " + ChatColor.DARK_GREEN
											+ "Your ability has been recharged");
								}
							}.runTaskLater(plugin, 600);
						}
					} else if (plugin.phase == 2)
						e.setCancelled(true);
				}
			}
		}
	}

	/**
	 * Applies to every damage cause, not only hits: in phase 1 players take zero damage from
	 * anything, and otherwise spectators are immune. Phase 1 is checked first, so a spectator in
	 * phase 1 gets the damage zeroed rather than the event cancelled.
	 */
	@EventHandler
	public void on(EntityDamageEvent e) {
		if (e.getEntity() instanceof Player) {
			if (plugin.phase == 1)
				e.setDamage(0.0);
			else if (plugin.spec.hasPlayer((Player) e.getEntity()))
				e.setCancelled(true);
		}
	}

	/**
	 * Runs at HIGHEST priority, so it acts after the lower-priority listeners on the same move.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void on(PlayerMoveEvent e) {
		Player player = e.getPlayer();
		if (player.hasPermission(new Permissions().Builder))
			return;
		else if (plugin.phase == 1 || plugin.phase == 2) {
			if (plugin.spec.hasPlayer(player))
				return;
			// The check uses the destination's block coordinates and tests the block one above,
			// level with the player's head. Example: moving into block (10, 64, 5) tests (10, 65,
			// 5). If that block is air tagged "p", the player is teleported back to the from
			// location, so such blocks act as invisible walls in phases 1 and 2.
			int x = e.getTo().getBlockX();
			int y = e.getTo().getBlockY();
			int z = e.getTo().getBlockZ();
			Location loc = new Location(player.getWorld(), x, y + 1, z);
			if (loc.getBlock().hasMetadata("p")
					&& loc.getBlock().getType() == Material.AIR)
				player.teleport(e.getFrom());
		}
	}

	/**
	 * Handles every click and decides by the held item. The chest and ender pearl checks run first
	 * and do not stop the rest, except that a builder holding a chest returns at once and skips
	 * the abilities. A single if-else chain then compares the held stack with the plugin
	 * templates, so only the first match acts. Each ability follows one pattern. If the player is
	 * in reloading, the matching click is cancelled with a message. Otherwise the effect fires,
	 * the player joins reloading, and a delayed task removes them and announces the recharge.
	 */
	@EventHandler
	public void on(PlayerInteractEvent e) {
		final Player player = e.getPlayer();
		// e.getMaterial is the type of the item in hand, so this covers holding a chest, not
		// clicking one. A spectator holding a chest has the click cancelled.
		if (e.getMaterial() == Material.CHEST) {
			if (player.hasPermission(new Permissions().Builder))
				return;
			if (plugin.spec.hasPlayer(player))
				e.setCancelled(true);
		}
		// In phases 1 and 2, any click while holding an ender pearl is cancelled with a message.
		if (e.getMaterial() == Material.ENDER_PEARL) {
			if (plugin.phase == 1 || plugin.phase == 2) {
				e.setCancelled(true);
				player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_RED + "Only in battle phase");
			}
		}
		// The bow ability fires on left clicks only, leaving right clicks to the normal bow.
		// Cooldown is 600 ticks, thirty seconds.
		if (player.getItemInHand().equals(plugin.bow)) {
			if (plugin.reloading.contains(player)) {
				if (e.getAction().equals(Action.LEFT_CLICK_AIR)
						|| e.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
					e.setCancelled(true);
					player.sendMessage(ChatColor.GREEN
							+ "[Battle Dome] " + ChatColor.DARK_GREEN
							+ "Your weapon is reloading");
				}
			} else {
				if (e.getAction().equals(Action.LEFT_CLICK_AIR)
						|| e.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
					e.setCancelled(true);
					plugin.reloading.add(player);
					e.setCancelled(true);
					ParticleEffect.CLOUD.display(player.getEyeLocation(), 2, 2,
							2, 2, 10);
					// Ten arrows leave every 2 ticks: shoot counts from 10 down to 1 over the runs
					// at ticks 0 to 18, and the run at tick 20 sees 0 and cancels the task.
					new BukkitRunnable() {
						int shoot = 10;

						@Override
						public void run() {
							// The look direction is read again on each run, so the volley follows
							// the player as they turn.
							Vector first = player.getLocation().getDirection()
									.multiply(5);
							if (shoot <= 10 && shoot > 0) {
								Arrow arrow = player.launchProjectile(Arrow.class);
								arrow.setBounce(false);
								arrow.setShooter(player);
								arrow.setVelocity(first);
								arrow.setCritical(false);
								shoot--;
							} else
								cancel();
						}
					}.runTaskTimer(plugin, 0, 2);
					new BukkitRunnable() {
						@Override
						public void run() {
							plugin.reloading.remove(player);
							player.sendMessage(ChatColor.GREEN
									+ "[Battle Dome] " + ChatColor.DARK_GREEN
									+ "Your special ability has been reloaded");
						}
					}.runTaskLater(plugin, 600);
				}
			}
		} else if (player.getItemInHand().equals(plugin.blow)) {
			if (plugin.reloading.contains(player)) {
				if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK)
						|| e.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN + "Your weapon is reloading");
					e.setCancelled(true);
				}
			} else {
				// The clicked block is null when the click hit air, so the player is told to aim
				// at a block and is not put on cooldown.
				final Block block = e.getClickedBlock();
				if (block != null) {
					if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK)
							|| e.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
						plugin.reloading.add(player);
						e.setCancelled(true);
						ParticleEffect.WITCH_MAGIC.display(player.getEyeLocation(), 2,
								2, 2, 2, 5);
						// The block captured above explodes 40 ticks, two seconds, after the
						// click, with power 3 and fire. The cooldown ends after 300 ticks, fifteen
						// seconds.
						new BukkitRunnable() {
							@Override
							public void run() {
								block.getWorld().createExplosion(
										block.getLocation(), 3f, true);
							}
						}.runTaskLater(plugin, 40);
						new BukkitRunnable() {
							@Override
							public void run() {
								plugin.reloading.remove(player);
								player.sendMessage(ChatColor.GREEN
										+ "[Battle Dome] " + ChatColor.DARK_GREEN
										+ "Your special ability has been reloaded");
							}
						}.runTaskLater(plugin, 300);
					}
				} else
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN + "Must be clicked on block");
			}
		} else if (player.getItemInHand().equals(plugin.crystal)) {
			if (plugin.reloading.contains(player)) {
				if (e.getAction().equals(Action.RIGHT_CLICK_AIR)
						|| e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN + "Your weapon is reloading");
					e.setCancelled(true);
				}
			} else {
				if (e.getAction().equals(Action.RIGHT_CLICK_AIR)
						|| e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
					e.setCancelled(true);
					ParticleEffect.SNOWBALL_POOF.display(player.getEyeLocation(), 0,
							0, 0, 2, 5);
					plugin.reloading.add(player);
					// Runs at ticks 0 to 48 throw the snowballs, and the run at tick 50 sees snow
					// at 0 and cancels. Cooldown is 600 ticks, thirty seconds.
					new BukkitRunnable() {
						int snow = 25;

						@Override
						public void run() {
							if (snow <= 25 && snow > 0) {
								Vector first = player.getLocation().getDirection()
										.multiply(3);
								Snowball snowball = player.launchProjectile(Snowball.class);
								ParticleEffect.SNOWBALL_POOF.display(
										player.getEyeLocation(), 0, 0, 0, 2, 5);
								snowball.setShooter(player);
								snowball.setVelocity(first);
								snow--;
							} else
								cancel();
						}
					}.runTaskTimer(plugin, 0, 2);
					new BukkitRunnable() {
						@Override
						public void run() {
							plugin.reloading.remove(player);
							player.sendMessage(ChatColor.GREEN
									+ "[Battle Dome] " + ChatColor.DARK_GREEN
									+ "Your special ability has been reloaded");
						}
					}.runTaskLater(plugin, 600);
				}
			}
		} else if (player.getItemInHand().equals(plugin.teleport)) {
			if (plugin.reloading.contains(player)) {
				if (e.getAction().equals(Action.RIGHT_CLICK_AIR)
						|| e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN + "Your weapon is reloading");
					e.setCancelled(true);
				}
			} else {
				if (e.getAction().equals(Action.RIGHT_CLICK_AIR)
						|| e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
					ParticleEffect.ENCHANTMENT_TABLE.display(player.getEyeLocation(),
							0, 0, 0, 2, 5);
					e.setCancelled(true);
					plugin.reloading.add(player);
					EnderPearl pearl = player.launchProjectile(EnderPearl.class);
					pearl.setBounce(true);
					new BukkitRunnable() {
						@Override
						public void run() {
							plugin.reloading.remove(player);
							player.sendMessage(ChatColor.GREEN
									+ "[Battle Dome] " + ChatColor.DARK_GREEN
									+ "Your special ability has been reloaded");
						}
					}.runTaskLater(plugin, 1800);
				}
			}
		} else if (player.getItemInHand().equals(plugin.jump)) {
			if (plugin.reloading.contains(player)) {
				if (e.getAction().equals(Action.RIGHT_CLICK_AIR)
						|| e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN + "Your weapon is reloading");
					e.setCancelled(true);
				}
			} else {
				if (e.getAction().equals(Action.RIGHT_CLICK_AIR)
						|| e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
					// The particle task runs every 2 ticks, shows 50 bursts over ticks 0 to 98,
					// and cancels on the run at tick 100.
					new BukkitRunnable() {
						int ticks = 50;

						@Override
						public void run() {
							if (ticks <= 50 && ticks > 0) {
								ParticleEffect.HAPPY_VILLAGER.display(
										player.getEyeLocation(), 0, 0, 0, 2, 5);
								ticks--;
							} else
								cancel();
						}
					}.runTaskTimer(plugin, 0, 2);
					e.setCancelled(true);
					plugin.reloading.add(player);
					player.setVelocity(new Vector(0, 10, 0));
					player.addPotionEffect(new PotionEffect(
							PotionEffectType.DAMAGE_RESISTANCE, 110, 50));
					new BukkitRunnable() {
						@Override
						public void run() {
							plugin.reloading.remove(player);
							player.sendMessage(ChatColor.GREEN
									+ "[Battle Dome] " + ChatColor.DARK_GREEN
									+ "Your special ability has been reloaded");
						}
					}.runTaskLater(plugin, 300);
				}
			}
		} else if (player.getItemInHand().equals(plugin.bomb)) {
			if (plugin.reloading.contains(player)) {
				if (e.getAction().equals(Action.RIGHT_CLICK_AIR)
						|| e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
					e.setCancelled(true);
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN + "Your weapon is reloading");
				}
			} else {
				if (e.getAction().equals(Action.RIGHT_CLICK_AIR)
						|| e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
					e.setCancelled(true);
					plugin.reloading.add(player);
					// Fireballs leave at ticks 0, 5 and 10, each aimed along the normalised eye
					// direction and set burning for 1000 ticks. The run at tick 15 sees launch at
					// 0 and cancels.
					new BukkitRunnable() {
						int launch = 3;

						@Override
						public void run() {
							if (launch <= 3 && launch > 0) {
								ParticleEffect.RED_DUST.display(
										player.getEyeLocation(), 0, 0, 0, 2, 2);
								Fireball explode = player.launchProjectile(Fireball.class);
								explode.setShooter(player);
								explode.setVelocity(player.getEyeLocation().getDirection()
										.normalize());
								explode.setIsIncendiary(true);
								explode.setFireTicks(1000);
								launch--;
							} else
								cancel();
						}
					}.runTaskTimer(plugin, 0, 5);
					new BukkitRunnable() {
						@Override
						public void run() {
							plugin.reloading.remove(player);
							player.sendMessage(ChatColor.GREEN
									+ "[Battle Dome] " + ChatColor.DARK_GREEN
									+ "Your special ability has been reloaded");
						}
					}.runTaskLater(plugin, 600);
				}
			}
		} else if (player.getItemInHand().equals(plugin.blind)) {
			if (plugin.reloading.contains(player)) {
				if (e.getAction().equals(Action.RIGHT_CLICK_AIR)
						|| e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
					e.setCancelled(true);
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN + "Your weapon is reloading");
				}
			} else {
				if (e.getAction().equals(Action.RIGHT_CLICK_AIR)
						|| e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
					plugin.reloading.add(player);
					// The loop covers every online player, spectators and both teams alike, with
					// blindness for 100 ticks at amplifier 2 and wither for 100 ticks at amplifier
					// 1.
					for (Player players : Bukkit.getOnlinePlayers()) {
						players.getPlayer().addPotionEffect(
								new PotionEffect(PotionEffectType.BLINDNESS, 100, 2));
						players.getPlayer().addPotionEffect(
								new PotionEffect(PotionEffectType.WITHER, 100, 1));
					}
					// Only slowness and wither are then removed from the user, so the user keeps
					// the blindness applied in the loop.
					player.removePotionEffect(PotionEffectType.SLOW);
					player.removePotionEffect(PotionEffectType.WITHER);
					ParticleEffect.NOTE.display(player.getEyeLocation(), 0, 0, 0, 2, 5);
					Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.YELLOW + player.getName()
							+ ChatColor.DARK_GREEN + " has activated wither power");
					new BukkitRunnable() {
						@Override
						public void run() {
							plugin.reloading.remove(player);
							player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
									+ ChatColor.DARK_GREEN + "Your special ability has been reloaded");
						}
					}.runTaskLater(plugin, 2400);
				}
			}
		} else if (player.getItemInHand().equals(plugin.speed)) {
			if (plugin.reloading.contains(player)) {
				if (e.getAction().equals(Action.RIGHT_CLICK_AIR)
						|| e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
					e.setCancelled(true);
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN + "Your weapon is reloading");
				}
			} else {
				if (e.getAction().equals(Action.RIGHT_CLICK_AIR)
						|| e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
					e.setCancelled(true);
					plugin.reloading.add(player);
					final Firework fw = (Firework) player.getWorld().spawnEntity(
							player.getEyeLocation(), EntityType.FIREWORK);
					FireworkMeta meta = fw.getFireworkMeta();
					FireworkEffect effect = FireworkEffect.builder()
							.withColor(Color.YELLOW).with(FireworkEffect.Type.BALL_LARGE).build();
					meta.addEffects(effect);
					fw.setFireworkMeta(meta);
					fw.detonate();
					player.setVelocity(player.getEyeLocation().getDirection()
							.normalize().multiply(3));
					// Here the recharge message is sent before removal from reloading, after 200
					// ticks, ten seconds.
					new BukkitRunnable() {
						@Override
						public void run() {
							player.sendMessage(ChatColor.GREEN
									+ "[Battle Dome] " + ChatColor.DARK_GREEN
									+ "Your special ability has been reloaded");
							plugin.reloading.remove(player);
						}
					}.runTaskLater(plugin, 200);
				}
			}
		} else if (player.getItemInHand().equals(plugin.chooseblue)) {
			Team blue = plugin.blue;
			Team red = plugin.red;
			if ((blue.getPlayers().size() == red.getPlayers().size() && !red.hasPlayer(player))
					|| (blue.getPlayers().size() < red.getPlayers().size() && !red.hasPlayer(player))) {
				player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_GREEN + "You have joined "
						+ ChatColor.BLUE + "Blue team");
				blue.addPlayer(player);
			} else if ((blue.getPlayers().size()) > red.getPlayers().size() && !blue.hasPlayer(player)) {
				player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_GREEN + "Teams are not balanced");
			} else if (blue.hasPlayer(player)) {
				player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_GREEN + "You are alredy in this team");
			} else if (red.hasPlayer(player)) {
				player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_GREEN + "You have left"
						+ ChatColor.RED + " Red team" + ChatColor.DARK_GREEN
						+ " and joined " + ChatColor.BLUE + "Blue team");
				blue.addPlayer(player);
			}
		} else if (player.getItemInHand().equals(plugin.choosered)) {
			Team blue = plugin.blue;
			Team red = plugin.red;
			if ((blue.getPlayers().size() == red.getPlayers().size() && !blue.hasPlayer(player))
					|| (blue.getPlayers().size() > red.getPlayers().size() && !blue.hasPlayer(player))) {
				player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_GREEN + "You have joined "
						+ ChatColor.RED + "Red team");
				red.addPlayer(player);
			} else if (blue.getPlayers().size() < red.getPlayers().size() && !red.hasPlayer(player)) {
				player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_GREEN + "Teams are not balanced");
			} else if (red.hasPlayer(player)) {
				player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_GREEN + "You are alredy in this team");
			} else if (blue.hasPlayer(player)) {
				player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_GREEN + "You have left"
						+ ChatColor.BLUE + " Blue team" + ChatColor.DARK_GREEN
						+ " and joined " + ChatColor.RED + "Red team");
				red.addPlayer(player);
			}
		} else if (player.getItemInHand().equals(plugin.choosekit))
			player.openInventory(plugin.kits);
		else if (player.getItemInHand().equals(plugin.choosespec)) {
			SpectatorGUI gui = new SpectatorGUI(plugin, player, plugin.red.getPlayers(), plugin.blue.getPlayers());
			gui.open();
		}
	}

	/**
	 * Checks run in order, and the first match decides. Builders are exempt. Spectators and anyone
	 * in phase 1 cannot break blocks, and glass and "p"-tagged blocks are protected in every
	 * phase.
	 */
	@EventHandler
	public void on(BlockBreakEvent e) throws SQLException {
		Player player = e.getPlayer();
		if (player.hasPermission(new Permissions().Builder))
			return;
		else if (plugin.spec.hasPlayer(player))
			e.setCancelled(true);
		else if (plugin.phase == 1)
			e.setCancelled(true);
		else if (e.getBlock().getType() == Material.GLASS)
			e.setCancelled(true);
		else if (e.getBlock().hasMetadata("p"))
			e.setCancelled(true);
		else if (e.getBlock().hasMetadata("red")) {
			if (plugin.phase == 2)
				e.setCancelled(true);
			else if (plugin.phase == 1 || plugin.phase == 3)
				plugin.TeamVictory("blue");
		} else if (e.getBlock().hasMetadata("blue")) {
			if (plugin.phase == 2)
				e.setCancelled(true);
			else if (plugin.phase == 1 || plugin.phase == 3)
				plugin.TeamVictory("red");
		}
	}

	/**
	 * Placement follows the break rules without the metadata checks. Builders are exempt,
	 * spectators and phase 1 players cannot place, and glass is refused in every phase.
	 */
	@EventHandler
	public void on(BlockPlaceEvent e) {
		Player player = e.getPlayer();
		if (player.hasPermission(new Permissions().Builder))
			return;
		if (plugin.spec.hasPlayer(player))
			e.setCancelled(true);
		else if (plugin.phase == 1)
			e.setCancelled(true);
		else if (e.getBlock().getType() == Material.GLASS)
			e.setCancelled(true);
	}

	/**
	 * Runs at HIGHEST priority and splits by inventory. The setup menu is identified by its title
	 * and the kit menu by being the plugin.kits object. In any other inventory, spectators and
	 * non-builders in phase 1 cannot click.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void on(InventoryClickEvent e) throws SQLException {
		ItemStack clicked = e.getCurrentItem();
		// A click outside the window has no item; it counts as a click on an empty slot.
		if (clicked == null)
			clicked = new ItemStack(Material.AIR);
		Player player = (Player) e.getWhoClicked();
		// The setup menu is recognised by title alone, colour code included, so any inventory with
		// this title is treated as this menu. Each point item saves the player's location under a
		// config key, marks the block beneath their feet, saves the config and reports the block
		// coordinates.
		if (e.getInventory().getName().equals(ChatColor.DARK_GRAY + "Choose point:")) {
			if (clicked.equals(plugin.points.corner1)) {
				e.setCancelled(true);
				// Stored through Utils.locToString, the same format that stringToLoc decodes in
				// the join and death handlers.
				plugin.getConfig().set("Locations.Wall1",
						Utils.locToString(player.getLocation()));
				// getBlockAt floors the coordinates, so y - 1 selects the block the player stands
				// on. Example: standing at y 64.0 replaces the block at y 63 with bedrock as a
				// visible marker.
				player.getWorld()
						.getBlockAt(
								new Location(player.getWorld(), player.getLocation().getX(), player
										.getLocation().getY() - 1, player.getLocation().getZ()))
						.setType(Material.BEDROCK);
				plugin.saveConfig();
				player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_GREEN + "Corner 1 set to X:"
						+ player.getLocation().getBlockX() + " Y:"
						+ player.getLocation().getBlockY() + " Z:"
						+ player.getLocation().getBlockZ());
			} else if (clicked.equals(plugin.points.corner2)) {
				e.setCancelled(true);
				plugin.getConfig().set("Locations.Wall2",
						Utils.locToString(player.getLocation()));
				player.getWorld()
						.getBlockAt(
								new Location(player.getWorld(), player.getLocation().getX(), player
										.getLocation().getY() - 1, player.getLocation().getZ()))
						.setType(Material.BEDROCK);
				plugin.saveConfig();
				player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_GREEN + "Corner 2 set to X:"
						+ player.getLocation().getBlockX() + " Y:"
						+ player.getLocation().getBlockY() + " Z:"
						+ player.getLocation().getBlockZ());
			} else if (clicked.equals(plugin.points.lobby)) {
				e.setCancelled(true);
				// This is the Locations.Lobby key that the join handler reads in phase 1; a log
				// marks the spot.
				plugin.getConfig().set("Locations.Lobby",
						Utils.locToString(player.getLocation()));
				player.getWorld()
						.getBlockAt(
								new Location(player.getWorld(), player.getLocation().getX(), player
										.getLocation().getY() - 1, player.getLocation().getZ()))
						.setType(Material.LOG);
				plugin.saveConfig();
				player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_GREEN + "Lobby set to X:"
						+ player.getLocation().getBlockX() + " Y:"
						+ player.getLocation().getBlockY() + " Z:"
						+ player.getLocation().getBlockZ());
			} else if (clicked.equals(plugin.points.bspawn)) {
				e.setCancelled(true);
				// Locations.BlueSpawn is read back by the phase 2 death handler; a lapis block
				// marks it.
				plugin.getConfig().set("Locations.BlueSpawn",
						Utils.locToString(player.getLocation()));
				player.getWorld()
						.getBlockAt(
								new Location(player.getWorld(), player.getLocation().getX(), player
										.getLocation().getY() - 1, player.getLocation().getZ()))
						.setType(Material.LAPIS_BLOCK);
				plugin.saveConfig();
				player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_GREEN + "Blue spawn set to X:"
						+ player.getLocation().getBlockX() + " Y:"
						+ player.getLocation().getBlockY() + " Z:"
						+ player.getLocation().getBlockZ());
			} else if (clicked.equals(plugin.points.rspawn)) {
				e.setCancelled(true);
				// Locations.RedSpawn is read back by the phase 2 death handler; a redstone block
				// marks it.
				plugin.getConfig().set("Locations.RedSpawn",
						Utils.locToString(player.getLocation()));
				player.getWorld()
						.getBlockAt(
								new Location(player.getWorld(), player.getLocation().getX(), player
										.getLocation().getY() - 1, player.getLocation().getZ()))
						.setType(Material.REDSTONE_BLOCK);
				plugin.saveConfig();
				player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_GREEN + "Red spawn set to X:"
						+ player.getLocation().getBlockX() + " Y:"
						+ player.getLocation().getBlockY() + " Z:"
						+ player.getLocation().getBlockZ());
			} else if (clicked.equals(plugin.points.bobsidian)) {
				e.setCancelled(true);
				// Both obsidian points are marked with bedrock, like the wall corners.
				plugin.getConfig().set("Locations.BlueObsidian",
						Utils.locToString(player.getLocation()));
				player.getWorld()
						.getBlockAt(
								new Location(player.getWorld(), player.getLocation().getX(), player
										.getLocation().getY() - 1, player.getLocation().getZ()))
						.setType(Material.BEDROCK);
				plugin.saveConfig();
				player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_GREEN + "Blue obsidian set to X:"
						+ player.getLocation().getBlockX() + " Y:"
						+ player.getLocation().getBlockY() + " Z:"
						+ player.getLocation().getBlockZ());
			} else if (clicked.equals(plugin.points.robsidian)) {
				e.setCancelled(true);
				plugin.getConfig().set("Locations.RedObsidian",
						Utils.locToString(player.getLocation()));
				player.getWorld()
						.getBlockAt(
								new Location(player.getWorld(), player.getLocation().getX(), player
										.getLocation().getY() - 1, player.getLocation().getZ()))
						.setType(Material.BEDROCK);
				plugin.saveConfig();
				player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_GREEN + "Red obsidian set to X:"
						+ player.getLocation().getBlockX() + " Y:"
						+ player.getLocation().getBlockY() + " Z:"
						+ player.getLocation().getBlockZ());
			} else if (clicked.equals(plugin.points.spawn)) {
				e.setCancelled(true);
				// This moves the world's own spawn to the player's block position. For spawn the
				// config records only true under Locations.Spawn, not the coordinates.
				player.getWorld().setSpawnLocation(player.getLocation().getBlockX(),
						player.getLocation().getBlockY(),
						player.getLocation().getBlockZ());
				plugin.getConfig().set("Locations.Spawn", true);
				player.getWorld()
						.getBlockAt(
								new Location(player.getWorld(), player.getLocation().getX(), player
										.getLocation().getY() - 1, player.getLocation().getZ()))
						.setType(Material.QUARTZ_BLOCK);
				plugin.saveConfig();
				player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_GREEN + "Spawn set to X:"
						+ player.getLocation().getBlockX() + " Y:"
						+ player.getLocation().getBlockY() + " Z:"
						+ player.getLocation().getBlockZ());
			} else if (clicked.equals(plugin.points.refresh)) {
				e.setCancelled(true);
				// Refresh only writes the in-memory config back to disk and sets no point.
				plugin.saveConfig();
				player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_GREEN + "Config refreshed...");
			}
			// Any click in this menu closes it and clears plugin.points, even a click on an item
			// that matched none of the points. A non-matching click is not cancelled.
			// plugin.points has to be set again before the next click in a menu with this title,
			// because the comparisons above read its fields.
			player.closeInventory();
			plugin.points = null;
		} else if (e.getInventory().equals(plugin.kits)) {
			if (clicked.equals(plugin.starter))
				e.setCancelled(true);
			else if (clicked.equals(plugin.intermediate))
				e.setCancelled(true);
			else if (clicked.equals(plugin.advanced))
				e.setCancelled(true);
			else if (clicked.equals(plugin.blaze)) {
				// Example: with 900 coins, blaze at 850 is chosen. With 800 the click is
				// cancelled, the menu closes and the player is told they lack coins. The click is
				// cancelled in both outcomes, so the icon stays in the menu.
				if (Sql.getCoins(plugin.s, plugin, player) >= 850) {
					// Whichever branch runs, the map ends with exactly one entry for the player,
					// holding the latest kit name.
					if (!plugin.playerkits.containsKey(player))
						plugin.playerkits.put(player, "blaze");
					else {
						plugin.playerkits.remove(player);
						plugin.playerkits.put(player, "blaze");
					}
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN + "You have choosen "
							+ ChatColor.YELLOW + "Blaze kit");
					e.setCancelled(true);
					player.closeInventory();
				} else {
					e.setCancelled(true);
					player.closeInventory();
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.RED + "You don't have enough coins");
				}
			} else if (clicked.equals(plugin.creeper)) {
				// Prices by branch are creeper 200, enderman 500, pigman 1200, skeleton 100, slime
				// 675, snowman 350 and wither 1000, all compared with >=, so a balance equal to
				// the price is enough.
				if (Sql.getCoins(plugin.s, plugin, player) >= 200) {
					if (!plugin.playerkits.containsKey(player))
						plugin.playerkits.put(player, "creeper");
					else {
						plugin.playerkits.remove(player);
						plugin.playerkits.put(player, "creeper");
					}
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN + "You have choosen "
							+ ChatColor.YELLOW + "Creeper kit");
					e.setCancelled(true);
					player.closeInventory();
				} else {
					e.setCancelled(true);
					player.closeInventory();
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.RED + "You don't have enough coins");
				}
			} else if (clicked.equals(plugin.enderman)) {
				if (Sql.getCoins(plugin.s, plugin, player) >= 500) {
					if (!plugin.playerkits.containsKey(player))
						plugin.playerkits.put(player, "enderman");
					else {
						plugin.playerkits.remove(player);
						plugin.playerkits.put(player, "enderman");
					}
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN + "You have choosen "
							+ ChatColor.YELLOW + "Enderman kit");
					e.setCancelled(true);
					player.closeInventory();
				} else {
					e.setCancelled(true);
					player.closeInventory();
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.RED + "You don't have enough coins");
				}
			} else if (clicked.equals(plugin.pigman)) {
				if (Sql.getCoins(plugin.s, plugin, player) >= 1200) {
					if (!plugin.playerkits.containsKey(player))
						plugin.playerkits.put(player, "pigman");
					else {
						plugin.playerkits.remove(player);
						plugin.playerkits.put(player, "pigman");
					}
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN + "You have choosen "
							+ ChatColor.YELLOW + "Pigman kit");
					e.setCancelled(true);
					player.closeInventory();
				} else {
					e.setCancelled(true);
					player.closeInventory();
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.RED + "You don't have enough coins");
				}
			} else if (clicked.equals(plugin.skeleton)) {
				if (Sql.getCoins(plugin.s, plugin, player) >= 100) {
					if (!plugin.playerkits.containsKey(player))
						plugin.playerkits.put(player, "skeleton");
					else {
						plugin.playerkits.remove(player);
						plugin.playerkits.put(player, "skeleton");
					}
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN + "You have choosen "
							+ ChatColor.YELLOW + "Skeleton kit");
					e.setCancelled(true);
					player.closeInventory();
				} else {
					e.setCancelled(true);
					player.closeInventory();
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.RED + "You don't have enough coins");
				}
			} else if (clicked.equals(plugin.slime)) {
				if (Sql.getCoins(plugin.s, plugin, player) >= 675) {
					if (!plugin.playerkits.containsKey(player))
						plugin.playerkits.put(player, "slime");
					else {
						plugin.playerkits.remove(player);
						plugin.playerkits.put(player, "slime");
					}
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN + "You have choosen "
							+ ChatColor.YELLOW + "Slime kit");
					e.setCancelled(true);
					player.closeInventory();
				} else {
					e.setCancelled(true);
					player.closeInventory();
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.RED + "You don't have enough coins");
				}
			} else if (clicked.equals(plugin.snowman)) {
				if (Sql.getCoins(plugin.s, plugin, player) >= 350) {
					if (!plugin.playerkits.containsKey(player))
						plugin.playerkits.put(player, "snowman");
					else {
						plugin.playerkits.remove(player);
						plugin.playerkits.put(player, "snowman");
					}
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN + "You have choosen "
							+ ChatColor.YELLOW + "Snowman kit");
					e.setCancelled(true);
					player.closeInventory();
				} else {
					e.setCancelled(true);
					player.closeInventory();
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.RED + "You don't have enough coins");
				}
			} else if (clicked.equals(plugin.wither)) {
				if (Sql.getCoins(plugin.s, plugin, player) >= 1000) {
					if (!plugin.playerkits.containsKey(player))
						plugin.playerkits.put(player, "wither");
					else {
						plugin.playerkits.remove(player);
						plugin.playerkits.put(player, "wither");
					}
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN + "You have choosen "
							+ ChatColor.YELLOW + "Wither kit");
					e.setCancelled(true);
					player.closeInventory();
				} else {
					e.setCancelled(true);
					player.closeInventory();
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.RED + "You don't have enough coins");
				}
			} else if (clicked.equals(plugin.zombie)) {
				// Zombie skips the balance query entirely, so any player can select it.
				if (!plugin.playerkits.containsKey(player))
					plugin.playerkits.put(player, "zombie");
				else {
					plugin.playerkits.remove(player);
					plugin.playerkits.put(player, "zombie");
				}
				player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.DARK_GREEN + "You have choosen "
						+ ChatColor.YELLOW + "Zombie kit");
				e.setCancelled(true);
				player.closeInventory();
			}
		} else if ((plugin.spec.hasPlayer(player) || plugin.phase == 1)
				&& !player.hasPermission(new Permissions().Builder))
			e.setCancelled(true);
	}

	/**
	 * Every death is followed by a forced respawn 2 ticks later, then by handling for the current
	 * phase. In phase 1 the drops are cleared. In phase 2 team members go back to their team
	 * spawn. In phase 3 they move from their team into spec, and an emptied team loses.
	 * SQLException from the coin credit propagates out of the handler.
	 */
	@EventHandler
	public void on(PlayerDeathEvent e) throws SQLException {
		final Player player = e.getEntity();
		// The CraftBukkit handle exposes the server-side connection, so a PERFORM_RESPAWN client
		// command can be passed in as though the client had pressed respawn. This ties the handler
		// to the v1_7_R4 server classes it imports.
		final EntityPlayer ep = ((CraftPlayer) player).getHandle();
		new BukkitRunnable() {
			public void run() {
				PacketPlayInClientCommand in = new PacketPlayInClientCommand(
						EnumClientCommand.PERFORM_RESPAWN);
				ep.playerConnection.a(in);
			}
		}.runTaskLater(plugin, 2);
		// Drops are cleared only in phase 1; in phases 2 and 3 the dead player's items fall as
		// usual.
		if (plugin.phase == 1)
			e.getDrops().clear();
		else if (plugin.phase == 2) {
			if (plugin.red.hasPlayer(player)) {
				// In phase 2 the team spawn comes from the config keys written by the setup menu,
				// so both spawns must have been set before play. A dead player can't be teleported,
				// so the teleport waits until the respawn above has run.
				final Location spawn = Utils.stringToLoc(plugin.getConfig().getString(
						"Locations.RedSpawn"));
				new BukkitRunnable() {
					public void run() {
						player.teleport(spawn);
					}
				}.runTaskLater(plugin, 3);
				// A null death message suppresses the default one, and the broadcast below
				// replaces it. A phase 2 death of a player on neither team gets no special
				// handling.
				e.setDeathMessage(null);
				Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.YELLOW + player.getName()
						+ ChatColor.DARK_GREEN
						+ " has died and respawned at red spawn");
			} else if (plugin.blue.hasPlayer(player)) {
				final Location spawn = Utils.stringToLoc(plugin.getConfig().getString(
						"Locations.BlueSpawn"));
				new BukkitRunnable() {
					public void run() {
						player.teleport(spawn);
					}
				}.runTaskLater(plugin, 3);
				e.setDeathMessage(null);
				Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] "
						+ ChatColor.YELLOW + player.getName()
						+ ChatColor.DARK_GREEN
						+ " has died and respawned at blue spawn");
			}
		} else if (plugin.phase == 3) {
			// Blue and red eliminations mirror each other. With a player killer, the victim is
			// disguised as a bat, renamed with a [SPEC] prefix, and the killer earns 10 coins.
			// With any other cause, the victim is instead hidden from every online player. Either
			// way the victim leaves the team for spec and receives the spectator selector.
			if (plugin.blue.hasPlayer(player)) {
				if (player.getKiller() instanceof Player) {
					Player killer = player.getKiller();
					plugin.blue.removePlayer(player);
					// Any existing disguise is removed first; then a bat disguise with a fresh
					// entity ID is applied.
					if (plugin.dcAPI.isDisguised(player))
						plugin.dcAPI.undisguisePlayer(player);
					Disguise disguise = new Disguise(
							plugin.dcAPI.newEntityID(), DisguiseType.Bat);
					plugin.dcAPI.changePlayerDisguise(player, disguise);
					player.setDisplayName(ChatColor.DARK_GRAY + ""
							+ ChatColor.BOLD + "[SPEC] " + player.getName());
					plugin.spec.addPlayer(player);
					player.getInventory().setItem(0, plugin.choosespec);
					Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.YELLOW + player.getName()
							+ ChatColor.DARK_GREEN + " has been killed by "
							+ ChatColor.GOLD + killer.getName());
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN
							+ "You are now spectating - right-click the compass");
					killer.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN + "You recieved "
							+ ChatColor.GOLD + "10 " + ChatColor.DARK_GREEN
							+ "coins");
					// The credit goes through the same Sql helpers used at join, 10 coins per
					// elimination, and only to player killers.
					Sql.addCoinsToPlayer(plugin.s, killer, 10, plugin);
					// Removal happens before this check, so the last member's death brings the
					// size to 0. Example: blue holds 1 player, they die, removePlayer leaves 0,
					// and TeamVictory("red") is called.
					if (plugin.blue.getPlayers().size() == 0)
						plugin.TeamVictory("red");
				} else {
					plugin.blue.removePlayer(player);
					plugin.spec.addPlayer(player);
					player.getInventory().setItem(0, plugin.choosespec);
					for (Player p : Bukkit.getOnlinePlayers())
						p.hidePlayer(player);
					Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.YELLOW + player.getName()
							+ ChatColor.DARK_GREEN + " has died");
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN
							+ "You are now spectating - right-click the compass");
					if (plugin.blue.getPlayers().size() == 0)
						plugin.TeamVictory("red");
				}
			} else if (plugin.red.hasPlayer(player)) {
				// These are the same steps as for blue with the teams swapped. Here the spec join
				// and rename come before the disguise change, which leaves the same end state.
				if (player.getKiller() instanceof Player) {
					Player killer = player.getKiller();
					plugin.red.removePlayer(player);
					plugin.spec.addPlayer(player);
					player.setDisplayName(ChatColor.DARK_GRAY + ""
							+ ChatColor.BOLD + "[SPEC] " + player.getName());
					plugin.spec.addPlayer(player);
					player.getInventory().setItem(0, plugin.choosespec);
					if (plugin.dcAPI.isDisguised(player))
						plugin.dcAPI.undisguisePlayer(player);
					Disguise disguise = new Disguise(
							plugin.dcAPI.newEntityID(), DisguiseType.Bat);
					plugin.dcAPI.changePlayerDisguise(player, disguise);
					Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.YELLOW + player.getName()
							+ ChatColor.DARK_GREEN + " has been killed by "
							+ ChatColor.GOLD + killer.getName());
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN
							+ "You are now spectating - right-click the compass");
					killer.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN + "You recieved "
							+ ChatColor.GOLD + "10 " + ChatColor.DARK_GREEN
							+ "coins");
					Sql.addCoinsToPlayer(plugin.s, killer, 10, plugin);
					if (plugin.red.getPlayers().size() == 0)
						plugin.TeamVictory("blue");
				} else {
					plugin.red.removePlayer(player);
					plugin.spec.addPlayer(player);
					player.getInventory().setItem(0, plugin.choosespec);
					for (Player p : Bukkit.getOnlinePlayers())
						p.hidePlayer(player);
					Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.YELLOW + player.getName()
							+ ChatColor.DARK_GREEN + " has died");
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] "
							+ ChatColor.DARK_GREEN
							+ "You are now spectating - right-click the compass");
					// Whatever the cause of death, an empty red team gives blue the win.
					if (plugin.red.getPlayers().size() == 0)
						plugin.TeamVictory("blue");
				}
			}
		}
	}
}
