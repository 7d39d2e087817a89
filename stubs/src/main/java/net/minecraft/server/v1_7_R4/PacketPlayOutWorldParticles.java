// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package net.minecraft.server.v1_7_R4;

/** Particles by their 1.7 name at a position, with offsets, speed and count. */
public class PacketPlayOutWorldParticles {

	private final String text;

	public PacketPlayOutWorldParticles(String name, float x, float y, float z, float offsetX, float offsetY, float offsetZ, float speed, int count) {
		text = String.format("%s x%d at %.2f %.2f %.2f", name, count, x, y, z);
	}

	@Override
	public String toString() {
		return text;
	}
}
