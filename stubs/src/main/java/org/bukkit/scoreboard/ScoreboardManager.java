// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.List;

public class ScoreboardManager {

	public final List<Scoreboard> boards = new ArrayList<Scoreboard>();

	public Scoreboard getNewScoreboard() {
		Scoreboard board = new Scoreboard();
		boards.add(board);
		return board;
	}
}
