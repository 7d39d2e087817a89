// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit;

/** Flags: b block, s solid, g gravity, e edible, r record. */
public enum Material {
	AIR("b"), STONE("bs"), GRASS("bs"), DIRT("bs"), BEDROCK("bs"), SAND("bsg"), GLASS("bs"), LOG("bs"),
	LAPIS_BLOCK("bs"), CHEST("bs"), IRON_BLOCK("bs"), OBSIDIAN("bs"), PUMPKIN("bs"), EMERALD_BLOCK("bs"),
	REDSTONE_BLOCK("bs"), QUARTZ_BLOCK("bs"), STAINED_CLAY("bs"), PACKED_ICE("bs"), APPLE("e"), BOW(""),
	DIAMOND(""), IRON_SWORD(""), WOOD_SWORD(""), WOOD_PICKAXE(""), STONE_SWORD(""), STONE_PICKAXE(""),
	IRON_PICKAXE(""), SULPHUR(""), LEATHER_CHESTPLATE(""), CHAINMAIL_CHESTPLATE(""), IRON_CHESTPLATE(""),
	COMPASS(""), SLIME_BALL(""), MELON_SEEDS(""), ENDER_PEARL(""), BLAZE_POWDER(""), MAGMA_CREAM(""),
	EYE_OF_ENDER(""), SKULL_ITEM(""), GOLD_NUGGET(""), GOLD_RECORD("r");

	private final String flags;

	Material(String flags) {
		this.flags = flags;
	}

	public boolean isBlock() { return flags.contains("b"); }
	public boolean isSolid() { return flags.contains("s"); }
	public boolean hasGravity() { return flags.contains("g"); }
	public boolean isEdible() { return flags.contains("e"); }
	public boolean isRecord() { return flags.contains("r"); }

	public static Material getMaterial(String name) {
		for (Material material : values())
			if (material.name().equals(name))
				return material;
		return null;
	}
}
