// Stand-in for DisguiseCraft (see README): written from the plugin's calls, not from the real plugin.
package pgDev.bukkit.DisguiseCraft.disguise;

public enum DisguiseType {
	Zombie, Skeleton, Creeper, Snowman, Enderman, Slime, Blaze, Wither, PigZombie, Bat
}
