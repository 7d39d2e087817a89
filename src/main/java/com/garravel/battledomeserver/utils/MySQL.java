/*
 * Holds one JDBC connection built from the host, port and database given to the constructor.
 * openConnection replaces the stored connection, checkConnection tests it and closeConnection
 * closes it, so the check only passes after openConnection.
 */
package com.garravel.battledomeserver.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bukkit.plugin.Plugin;

/**
 * One JDBC connection to jdbc:mysql://host:port/database.
 */
public class MySQL {
	
	private final String url;
	private final String user;
	private final String password;
	private Connection connection;
	
	public MySQL(Plugin plugin, String host, String port, String database, String user, String password) {
		this.url = "jdbc:mysql://" + host + ":" + port + "/" + database;
		this.user = user;
		this.password = password;
	}
	
	public Connection openConnection() throws SQLException {
		connection = DriverManager.getConnection(url, user, password);
		return connection;
	}
	
	/**
	 * Throws, saying why, when the connection is closed or no longer valid.
	 */
	public void checkConnection() throws SQLException {
		if (connection == null || connection.isClosed()) throw new SQLException("the connection is closed");
		// isValid waits up to 5 seconds; a null connection, a closed one and a dead one each throw
		// with their own message.
		if (!connection.isValid(5)) throw new SQLException("the connection is no longer valid");
	}
	
	public void closeConnection() throws SQLException {
		if (connection != null) connection.close();
	}

}
