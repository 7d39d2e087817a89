// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package net.minecraft.server.v1_7_R4;

public enum EnumClientCommand {
	PERFORM_RESPAWN
}
