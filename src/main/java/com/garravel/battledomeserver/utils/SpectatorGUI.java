/*
 * Shows a 54-slot menu of player heads for the red and blue teams and teleports the clicker to the
 * online player whose head is clicked. The constructor registers the listener and stores the team
 * sets; open() must then be called to build and show the menu, and it returns the instance. Both
 * handlers compare against the menu field, and closing that menu unregisters the instance.
 */
package com.garravel.battledomeserver.utils;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.Plugin;

/**
 * Registers itself as a listener on construction, so every instance receives every inventory
 * click until its menu is closed.
 */
public class SpectatorGUI implements Listener {
	
	private Inventory menu;
	private Player player;
	private Set<OfflinePlayer> blue;
	private Set<OfflinePlayer> red;
	
	public SpectatorGUI(Plugin plugin,Player player,Set<OfflinePlayer> red,Set<OfflinePlayer> blue) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.player = player;
		this.blue = blue;
		this.red = red;
	}
	
	public SpectatorGUI open() {
		int current_slot=0;
		menu = Bukkit.createInventory(null, 54,ChatColor.GRAY+"Choose player:");
		// Red heads take consecutive slots from 0; with three red players they fill slots 0 to 2.
		for (OfflinePlayer p:red) {
			ItemStack skull = new ItemStack(Material.SKULL_ITEM,1,(short) 3);
			SkullMeta meta = (SkullMeta) skull.getItemMeta();
			meta.setOwner(p.getName());
			meta.setDisplayName(ChatColor.RED+p.getName());
			skull.setItemMeta(meta);
			menu.setItem(current_slot, skull);
			current_slot++;
		}
		// Leave a blank row between the red and blue team
		current_slot+=9;
		// Blue starts nine slots after the last red head, so with three red players the first blue
		// head goes in slot 12.
		for (OfflinePlayer p:blue) {
			ItemStack skull = new ItemStack(Material.SKULL_ITEM,1,(short) 3);
			SkullMeta meta = (SkullMeta) skull.getItemMeta();
			meta.setOwner(p.getName());
			meta.setDisplayName(ChatColor.BLUE+p.getName());
			skull.setItemMeta(meta);
			menu.setItem(current_slot, skull);
			current_slot++;
		}
		player.openInventory(menu);
		return this;
	}
	
	@EventHandler
	public void onClick(InventoryClickEvent e) {
		// Only clicks on a skull in this instance's menu are handled. Other inventories, empty
		// slots and the player's own items pass through untouched.
		if (e.getInventory().equals(menu) && e.getCurrentItem() != null && e.getCurrentItem().getItemMeta() instanceof SkullMeta) {
			Player p = (Player) e.getWhoClicked();
			// The target is found by the owner name stored on the head, so a player who is not
			// online resolves to null.
			Player to = Bukkit.getPlayer(((SkullMeta) e.getCurrentItem().getItemMeta()).getOwner());
			// Cancelling keeps the head from being taken out of the menu.
			e.setCancelled(true);
			p.closeInventory();
			if (to != null && to.isOnline()) {
				p.teleport(to);
				p.sendMessage(ChatColor.GREEN+"[Battle Dome] "+ChatColor.DARK_RED+"Teleported to "+ChatColor.YELLOW+ to.getName());
			} else {
				p.sendMessage(ChatColor.GREEN+"[Battle Dome] "+ChatColor.DARK_RED+"Player not online");
			}
		}
	}
	
	@EventHandler
	public void onClose(InventoryCloseEvent e) {
		if (e.getInventory().equals(menu)) HandlerList.unregisterAll(this);
	}
	
}
