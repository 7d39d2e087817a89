/*
 * Static helpers that read and rewrite a player's row in the Coins table, keyed by player name.
 * The passed Statement only supplies its connection. Each call prepares a query on it with the
 * name bound as the single parameter and closes it afterwards. A balance is changed by deleting
 * the player's row and inserting a new one.
 */
package com.garravel.battledomeserver.utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class Sql {
	
	// Prepares a query on the statement's connection with the player name bound to the first parameter
	private static PreparedStatement prepare(Statement s, String sql, String name) throws SQLException {
		PreparedStatement ps = s.getConnection().prepareStatement(sql);
		ps.setString(1, name);
		return ps;
	}
	
	// Runs an update through prepare and closes its statement
	private static void update(Statement s, String sql, String name) throws SQLException {
		try (PreparedStatement ps = prepare(s, sql, name)) { ps.executeUpdate(); }
	}
	
	public static int getCoins(Statement s,Plugin plugin,Player player) throws SQLException { 
		try (PreparedStatement ps = prepare(s, "SELECT * FROM Coins WHERE Player = ?;", player.getName())) {
			ResultSet res = ps.executeQuery();
			// The cursor starts before the first row, so next() must run before getInt reads the
			// balance.
			res.next();
			return res.getInt("Coins");
		}
	}
	
	public static void setCoins(Statement s, Player player,Integer coins,Plugin plugin) throws SQLException {
		if (!hasPlayer(player,s)) {
			update(s, "INSERT INTO Coins (Player, Coins) VALUES (?, "+coins+");", player.getName());
		} else {
			// Deleting first leaves a single row for the name once the insert runs.
			update(s, "DELETE FROM Coins WHERE Player = ?", player.getName());
			update(s, "INSERT INTO Coins (Player, Coins) VALUES (?, "+coins+");", player.getName());
		}
	}
	
	public static boolean hasPlayer(Player p,Statement s) throws SQLException {
		try (PreparedStatement ps = prepare(s, "SELECT * from Coins WHERE Player = ?", p.getName())) {
			return ps.executeQuery().next();
		}
	}
	
	public static void addCoinsToPlayer(Statement s, Player player,Integer coins,Plugin plugin) throws SQLException {
		int current;
		try (PreparedStatement ps = prepare(s, "SELECT * FROM Coins WHERE Player = ?;", player.getName())) {
			ResultSet res = ps.executeQuery();
			res.next();
			// The balance is read before the statement closes, since closing the statement also
			// closes its result set.
			current = res.getInt("Coins");
		}
		update(s, "DELETE FROM Coins WHERE Player = ?", player.getName());
		// The new row holds the sum; a current balance of 40 plus 15 coins is stored as 55.
		update(s, "INSERT INTO Coins (Player, Coins) VALUES (?, "+(current+coins)+");", player.getName());
	}

}
