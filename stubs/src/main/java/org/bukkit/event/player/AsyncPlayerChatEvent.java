// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** The line is shown as String.format(format, display name, message). */
public class AsyncPlayerChatEvent extends PlayerEvent {

	private String format = "<%1$s> %2$s";

	public AsyncPlayerChatEvent(Player player) {
		super(player);
	}

	public String getFormat() { return format; }
	public void setFormat(String format) { this.format = format; }
}
