/*
 * Builds and opens a one-row setup menu showing which arena locations exist in the given
 * configuration. The constructor checks eight Locations keys and turns each into an emerald block
 * when present or a redstone block when absent. It then adds a lapis refresh block, places all
 * items in slots 0 to 8 and opens the inventory for the player, so creating an instance is what
 * shows the menu. setMeta colours each name by its block type.
 */
package com.garravel.battledomeserver.utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.Configuration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Points {
	
	/**
	 * The created menu and its items stay reachable through these fields after the constructor
	 * returns.
	 */
	public Inventory menu;
	public ItemStack corner1;
	public ItemStack corner2;
	public ItemStack lobby;
	public ItemStack bspawn;
	public ItemStack rspawn;
	public ItemStack bobsidian;
	public ItemStack robsidian;
	public ItemStack spawn;
	public ItemStack refresh;

	public Points(Player player,Configuration c) {
		menu = Bukkit.createInventory(null, 9,ChatColor.DARK_GRAY+"Choose point:");
		// Only the key's presence decides the state; the stored value is not read here.
		if (c.contains("Locations.Wall1")) {
			corner1 = setMeta(new ItemStack(Material.EMERALD_BLOCK), "1 Corner (Set)");
		} else {
			corner1 = setMeta(new ItemStack(Material.REDSTONE_BLOCK), "1 Corner (Not set)");
		}
		
		if (c.contains("Locations.Wall2")) {
			corner2 = setMeta(new ItemStack(Material.EMERALD_BLOCK), "2 Corner (Set)");
		} else {
			corner2 = setMeta(new ItemStack(Material.REDSTONE_BLOCK), "2 Corner (Not set)");
		}
		
		if (c.contains("Locations.Lobby")) {
			lobby = setMeta(new ItemStack(Material.EMERALD_BLOCK), "Lobby (Set)");
		} else {
			lobby = setMeta(new ItemStack(Material.REDSTONE_BLOCK), "Lobby (Not set)");
		}
		
		if (c.contains("Locations.BlueSpawn")) {
			bspawn = setMeta(new ItemStack(Material.EMERALD_BLOCK), "Blue spawn (Set)");
		} else {
			bspawn = setMeta(new ItemStack(Material.REDSTONE_BLOCK), "Blue spawn (Not set)");
		}
		
		if (c.contains("Locations.RedSpawn")) {
			rspawn = setMeta(new ItemStack(Material.EMERALD_BLOCK), "Red spawn (Set)");
		} else {
			rspawn = setMeta(new ItemStack(Material.REDSTONE_BLOCK), "Red spawn (Not set)");
		}
		
		if (c.contains("Locations.BlueObsidian")) {
			bobsidian = setMeta(new ItemStack(Material.EMERALD_BLOCK), "Blue obsidian (Set)");
		} else {
			bobsidian = setMeta(new ItemStack(Material.REDSTONE_BLOCK), "Blue obsidian (Not set)");
		}
		
		if (c.contains("Locations.RedObsidian")) {
			robsidian = setMeta(new ItemStack(Material.EMERALD_BLOCK), "Red obsidian (Set)");
		} else {
			robsidian = setMeta(new ItemStack(Material.REDSTONE_BLOCK), "Red obsidian (Not set)");
		}
		
		if (c.contains("Locations.Spawn")) {
			spawn = setMeta(new ItemStack(Material.EMERALD_BLOCK), "Spawn (Set)");
		} else {
			spawn = setMeta(new ItemStack(Material.REDSTONE_BLOCK), "Spawn (Not set)");
		}
		// Lapis gets no colour from setMeta, so the blue prefix given here is kept.
		refresh = setMeta(new ItemStack(Material.LAPIS_BLOCK), ChatColor.BLUE+"Refresh config");
		
		// Slots follow the check order above and fill all nine slots of the row, with the refresh
		// block last.
		menu.setItem(0, corner1);
		menu.setItem(1, corner2);
		menu.setItem(2, lobby);
		menu.setItem(3, bspawn);
		menu.setItem(4, rspawn);
		menu.setItem(5, bobsidian);
		menu.setItem(6, robsidian);
		menu.setItem(7, spawn);
		menu.setItem(8, refresh);
		
		player.openInventory(menu);
	}
	
	private ItemStack setMeta(ItemStack item, String name) {
		ChatColor c = null;
		if (item.getType() == Material.EMERALD_BLOCK) {
			c = ChatColor.GREEN;
		} else if (item.getType() == Material.REDSTONE_BLOCK) {
			c = ChatColor.RED;
		}
		ItemMeta meta = item.getItemMeta();
		// A null colour means a block other than emerald or redstone. For example, an emerald
		// block named Lobby (Set) shows as a green Lobby (Set), while the refresh block keeps its
		// name unchanged.
		if (c!=null) {
			meta.setDisplayName(c+name);
		} else {
			meta.setDisplayName(name);
		}
		item.setItemMeta(meta);
		return item;
	}

}
