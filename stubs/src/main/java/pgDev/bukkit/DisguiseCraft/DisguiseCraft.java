// Stand-in for DisguiseCraft (see README): written from the plugin's calls, not from the real plugin.
package pgDev.bukkit.DisguiseCraft;

import pgDev.bukkit.DisguiseCraft.api.DisguiseCraftAPI;

public class DisguiseCraft {

	private static final DisguiseCraftAPI api = new DisguiseCraftAPI();

	public static DisguiseCraftAPI getAPI() {
		return api;
	}
}
