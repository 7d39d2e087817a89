// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/** Fired with the block already placed; a cancel puts the old type back. */
public class BlockPlaceEvent extends BlockBreakEvent {

	public BlockPlaceEvent(Block block, Player player) {
		super(block, player);
	}
}
