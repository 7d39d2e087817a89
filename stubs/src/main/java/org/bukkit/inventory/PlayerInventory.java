// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.inventory;

import java.util.Arrays;

/** 36 slots, the held slot and the armour (boots, leggings, chestplate, helmet). */
public class PlayerInventory extends Inventory {

	public final ItemStack[] armour = new ItemStack[4];
	public int held;

	public PlayerInventory() {
		super(36, "Inventory");
	}

	public void setChestplate(ItemStack item) {
		armour[2] = item;
	}

	public void setArmorContents(ItemStack[] items) {
		Arrays.fill(armour, null);
		if (items != null)
			System.arraycopy(items, 0, armour, 0, armour.length);
	}
}
