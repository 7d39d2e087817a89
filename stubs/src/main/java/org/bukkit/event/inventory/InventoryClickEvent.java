// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {

	private final Inventory inventory;
	private final Player player;
	private final ItemStack item;

	public InventoryClickEvent(Inventory inventory, Player player, ItemStack item) {
		this.inventory = inventory;
		this.player = player;
		this.item = item;
	}

	public Inventory getInventory() { return inventory; }
	public Player getWhoClicked() { return player; }
	public ItemStack getCurrentItem() { return item; }
}
