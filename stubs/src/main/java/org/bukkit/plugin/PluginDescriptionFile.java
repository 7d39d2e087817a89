// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.yaml.snakeyaml.Yaml;

/** plugin.yml: name, version, main and the commands with their usage. */
public class PluginDescriptionFile {

	public final String main;
	public final Map<String, Command> commands = new HashMap<String, Command>();
	private final String name;
	private final String version;

	public PluginDescriptionFile(InputStream in) {
		Map<String, Object> yml = new Yaml().load(in);
		name = (String) yml.get("name");
		version = String.valueOf(yml.get("version"));
		main = (String) yml.get("main");
		Map<?, ?> declared = (Map<?, ?>) yml.get("commands");
		if (declared != null)
			for (Map.Entry<?, ?> command : declared.entrySet()) {
				Object usage = command.getValue() == null ? null : ((Map<?, ?>) command.getValue()).get("usage");
				commands.put(command.getKey().toString(), new Command(command.getKey().toString(), usage == null ? "" : usage.toString()));
			}
	}

	public String getName() { return name; }
	public String getVersion() { return version; }
}
