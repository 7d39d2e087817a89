package com.garravel.battledomeserver.main;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;

import org.bukkit.Server;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import com.garravel.battledomeserver.utils.Sql;

/**
 * Starts the stand-in server on a temporary folder; it loads the plugin from target/classes
 * through plugin.yml, with config.yml pointing at the test database (.ci/run makes it).
 */
abstract class PluginTest {

	static final String SQL = "Sql:\n  Host: 127.0.0.1\n  Port: '3306'\n  Database: battledome\n  User: battledome\n  Pass: battledome\n  ValuesSet: true\n";
	static final String POINTS = "Locations:\n  Wall1: battledome,20.5,64.0,0.5,0.0,0.0\n  Wall2: battledome,20.5,64.0,10.5,0.0,0.0\n"
			+ "  Lobby: battledome,0.5,64.0,-10.5,0.0,0.0\n  BlueSpawn: battledome,10.5,64.0,2.5,0.0,0.0\n"
			+ "  RedSpawn: battledome,30.5,64.0,2.5,0.0,0.0\n  BlueObsidian: battledome,10.5,64.0,8.5,0.0,0.0\n"
			+ "  RedObsidian: battledome,30.5,64.0,8.5,0.0,0.0\n  Spawn: true\n";

	@TempDir
	File dir;
	Server server;
	Main main;
	final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	final PrintStream out = System.out, err = System.err;

	File config() {
		return new File(dir, "plugins/BattleDomeServer/config.yml");
	}

	void start(String yml) throws Exception {
		config().getParentFile().mkdirs();
		Files.write(config().toPath(), yml.getBytes(StandardCharsets.UTF_8));
		server = new Server(dir, new File("target/classes"));
		server.start();
		main = Main.plugin;
		if (main != null && main.s != null)
			main.s.executeUpdate("DELETE FROM Coins");
	}

	void start() throws Exception {
		start(SQL + POINTS);
	}

	/** What the plugin and the server print, stack traces included, is kept in printed. */
	@BeforeEach
	void capture() {
		System.setOut(new PrintStream(printed, true));
		System.setErr(System.out);
	}

	@AfterEach
	void stop() {
		if (server != null)
			server.stop();
		System.setOut(out);
		System.setErr(err);
	}

	CraftPlayer join(String name) {
		return server.join(name);
	}

	/** Six players join, so the countdown runs, and it ends: the build phase starts. */
	CraftPlayer[] startBuildPhase() {
		CraftPlayer[] players = new CraftPlayer[6];
		for (int i = 0; i < 6; i++)
			players[i] = join("P" + i);
		server.tick(1201);
		return players;
	}

	/** The fifteen minutes of the build phase pass. */
	CraftPlayer[] startBattlePhase() {
		CraftPlayer[] players = startBuildPhase();
		server.tick(18001);
		return players;
	}

	CraftPlayer on(Team team) {
		return (CraftPlayer) team.getPlayers().iterator().next();
	}

	void coins(CraftPlayer player, int coins) throws SQLException {
		Sql.setCoins(main.s, player, coins, main);
	}

	boolean said(String line) {
		return server.output.contains(line);
	}
}
