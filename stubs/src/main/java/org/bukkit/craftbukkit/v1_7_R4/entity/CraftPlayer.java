// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.craftbukkit.v1_7_R4.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.confuser.barapi.BarAPI;
import net.minecraft.server.v1_7_R4.EntityPlayer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;
import org.bukkit.util.Vector;

import pgDev.bukkit.DisguiseCraft.DisguiseCraft;

/** An online player, with the things a player does (the console's verbs) as methods. */
public class CraftPlayer implements Player {

	public final Server server;
	public final PlayerInventory inventory = new PlayerInventory();
	public final Map<PotionEffectType, PotionEffect> effects = new EnumMap<PotionEffectType, PotionEffect>(PotionEffectType.class);
	public final Set<Player> hidden = new HashSet<Player>();
	public Location location;
	public GameMode gameMode = GameMode.SURVIVAL;
	public double health = 20;
	public int food = 20;
	public int fireTicks;
	public String displayName;
	public boolean op;
	public boolean dead;
	public Player killer;
	public Vector velocity = new Vector(0, 0, 0);
	public Inventory open;
	private final String name;
	private final EntityPlayer handle = new EntityPlayer(this);

	public CraftPlayer(Server server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.location = location;
		displayName = name;
	}

	public EntityPlayer getHandle() { return handle; }
	public String getName() { return name; }
	public Player getPlayer() { return this; }
	public boolean isOnline() { return server.getOnlinePlayers().contains(this); }
	public void sendMessage(String message) { server.out(name + ": " + message); }
	/**
	 * Only operators hold a permission here, whatever it is, whereas Bukkit resolves permissions
	 * from the player's attachments and defaults.
	 */
	public boolean hasPermission(Permission permission) { return op; }
	public void setGameMode(GameMode mode) { gameMode = mode; }
	public boolean teleport(Entity entity) { return teleport(entity.getLocation()); }
	public PlayerInventory getInventory() { return inventory; }
	public void hidePlayer(Player player) { hidden.add(player); }
	public World getWorld() { return location.getWorld(); }
	public Location getLocation() { return location.clone(); }
	public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
	public void setVelocity(Vector velocity) { this.velocity = velocity; }
	public void setFireTicks(int ticks) { fireTicks = ticks; }
	public void setDisplayName(String name) { displayName = name; }
	public Player getKiller() { return killer; }

	/** A dead player is not teleported, as on the server. */
	public boolean teleport(Location to) {
		if (dead)
			return false;
		location = to.clone();
		return true;
	}

	/** Opening one inventory closes the one that was open. */
	public void openInventory(Inventory inventory) {
		closeInventory();
		open = inventory;
	}

	public void closeInventory() {
		if (open != null)
			call(new InventoryCloseEvent(open, this));
		open = null;
	}

	public Location getEyeLocation() {
		return new Location(getWorld(), location.getX(), location.getY() + 1.62, location.getZ(), location.getYaw(), location.getPitch());
	}

	/**
	 * Here the effect always replaces any effect of its type and the call returns true, while
	 * Bukkit's addPotionEffect without force leaves an existing effect of that type and returns
	 * false.
	 */
	public boolean addPotionEffect(PotionEffect effect) {
		effects.put(effect.getType(), effect);
		return true;
	}

	public ItemStack getItemInHand() {
		ItemStack item = inventory.getItem(inventory.held);
		return item == null ? new ItemStack(Material.AIR) : item;
	}

