// Stand-in for DisguiseCraft (see README): written from the plugin's calls, not from the real plugin.
package pgDev.bukkit.DisguiseCraft.api;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import pgDev.bukkit.DisguiseCraft.disguise.Disguise;

/** Keeps each player's disguise. */
public class DisguiseCraftAPI {

	public final Map<Player, Disguise> disguises = new HashMap<Player, Disguise>();
	private int lastID;

	public int newEntityID() { return ++lastID; }
	public boolean isDisguised(Player player) { return disguises.containsKey(player); }

	public boolean changePlayerDisguise(Player player, Disguise disguise) {
		disguises.put(player, disguise);
		Bukkit.getServer().out(player.getName() + " disguised as " + disguise.type);
		return true;
	}

	public boolean undisguisePlayer(Player player) {
		Bukkit.getServer().out(player.getName() + " undisguised");
		return disguises.remove(player) != null;
	}
}
