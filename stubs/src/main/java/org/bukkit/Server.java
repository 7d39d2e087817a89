// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * The in-memory server: plugins from plugins/ (and, for tests, a classes folder), worlds, online
 * players, scheduler and console output. Every line it prints is also kept in {@link #output}.
 */
public class Server {

	public final List<String> output = new ArrayList<String>();
	final File folder;
	final File classes;
	final Map<String, World> worlds = new LinkedHashMap<String, World>();
	final List<Player> players = new ArrayList<Player>();
	final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	final PluginManager pluginManager = new PluginManager();
	final BukkitScheduler scheduler = new BukkitScheduler();
	final ScoreboardManager scoreboards = new ScoreboardManager();
	final CommandSender console = this::out;

	public Server(File folder, File classes) {
		this.folder = folder;
		this.classes = classes;
		Bukkit.server = this;
		worlds.put("world", new World("world"));
	}

	/** Loads every plugin and enables it. */
	public void start() throws Exception {
		// Plugins load in folder listing order, with the classes folder last; Bukkit also orders
		// them by depend and softdepend, which this stub does not.
		List<URL> sources = new ArrayList<URL>();
		File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars)
			sources.add(jar.toURI().toURL());
		if (classes != null)
			sources.add(classes.toURI().toURL());
		for (URL source : sources) {
			URLClassLoader loader = new URLClassLoader(new URL[] { source }, getClass().getClassLoader());
			URL yml = loader.findResource("plugin.yml");
			if (yml == null)
				continue;
			PluginDescriptionFile description = new PluginDescriptionFile(yml.openStream());
			JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.main).getDeclaredConstructor().newInstance();
			plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
			plugins.add(plugin);
		}
		for (JavaPlugin plugin : plugins)
			plugin.setEnabled(true);
	}

	private void disablePlugins() {
		for (JavaPlugin plugin : plugins)
			pluginManager.disablePlugin(plugin);
	}

	/**
	 * Only disables the plugins, unlike a real shutdown, which also saves worlds and players;
	 * players stay listed here.
	 */
	public void stop() {
		disablePlugins();
		out("Server stopped");
	}

	/** Disables every plugin, then loads and enables them afresh. */
	public void reload() {
		disablePlugins();
		plugins.clear();
		try {
			start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Lets ticks pass: potion effects run down and due tasks run. */
	public void tick(int ticks) {
		for (; ticks > 0; ticks--) {
			for (Player player : getOnlinePlayers())
				((CraftPlayer) player).tickEffects();
			scheduler.tick();
		}
	}

	public void out(String line) {
		line = ChatColor.stripColor(line);
		output.add(line);
		System.out.println(line);
	}

	public CraftPlayer join(String name) {
		CraftPlayer player = new CraftPlayer(this, name, worlds.get("world").getSpawnLocation());
		players.add(player);
		PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
		pluginManager.callEvent(event);
		if (event.getJoinMessage() != null)
			broadcastMessage(event.getJoinMessage());
		return player;
	}

	public void remove(Player player) { players.remove(player); }
	/**
	 * Only printed with a "broadcast: " prefix; Bukkit sends it to each permitted player and
	 * returns how many got it.
	 */
	public void broadcastMessage(String message) { out("broadcast: " + message); }
	public Collection<Player> getOnlinePlayers() { return new ArrayList<Player>(players); }
	public World getWorld(String name) { return worlds.get(name); }
	public World createWorld(WorldCreator creator) { return worlds.computeIfAbsent(creator.name, World::new); }
	public PluginManager getPluginManager() { return pluginManager; }
	public BukkitScheduler getScheduler() { return scheduler; }
	public CommandSender getConsoleSender() { return console; }

	public Player getPlayerExact(String name) {
		for (Player player : players)
			if (player.getName().equalsIgnoreCase(name))
				return player;
		return null;
	}

	/** Refuses the first world and a world that still has players in it. */
	public boolean unloadWorld(String name, boolean save) {
		World world = worlds.get(name);
		if (world == null || world == worlds.get("world"))
			return false;
		for (Player player : players)
			if (player.getWorld() == world)
				return false;
		// No WorldUnloadEvent is called before removal, so listeners cannot cancel it as in
		// CraftBukkit.
		worlds.remove(name);
		return true;
	}

	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		if (words[0].equalsIgnoreCase("save-off")) {
			for (World world : worlds.values())
				world.setAutoSave(false);
			sender.sendMessage("Turned off world saving");
			return true;
		}
		for (JavaPlugin plugin : plugins) {
			Command command = plugin.getDescription().commands.get(words[0].toLowerCase());
			// No permission is checked here, unlike Bukkit's plugin commands.
			if (command != null && plugin.isEnabled()) {
				if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)) && !command.usage.isEmpty())
					sender.sendMessage(command.usage.replace("<command>", words[0]));
				return true;
			}
		}
		sender.sendMessage("Unknown command");
		return false;
	}
}