	/** Spawns the projectile at the eye, flying along the look. */
	public <T extends Projectile> T launchProjectile(Class<? extends T> type) {
		try {
			T projectile = type.getDeclaredConstructor().newInstance();
			projectile.location = getEyeLocation();
			projectile.velocity = projectile.location.getDirection();
			server.out(name + " launched " + type.getSimpleName() + " from " + projectile.location);
			return projectile;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Any value is accepted here, and zero or below kills the player, whereas Bukkit throws
	 * IllegalArgumentException for health below zero or above the maximum.
	 */
	public void setHealth(double health) {
		setHealth(health, null);
	}

	private void setHealth(double health, Player killer) {
		this.health = health;
		if (health <= 0 && !dead)
			die(killer);
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		server.out(name + " hears " + sound);
	}

	/**
	 * No kick event is fired in this stub, only the quit event through leave.
	 */
	public void kickPlayer(String reason) {
		leave(reason);
	}

	private <E extends Event> E call(E event) {
		server.getPluginManager().callEvent(event);
		return event;
	}

	/** Quits, or is kicked for the reason; the quit event fires while still online. */
	public void leave(String reason) {
		if (!isOnline())
			return;
		if (reason != null)
			server.out(name + " kicked: " + reason);
		closeInventory();
		PlayerQuitEvent event = call(new PlayerQuitEvent(this, name + " left the game"));
		if (event.getQuitMessage() != null)
			server.broadcastMessage(event.getQuitMessage());
		server.remove(this);
	}

	public void chat(String message) {
		AsyncPlayerChatEvent event = call(new AsyncPlayerChatEvent(this));
		if (!event.isCancelled())
			server.broadcastMessage(String.format(event.getFormat(), displayName, message));
	}

	public void use(boolean right, Block block) {
		Action action = right ? block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK : block == null ? Action.LEFT_CLICK_AIR : Action.LEFT_CLICK_BLOCK;
		call(new PlayerInteractEvent(this, action, block));
	}

	/** Clicks a slot of the open inventory, or of their own; unless cancelled the item leaves it. */
	public void click(int slot) {
		Inventory clicked = open != null ? open : inventory;
		ItemStack item = clicked.getItem(slot);
		if (!call(new InventoryClickEvent(clicked, this, item == null ? new ItemStack(Material.AIR) : item)).isCancelled())
			clicked.setItem(slot, null);
	}

	/** Walks there, unless cancelled or a handler teleported the player. */
	public void move(Location to) {
		Location from = location;
		if (!call(new PlayerMoveEvent(this, from.clone(), to)).isCancelled() && location == from)
			location = to;
	}

	public void place(Block block, Material type) {
		Material old = block.getType();
		block.setType(type);
		if (call(new BlockPlaceEvent(block, this)).isCancelled())
			block.setType(old);
	}

	public void breakBlock(Block block) {
		if (!call(new BlockBreakEvent(block, this)).isCancelled())
			block.setType(Material.AIR);
	}

	public void hit(CraftPlayer victim, double damage) {
		EntityDamageByEntityEvent event = call(new EntityDamageByEntityEvent(this, victim, damage));
		if (!event.isCancelled())
			victim.setHealth(victim.health - event.getDamage(), this);
	}

	/** The inventory goes to the drops; the death message is broadcast unless null. */
	public void die(Player killer) {
		this.killer = killer;
		dead = true;
		health = 0;
		List<ItemStack> drops = new ArrayList<ItemStack>();
		for (ItemStack item : inventory.getContents())
			if (item != null)
				drops.add(item);
		inventory.clear();
		PlayerDeathEvent event = call(new PlayerDeathEvent(this, drops, killer == null ? name + " died" : name + " was slain by " + killer.getName()));
		if (event.getDeathMessage() != null)
			server.broadcastMessage(event.getDeathMessage());
	}

	public void drop() {
		if (!call(new PlayerDropItemEvent(this)).isCancelled())
			inventory.setItem(inventory.held, null);
	}

	public void pickup(Material type) {
		if (!call(new PlayerPickupItemEvent(this)).isCancelled())
			for (int slot = 0; slot < 36; slot++)
				if (inventory.getItem(slot) == null) {
					inventory.setItem(slot, new ItemStack(type));
					return;
				}
	}

	public void hunger() {
		if (!call(new FoodLevelChangeEvent(this)).isCancelled())
			food--;
	}

	/** Potion effects run down by one tick and end at 0. */
	public void tickEffects() {
		for (PotionEffect effect : new ArrayList<PotionEffect>(effects.values()))
			if (effect.getDuration() <= 1)
				effects.remove(effect.getType());
			else
				effects.put(effect.getType(), new PotionEffect(effect.getType(), effect.getDuration() - 1, effect.getAmplifier()));
	}

	/** The player's state, for the console's show. */
	public String show() {
		List<String> hiddenFrom = new ArrayList<String>();
		for (Player player : server.getOnlinePlayers())
			if (((CraftPlayer) player).hidden.contains(this))
				hiddenFrom.add(player.getName());
		StringBuilder teams = new StringBuilder();
		for (Scoreboard board : Bukkit.getScoreboardManager().boards)
			for (Team team : board.teams)
				if (team.hasPlayer(this))
					teams.append(team.getName());
		return name + " at " + location + " look " + location.getYaw() + " " + location.getPitch() + ", " + gameMode
				+ ", health " + health + (dead ? " (dead)" : "") + ", food " + food + ", display name " + ChatColor.stripColor(displayName)
				+ ", team " + teams + ", held " + inventory.held + "\n  " + ChatColor.stripColor(inventory.toString())
				+ "\n  armour " + Arrays.toString(inventory.armour) + ", effects " + effects.values() + ", velocity " + velocity
				+ ", disguise " + (DisguiseCraft.getAPI().isDisguised(this) ? DisguiseCraft.getAPI().disguises.get(this).type : "none")
				+ "\n  boss bar \"" + ChatColor.stripColor(BarAPI.messages.get(this)) + "\" " + BarAPI.health.get(this)
				+ "\n  open " + (open == null ? "none" : ChatColor.stripColor(open.toString())) + "\n  hidden from " + hiddenFrom;
	}
}
