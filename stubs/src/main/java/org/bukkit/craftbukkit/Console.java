// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;

/**
 * The stand-in server's console: starts the server in the working folder (plugins/ holds the
 * plugin jar), then reads one line at a time until "stop" or the end of input.
 */
public class Console {

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), null);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		try {
			while ((line = in.readLine()) != null && !line.trim().equals("stop"))
				if (!line.trim().isEmpty())
					try {
						run(server, line.trim().split(" +"), line.trim());
					} catch (RuntimeException e) {
						System.out.println("Could not run \"" + line.trim() + "\": " + e);
					}
		} catch (IOException closed) {
			// askSQL closes standard input when it is done
		}
		server.stop();
		System.exit(0);
	}

	private static Block block(World world, String[] w, int at) {
		return world.getBlockAt(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
	}

	private static String rest(String line, int words) {
		return line.split(" +", words + 1)[words];
	}

	private static void run(Server server, String[] w, String line) {
		CraftPlayer p = w.length > 1 ? (CraftPlayer) server.getPlayerExact(w[1]) : null;
		switch (w[0]) {
		case "join": server.join(w[1]); break;
		case "quit": p.leave(null); break;
		case "op": p.op = true; break;
		case "chat": p.chat(rest(line, 2)); break;
		case "cmd": server.dispatchCommand(p, rest(line, 2)); break;
		case "hold": p.inventory.held = Integer.parseInt(w[2]); break;
		case "give": p.inventory.setItem(p.inventory.held, new ItemStack(Material.valueOf(w[2]))); break;
		case "use": p.use(w[2].equals("right"), w.length > 5 ? block(p.getWorld(), w, 3) : null); break;
		case "click": p.click(Integer.parseInt(w[2])); break;
		case "move":
			Location at = p.getLocation();
			p.move(new Location(p.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
					w.length > 6 ? Float.parseFloat(w[5]) : at.getYaw(), w.length > 6 ? Float.parseFloat(w[6]) : at.getPitch()));
			break;
		case "place": p.place(block(p.getWorld(), w, 2), Material.valueOf(w[5])); break;
		case "break": p.breakBlock(block(p.getWorld(), w, 2)); break;
		case "hit": p.hit((CraftPlayer) server.getPlayerExact(w[2]), w.length > 3 ? Double.parseDouble(w[3]) : 1); break;
		case "die": p.die(null); break;
		case "drop": p.drop(); break;
		case "pickup": p.pickup(Material.valueOf(w[2])); break;
		case "hunger": p.hunger(); break;
		case "tick": server.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1); break;
		case "show": System.out.println(p.show()); break;
		case "block": System.out.println(block(server.getWorld(w.length > 4 ? w[4] : "battledome"), w, 1)); break;
		case "reload": server.reload(); break;
		default: server.dispatchCommand(server.getConsoleSender(), line);
		}
	}
}
