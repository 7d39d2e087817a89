// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.Configuration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private Configuration config;
	private boolean enabled;

	public void init(Server server, PluginDescriptionFile description, File dataFolder) {
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
	}

	public Server getServer() { return server; }
	public PluginDescriptionFile getDescription() { return description; }
	public boolean isEnabled() { return enabled; }
	public void onEnable() {}
	public void onDisable() {}

	/** Enabling calls onEnable, disabling onDisable; a throw is printed. */
	public void setEnabled(boolean enabled) {
		// Setting the same state again still calls onEnable or onDisable in this stub, unlike
		// Bukkit, which does nothing when the state does not change.
		this.enabled = enabled;
		try {
			if (enabled)
				onEnable();
			else
				onDisable();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Configuration getConfig() {
		if (config == null)
			config = new Configuration(new File(dataFolder, "config.yml"));
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
