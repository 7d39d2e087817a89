// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface Player extends OfflinePlayer, CommandSender, Entity {

	/**
	 * Only the Permission form is declared here, while Bukkit's players also answer hasPermission
	 * with a permission name.
	 */
	boolean hasPermission(Permission permission);

	void setGameMode(GameMode mode);

	void kickPlayer(String reason);

	boolean teleport(Location location);

	boolean teleport(Entity entity);

	PlayerInventory getInventory();

	void hidePlayer(Player player);

	World getWorld();

	Location getEyeLocation();

	boolean addPotionEffect(PotionEffect effect);

	void removePotionEffect(PotionEffectType type);

	ItemStack getItemInHand();

	void openInventory(Inventory inventory);

	void closeInventory();

	<T extends Projectile> T launchProjectile(Class<? extends T> type);

	void setHealth(double health);

	void setFireTicks(int ticks);

	void playSound(Location location, Sound sound, float volume, float pitch);

	void setDisplayName(String name);

	Player getKiller();
}
