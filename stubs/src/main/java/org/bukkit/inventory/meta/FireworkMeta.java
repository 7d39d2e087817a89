// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.FireworkEffect;

public class FireworkMeta extends ItemMeta {

	public final List<FireworkEffect> effects = new ArrayList<FireworkEffect>();
	public int power;

	public void addEffect(FireworkEffect effect) { effects.add(effect); }
	public void addEffects(FireworkEffect... effects) { this.effects.addAll(Arrays.asList(effects)); }
	public void setPower(int power) { this.power = power; }
}
