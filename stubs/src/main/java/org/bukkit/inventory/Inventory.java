// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.inventory;

/** Items by slot under a title; two inventories are equal only when they are the same one. */
public class Inventory {

	private final ItemStack[] items;
	private final String title;

	public Inventory(int size, String title) {
		items = new ItemStack[size];
		this.title = title;
	}

	public String getName() { return title; }
	public ItemStack getItem(int slot) { return items[slot]; }
	public void setItem(int slot, ItemStack item) { items[slot] = item; }
	public ItemStack[] getContents() { return items.clone(); }
	public void setContents(ItemStack[] contents) { System.arraycopy(contents, 0, items, 0, items.length); }
	public void clear() { setContents(new ItemStack[items.length]); }

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(title + ":");
		for (int slot = 0; slot < items.length; slot++)
			if (items[slot] != null)
				text.append(" [").append(slot).append("] ").append(items[slot]);
		return text.toString();
	}
}
