// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package net.minecraft.server.v1_7_R4;

import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;

/** What the player's client sends in, and what is sent out to it. */
public class PlayerConnection {

	private final CraftPlayer player;

	PlayerConnection(CraftPlayer player) {
		this.player = player;
	}

	/** A respawn request brings a dead player back alive at full health where they stand. */
	public void a(PacketPlayInClientCommand packet) {
		if (packet.command == EnumClientCommand.PERFORM_RESPAWN && player.dead) {
			player.dead = false;
			player.health = 20;
			player.food = 20;
			player.server.out(player.getName() + " respawned");
		}
	}

	public void sendPacket(PacketPlayOutWorldParticles packet) {
		player.server.out(player.getName() + " sees particles " + packet);
	}
}
