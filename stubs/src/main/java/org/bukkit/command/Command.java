// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.command;

/** A command from plugin.yml with its usage line. */
public class Command {

	public final String name;
	public final String usage;

	public Command(String name, String usage) {
		this.name = name;
		this.usage = usage;
	}
}
