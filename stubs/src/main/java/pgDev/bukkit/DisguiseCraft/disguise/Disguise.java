// Stand-in for DisguiseCraft (see README): written from the plugin's calls, not from the real plugin.
package pgDev.bukkit.DisguiseCraft.disguise;

public class Disguise {

	public final int entityID;
	public final DisguiseType type;

	public Disguise(int entityID, DisguiseType type) {
		this.entityID = entityID;
		this.type = type;
	}
}
