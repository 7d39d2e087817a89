// Stand-in for BarAPI (see README): written from the plugin's calls, not from the real plugin.
package me.confuser.barapi;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

/** Keeps each player's boss bar text and fill. */
public class BarAPI {

	public static final Map<Player, String> messages = new HashMap<Player, String>();
	public static final Map<Player, Float> health = new HashMap<Player, Float>();

	public static void setMessage(Player player, String message) { messages.put(player, message); }
	public static void setHealth(Player player, float percent) { health.put(player, percent); }
}
