// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.List;

public class Scoreboard {

	public final List<Team> teams = new ArrayList<Team>();

	public Team registerNewTeam(String name) {
		Team team = new Team(this, name);
		teams.add(team);
		return team;
	}
}
