// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends Event {

	private final Player player;
	private final List<ItemStack> drops;
	private String message;

	public PlayerDeathEvent(Player player, List<ItemStack> drops, String message) {
		this.player = player;
		this.drops = drops;
		this.message = message;
	}

	public Player getEntity() { return player; }
	public List<ItemStack> getDrops() { return drops; }
	public String getDeathMessage() { return message; }
	public void setDeathMessage(String message) { this.message = message; }
}
