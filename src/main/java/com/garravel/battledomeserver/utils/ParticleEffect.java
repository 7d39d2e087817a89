/*
 * Maps each effect to its client particle name and builds one world-particles packet per display
 * call. That same packet goes straight to the connection of every online player in the location's
 * world.
 */
package com.garravel.battledomeserver.utils;

import net.minecraft.server.v1_7_R4.PacketPlayOutWorldParticles;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * Particles by their 1.7 names, sent to every player in the location's world.
 */
public enum ParticleEffect {
	
	HUGE_EXPLOSION("hugeexplosion"),
	ANGRY_VILLAGER("angryVillager"),
	INSTANT_SPELL("instantSpell"),
	CLOUD("cloud"),
	WITCH_MAGIC("witchMagic"),
	SNOWBALL_POOF("snowballpoof"),
	ENCHANTMENT_TABLE("enchantmenttable"),
	HAPPY_VILLAGER("happyVillager"),
	RED_DUST("reddust"),
	NOTE("note");
	
	private final String name;
	
	ParticleEffect(String name) {
		this.name = name;
	}
	
	public void display(Location loc, float offsetX, float offsetY, float offsetZ, float speed, int amount) {
		PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles(name, (float) loc.getX(), (float) loc.getY(), (float) loc.getZ(), offsetX, offsetY, offsetZ, speed, amount);
		for (Player p : Bukkit.getOnlinePlayers()) {
			// Worlds are compared by reference, so players elsewhere get nothing; the cast to
			// CraftPlayer ties this to the CraftBukkit server.
			if (p.getWorld() == loc.getWorld()) ((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
		}
	}

}
