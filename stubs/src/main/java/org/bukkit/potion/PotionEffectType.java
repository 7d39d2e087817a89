// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.potion;

public enum PotionEffectType {
	SLOW, DAMAGE_RESISTANCE, NIGHT_VISION, BLINDNESS, POISON, WITHER
}
