// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.OfflinePlayer;

/** A player is on at most one team of a scoreboard. */
public class Team {

	private final Scoreboard board;
	private final String name;
	private final Set<OfflinePlayer> players = new LinkedHashSet<OfflinePlayer>();
	private String prefix = "";
	private boolean friendlyFire = true;
	private boolean seeInvisibles;

	Team(Scoreboard board, String name) {
		this.board = board;
		this.name = name;
	}

	public String getName() { return name; }
	public void setPrefix(String prefix) { this.prefix = prefix; }
	public void setAllowFriendlyFire(boolean allow) { friendlyFire = allow; }
	public void setCanSeeFriendlyInvisibles(boolean see) { seeInvisibles = see; }

	public boolean hasPlayer(OfflinePlayer player) {
		if (player == null)
			throw new IllegalArgumentException("the player cannot be null");
		return players.contains(player);
	}

	public boolean removePlayer(OfflinePlayer player) { return players.remove(player); }
	public Set<OfflinePlayer> getPlayers() { return new LinkedHashSet<OfflinePlayer>(players); }
	public int getSize() { return players.size(); }

	public void addPlayer(OfflinePlayer player) {
		for (Team team : board.teams)
			team.players.remove(player);
		players.add(player);
	}
}
