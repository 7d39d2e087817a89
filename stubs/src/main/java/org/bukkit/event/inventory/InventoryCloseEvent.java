// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/** A player's open inventory closes. */
public class InventoryCloseEvent extends Event {

	private final Inventory inventory;
	private final Player player;

	public InventoryCloseEvent(Inventory inventory, Player player) {
		this.inventory = inventory;
		this.player = player;
	}

	public Inventory getInventory() { return inventory; }
	public Player getPlayer() { return player; }
}
