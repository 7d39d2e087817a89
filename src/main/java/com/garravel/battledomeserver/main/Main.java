/*
 * Runs a two-team arena match on a Bukkit server, with a MySQL-backed coin balance per player.
 * onEnable loads the "battledome" world and opens one shared SQL Statement, asking for credentials
 * on the console the first time. It then builds the kit menu and item stacks, registers the red,
 * blue and spec teams, and places the wall and marker blocks. The int field phase is 1 in the
 * lobby, 2 in the build phase and 3 in the battle phase. StartCountdown leads into
 * StartBuildPhase, which after fifteen minute-long steps calls StartBattlePhase, and TeamVictory
 * pays coins and reloads the server. Commands read or change coins through Sql, and coin
 * thresholds unlock the /promo and /style perks.
 */
package com.garravel.battledomeserver.main;

import com.garravel.battledomeserver.utils.MySQL;
import com.garravel.battledomeserver.utils.ParticleEffect;
import com.garravel.battledomeserver.utils.Points;
import com.garravel.battledomeserver.utils.Shapes;
import com.garravel.battledomeserver.utils.Sql;
import com.garravel.battledomeserver.utils.Utils;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.logging.Logger;

import me.confuser.barapi.BarAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

import pgDev.bukkit.DisguiseCraft.DisguiseCraft;
import pgDev.bukkit.DisguiseCraft.api.DisguiseCraftAPI;
import pgDev.bukkit.DisguiseCraft.disguise.Disguise;
import pgDev.bukkit.DisguiseCraft.disguise.DisguiseType;

public class Main extends JavaPlugin implements Listener {
    /**
     * Named logger shared with the server; used only for the enable and disable messages, while
     * other output goes to System.out.
     */
    protected final Logger logger = Logger.getLogger("Minecraft");
    protected ArrayList<Player> reloading = new ArrayList<Player>();
    /**
     * Maps each player to a kit name string. giveKits reads it, and a player with no entry or an
     * unrecognised name falls into the default zombie kit branch.
     */
    protected HashMap<Player, String> playerkits = new HashMap<Player, String>();
    /**
     * Stays -1 until onEnable has finished every setup step, then moves 1 (lobby), 2 (build), 3
     * (battle). /promo refuses 1 and 3, /style refuses 2 and 3, and banner step 0 prints a label
     * chosen by it.
     */
    protected int phase = -1;
    /**
     * The three teams below are registered on a single scoreboard in TeamSetup and stay null until
     * it runs.
     */
    protected Team spec;
    protected Team red;
    protected Team blue;
    /**
     * Taken from DisguiseCraft in onEnable; giveKits uses it to create entity ids and apply a mob
     * disguise to each player.
     */
    protected DisguiseCraftAPI dcAPI;
    protected ItemStack choosered;
    protected ItemStack chooseblue;
    protected ItemStack choosekit;
    protected ItemStack choosespec;
    /**
     * 45-slot (five rows of nine) kit menu filled by KitSetup.
     */
    protected Inventory kits;
    protected ItemStack zombie;
    protected ItemStack skeleton;
    protected ItemStack creeper;
    protected ItemStack snowman;
    protected ItemStack enderman;
    protected ItemStack slime;
    protected ItemStack blaze;
    protected ItemStack wither;
    protected ItemStack pigman;
    protected boolean countdown = false;
    protected ItemStack starter;
    protected ItemStack intermediate;
    protected ItemStack advanced;
    protected ItemStack knife;
    protected ItemStack bow;
    protected ItemStack blow;
    protected ItemStack crystal;
    protected ItemStack teleport;
    protected ItemStack jump;
    protected ItemStack bomb;
    protected ItemStack blind;
    protected ItemStack speed;
    protected ItemStack victory;
    /**
     * The one Statement created on the MySQL connection in onEnable; every coin lookup and update
     * in this class passes it to Sql. It stays null when the connection fails, and the plugin is
     * then disabled.
     */
    protected Statement s;
    protected MySQL MySql;
    /**
     * Position in the six-message banner cycle, 0 to 5. Only the StartBanner task reads or changes
     * it.
     */
    protected int bannerStep = 0;
    /**
     * Static handle to the running instance, set at the start of onEnable and set to null in
     * onDisable. The Sql calls and cancelTasks pass it.
     */
    protected static Main plugin;
    /**
     * Replaced by a new Points object on every /setpoints call from a permitted player.
     */
    protected Points points;
 
    public void onEnable() {
      plugin = this;
      dcAPI = DisguiseCraft.getAPI();
      getConfig().options().copyDefaults();
      PluginDescriptionFile pdfFile = plugin.getDescription();
      this.logger.info(pdfFile.getName() + " v" + pdfFile.getVersion() + " is starting...");
      // Hands this instance to the event listener class so its handlers can reach the teams, phase
      // and items kept here.
      getServer().getPluginManager().registerEvents(new Listeners(this), this);
      System.out.println("Creating/Loading Battle Dome world...");
      // createWorld loads the world folder or generates it. Turning autosave off, then saving
      // once, then sending save-off keeps match edits off disk, and onDisable unloads this world
      // without saving, so each restart brings back the saved map.
      Bukkit.createWorld(new WorldCreator("battledome")).setAutoSave(false);
      Bukkit.getWorld("battledome").save();
      this.getServer().dispatchCommand(this.getServer().getConsoleSender(), "save-off");
      // The default world is unloaded without saving, leaving battledome as the world players use.
      Bukkit.unloadWorld("world", false);
      // On the first start, or after a failed connection cleared the Sql section, the console is
      // asked for credentials before connecting.
      if(!getConfig().getBoolean("Sql.ValuesSet")) askSQL();
      // An empty list is written back so the key exists in the file once saveConfig runs. /style
      // and /materiallist both read this list.
      if(getConfig().getStringList("Allowed.Materials").isEmpty()) {
    	  getConfig().set("Allowed.Materials", new ArrayList<String>());
      }
      try {
    	  // A missing Sql key makes getString return null, and toString then throws a
    	  // NullPointerException, which is handled by the catch below just like a failed
    	  // connection.
    	  MySql = new MySQL(plugin, getConfig().getString("Sql.Host").toString(), getConfig().getString("Sql.Port").toString(), 
    			  		getConfig().getString("Sql.Database").toString(), getConfig().getString("Sql.User").toString(), getConfig().getString("Sql.Pass").toString());
    	  // A single Statement is created and shared. Every query from the commands and from the
    	  // banner task runs through it.
    	  s = MySql.openConnection().createStatement();
    	    System.out.print("MySql connection created");
      }
      catch (Exception e) {
    	  // Dropping the whole Sql section in memory sets ValuesSet back to false, so askSQL runs
    	  // again on a later start if the config is saved before then.
    	  getConfig().set("Sql", null);
    	  System.out.println("SQL database error! Returned error: " + e.getMessage() + " - Exiting...");
    	  Bukkit.getPluginManager().disablePlugin(this);
    	  // Returning here leaves phase at -1 and the teams, kits and items unbuilt.
    	  return;
      }
      // Writes the prompted credentials and the Allowed.Materials key to disk.
      this.saveConfig();
      // The banner task first runs on a later tick, so the teams that TeamSetup creates below
      // already exist when step 4 reads their sizes.
      this.StartBanner();
      this.KitSetup();
      this.TeamSetup();
      // The kit special items and lobby items must exist before giveKits or TeamVictory place them
      // in inventories.
      this.SetupKits();
      this.Items();
      // Both methods read locations that /setpoints stores. An unset one throws in SetWall and
      // reaches this message, while setBlocks catches and prints its own errors.
      try{
          this.SetWall();
          this.setBlocks();
      } catch (Exception e) {
    	  System.out.println("Error creating objects - please set all points with /points or expect errors!");
      }
      // Lobby mode is entered only after every step above has run.
      this.phase = 1;
    }
	
    /**
     * Reads five whitespace-separated tokens from the console in the order host, port, database,
     * user, pass. Each sc.next() blocks the server thread until a token arrives, so startup waits
     * here, and a value containing a space is split across two prompts.
     */
    private void askSQL() {
    	System.out.println("Please enter SQL details for the plugin to work! (Input is invisible)");
    	Scanner sc = new Scanner(System.in);
		System.out.println("Enter SQL Host");
		getConfig().set("Sql.Host", sc.next());
		System.out.println("Enter SQL Port");
		getConfig().set("Sql.Port", sc.next());
		System.out.println("Enter SQL Database");
		getConfig().set("Sql.Database", sc.next());
		System.out.println("Enter SQL User");
		getConfig().set("Sql.User", sc.next());
		System.out.println("Enter SQL Pass");
		getConfig().set("Sql.Pass", sc.next());
		getConfig().set("Sql.ValuesSet", true);
		// Closing the Scanner also closes System.in, its source stream.
		sc.close();
	}
    
	
    
	/**
	 * Kicks everyone, drops the match's world edits, closes SQL, saves the config and clears the
	 * static handle, in that order. An exception at any step skips the steps after it and is only
	 * printed.
	 */
	public void onDisable() 
  {  try{
    	for (Player p : Bukkit.getOnlinePlayers())
    	{
    		p.kickPlayer("Resetting map...");
    	}
    // Unloading with save set to false throws away every block changed during the match, which
    // pairs with the autosave and save-off setup in onEnable.
    Bukkit.unloadWorld("battledome", false);
    MySql.closeConnection();
    this.saveConfig();
    this.plugin = null;
    PluginDescriptionFile pdfFile = this.getDescription();
    this.logger.info(pdfFile.getName() + " v" + pdfFile.getVersion() + " has been disabled...");
  }catch(Exception ex){ex.printStackTrace();}}
 
  /**
   * Matches the label case-insensitively and casts the sender to Player in most branches, so a
   * console sender causes a ClassCastException that the outer catch prints. Every branch returns
   * false, which tells Bukkit the command failed, so it may also send the command's usage text.
   */
  public boolean onCommand(CommandSender sender, Command cmd, String command, String[] args)
  {  try{
	// Only /setpoints creates a Points object. It is built from the calling player and the live
	// config.
	if (command.equalsIgnoreCase("setpoints")) {
		Player player = (Player) sender;
		if(player.hasPermission(new Permissions().Coordinator))
        points = new Points(player, getConfig());
		else player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_RED+ "You don't have the permission to preform this command");
		return false;
	}
    if (command.equalsIgnoreCase("coins"))
    {
      Player player = (Player) sender;
      // With no arguments the sender sees their own balance. An SQLException is reported to them
      // instead of being printed to the console.
      if (args.length == 0) {
    	  try {
			player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You currently have " + ChatColor.GOLD + Sql.getCoins(s, plugin, player) + ChatColor.DARK_GREEN + " coins");
		} catch (SQLException e) {
			player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "Failed - " + e.getMessage());
		}
    	  return false;
      }
      else if (args[0].equalsIgnoreCase("add")) {
    	  // The add, view and set subcommands all need the Accountant permission from Permissions.
    	  if(player.hasPermission(new Permissions().Accountant)) {
    		  // The check is true only when args.length is exactly 2, meaning a name was given
    		  // without an amount. Example: "/coins add Bob 50" gives length 3 and goes on, while
    		  // a bare "/coins add" reaches args[1] and is caught below.
    		  if(args.length >= 2 && args.length <= 2) player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_RED + "Usage: /coins add <player> <coins>");
    		  else {
    			  try {
    				  // getPlayerExact returns null for anyone not online. A non-numeric amount
    				  // makes new Integer throw NumberFormatException, and every such failure ends
    				  // in the generic error message.
    				  Player player2 = Bukkit.getPlayerExact(args[1]);
					Sql.addCoinsToPlayer(s, player2, new Integer(args[2]), plugin);
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "Added " + ChatColor.GOLD + args[2] + ChatColor.DARK_GREEN + " to " + player2.getName() + ChatColor.DARK_GREEN + " balance");
				} catch (Exception e) {
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.RED + "Error - maybe the player hasn't logged in yet or the arguments aren't right");
				} 
    		  }
    	  }
    	  else player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_RED + "You don't have the permission to preform this action");
      }
      else if (args[0].equalsIgnoreCase("view")) {
    	  if(player.hasPermission(new Permissions().Accountant)) {
    		  // True only for exactly one argument ("/coins view"). Two arguments, as in "/coins
    		  // view Bob", go on to the lookup.
    		  if(args.length >= 1 && args.length <= 1) player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_RED + "Usage: /coins view <player>");
    		  else {
    			  try {
    				  Player player2 = Bukkit.getPlayerExact(args[1]);
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "Player " + ChatColor.YELLOW + player2.getName() + ChatColor.DARK_GREEN + " has " + ChatColor.GOLD + Sql.getCoins(s, plugin, player2) + ChatColor.DARK_GREEN + "coins");
				} catch (Exception e) {
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.RED + "Error - maybe the player hasn't logged in yet or the arguments aren't right");
				} 
    		  }
    	  }
    	  else player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_RED + "You don't have the permission to preform this action");
      }
      else if (args[0].equalsIgnoreCase("set")) {
    	  if(player.hasPermission(new Permissions().Accountant)) {
    		  // Same rule as add: exactly two arguments means the amount is missing. Sql.setCoins
    		  // then overwrites the balance with args[2] instead of adding to it.
    		  if(args.length >= 2 && args.length <= 2) player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_RED + "Usage: /coins set <player> <coins>");
    		  else {
    			  try {
    				Player player2 = Bukkit.getPlayerExact(args[1]);
					Sql.setCoins(s, player2, new Integer(args[2]), plugin);
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.YELLOW + player2.getName() + ChatColor.DARK_GREEN + "'s balance set to " + ChatColor.GOLD + args[2] + ChatColor.DARK_GREEN + " coins");
				} catch (Exception e) {
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.RED + "Error - maybe the arguments aren't right");
				} 
    		  }
    	  }
    	  else player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_RED + "You don't have the permission to preform this action");
      }
      else player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_RED + "Usage: /coins add|view|set <player> <coins>");
      // The usage branch above catches any first word other than add, view or set.
      return false;
    }
    // Only a player sender is answered, so a console sender gets no reply. This branch has no
    // return of its own and reaches the final return false.
    if (command.equalsIgnoreCase("testsql")) {
    	if(sender instanceof Player) {
    		Player player = (Player)sender;
    		if(player.hasPermission(new Permissions().Admin)) {
    			try {
					// Any exception from checkConnection is reported as a failure with its
					// message.
					MySql.checkConnection();
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.GREEN + "Pass");
				} catch (Exception e) {
					player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.RED + "Failed because " + e.getMessage());
				}
    		}
    		else player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_RED + "You don't have the permission to preform this action");
    	}
    }
    if (command.equalsIgnoreCase("promo")) {
        Player player = (Player) sender;
        // The balance is fetched before any other check, so a failed query ends the command in the
        // outer catch with no message to the player.
        Integer coins = Sql.getCoins(s, plugin, player);
        if(this.spec.hasPlayer(player)) {
          player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You are a spectator"); 
          return false; 
    	}
        // Lobby and battle are refused, so in normal running only the build phase (2) gets past
        // this point.
        if(this.phase == 1 || this.phase == 3) {
          player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_RED + "Only in build phase"); 
          return false; 
    	}
        if(args.length == 0) {
        	player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN+ "Available commands:");
        	player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "/promo tp <player>");
        	player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "/promo spawn");
        	player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "/promo night");
        	return false;
        }
        else if(args[0].equalsIgnoreCase("night")) {
        		// Thresholds are compared against the raw coin balance: 399 coins is refused and
        		// 400 is enough for night vision.
        		if(coins < 400) player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You must be " + ChatColor.UNDERLINE + ChatColor.RED + "Block Officer "  + ChatColor.GREEN + "or higher");
        		else {
    		    	// 12,000,000 ticks at 20 ticks per second is 600,000 seconds, about 167 hours.
    		    	// Amplifier 1 is level II.
    		    	player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 12000000, 1));
    		    	player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN+ "Now you can see in the dark");
    		    }
        		return false;
        }
        else if(args[0].equalsIgnoreCase("spawn")) {
        	// Needs 800 coins. The destination is the team spawn saved in config, chosen by blue
        	// membership first and then red.
        	if(coins < 800) player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You must be " + ChatColor.UNDERLINE + ChatColor.RED + "Experienced Digger "  + ChatColor.GREEN + "or higher");
        	else {
		    	if(this.blue.hasPlayer(player)) {
		  		  Location l = Utils.stringToLoc(getConfig().getString("Locations.BlueSpawn"));
		  		  player.teleport(l);
		  		player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN+ "Teleported to blue teams spawn");
		  		}
		  		else if(this.red.hasPlayer(player)) {
		  			Location l = Utils.stringToLoc(getConfig().getString("Locations.RedSpawn"));
		  	  		player.teleport(l);
		  	  		player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN+ "Teleported to red teams spawn");
		  		}
		  		else player.sendMessage("Unknown error");
		     }
        	return false;
        }
        else if(args[0].equalsIgnoreCase("tp")) {
        	// Needs 2000 coins. A missing name (args[1]) or an offline target throws, and the
        	// catch below reports it.
        	if(coins < 2000) player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You must be " + ChatColor.UNDERLINE + ChatColor.RED + "Super Sprinter "  + ChatColor.DARK_GREEN + "or higher");
            else {
            	try {
        			Player target = Bukkit.getPlayerExact(args[1]);
        			// getTeam returns one of four fixed literals, so two players on the same team
        			// match. Two players on no team both get "none" and also pass.
        			if (getTeam(player) == getTeam(target)) {
        				player.teleport(target.getLocation());
        				player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN+ "Done");
        			}
        			else player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.RED + "Tis player is not on your team");
        		}
        		catch (Exception e) {
        			player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "Error - maybe the player isn't online");
        		}
            }
            return false;
        }
    }
    // Repaints nearby blocks in a material from the allowed list, but only in the lobby and only
    // for players above 200 coins.
    if (command.equalsIgnoreCase("style"))
    {
      Player player = (Player) sender;
      // Build and battle are refused, so only the lobby phase (1) passes, as long as setup
      // finished.
      if(this.phase == 2 || this.phase == 3) {
        player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "Only in lobby mode"); 
        return false; 
  	  }
      // With no argument the allowed list is printed as one line with the list brackets removed.
      if(args.length == 0) {
    	   player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "/style <material>");
    	   player.sendMessage(ChatColor.GOLD + getConfig().getStringList("Allowed.Materials").toString().replace("[", "").replace("]", ""));
    	   return false;
      }
      Integer coins = Sql.getCoins(s, plugin, player);
      // Strictly greater than: 200 coins is refused and 201 is enough.
      if (coins > 200) {
    	  // getMaterial returns null for an unknown upper-cased name, and the instanceof test is
    	  // false for null, so unknown names are rejected.
    	  Material material = Material.getMaterial(args[0].toUpperCase());
    	  if(!(material instanceof Material)) {
    		  player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + ChatColor.GOLD + args[0] + ChatColor.DARK_GREEN + " is not a material: type /style for list");
    		  return false;
    	  }
    	  // The list holds Material names added through /materiallist, compared in their toString
    	  // form.
    	  List<String> list = getConfig().getStringList("Allowed.Materials");
    	  if(list.contains(material.toString())) {
    		  // The locations come from Shapes.generateSphere around the player's position, with a
    		  // size argument of 2.
    		  List<Location> l = Shapes.generateSphere(player.getLocation(), 2, false);
    		  int x = 0;
    		  for(Location loc : l) {
				Block block = loc.getBlock();
				// Air and glass are skipped, so only existing non-glass blocks change. x counts
				// the blocks that were replaced for the reply.
				if (block.getType() != Material.AIR && block.getType() != Material.GLASS) {
					block.setType(material);
					x++;
				}
    		  }
    		  player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + x + " blocks changed to " + ChatColor.GOLD + material.toString());
    	  }
    	  else player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "Material " + ChatColor.GOLD + material.toString() + ChatColor.DARK_GREEN + " not allowed");
      }
      else player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You must be " + ChatColor.UNDERLINE + ChatColor.RED + "Sergeant " + ChatColor.DARK_GREEN + "or higher");
      return false;
    }
    // Admin command that adds a block material to the list used by /style.
    if (command.equalsIgnoreCase("materiallist"))
    {
      Player player = (Player) sender;
      if(player.hasPermission(new Permissions().Admin)) {
    	    if(args.length == 0) {
    	    	player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "/materiallist <material>");
    	      	// With no argument every Material constant is sent as one long comma-separated
    	      	// line.
    	      	player.sendMessage(ChatColor.GOLD + Arrays.asList(Material.values()).toString().replace("[", "").replace("]", "").trim());
    	      	return false;
    	    }
    	    // Same null check as /style: an unknown name gives null and is rejected.
    	    Material material = Material.getMaterial(args[0].toUpperCase());
    	    if(!(material instanceof Material)) {
    	    	player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.GOLD + args[0] + ChatColor.DARK_GREEN + " is not a material: type /materiallist for materials");
    		  	return false;
    	    }
    	    // Materials with gravity, edible materials and record materials are refused first,
    	    // before the block and solid test.
    	    if (material.hasGravity() || material.isEdible() || material.isRecord()) {
    	    	player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "This material has gravity or is a item");
    	    	return false;
    	    }
    	    else if (material.isBlock() && material.isSolid()) {
    	    	// Reached only for solid block materials. The name is appended and saved right
    	    	// away, and adding the same material twice stores it twice.
    	    	List<String> materials = getConfig().getStringList("Allowed.Materials");
    	    	materials.add(material.toString());
    	    	getConfig().set("Allowed.Materials", materials);
    	    	this.saveConfig();
    	    	player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "Added " + ChatColor.GOLD + material.toString());
    	    	return false;
    	    }
    	    else {
    	    	player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "This material is not valid");
    	    	return false;
    	    }
      }
      else player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_RED + "You don't have the permission to preform this action");
      return false;
    }
    }catch (Exception ex){ex.printStackTrace();}
	// Reached after a branch that does not return, or after the outer catch has printed an
	// exception.
	return false;
  }
 
  public void StartBanner() {
	  // Rotates six boss-bar messages, one every 100 ticks (5 seconds), so a full cycle takes 30
	  // seconds. The bar fill rises 17, 34, 51, 68, 85, 100 to show the position in the cycle. The
	  // step is kept in field bannerStep and wraps from 5 back to 0.
	  new BukkitRunnable() {
          public void run() {
        	  if(bannerStep==0) {
        		  // mode stays null when phase is none of 1, 2 or 3, and string concatenation then
        		  // shows "null" in the bar.
        		  String mode = null;
        		  if(phase == 1) mode = ChatColor.RED + "" + ChatColor.BOLD + "Lobby";
        		  else if (phase == 2) mode = ChatColor.RED + "" + ChatColor.BOLD + "Build";
        		  else if (phase == 3) mode = ChatColor.RED + "" + ChatColor.BOLD + "Battle";
        	        for (Player player: Bukkit.getOnlinePlayers()) {
        	            BarAPI.setMessage(player.getPlayer(), ChatColor.GREEN + "Current mode is " + mode);
        	            BarAPI.setHealth(player.getPlayer(), 17);
        	         }
        	        bannerStep++;
        	  }
        	  else if (bannerStep == 1) {
        		  for (Player player: Bukkit.getOnlinePlayers()) {
        	            BarAPI.setMessage(player.getPlayer(), ChatColor.GREEN + "Get extras for your rank with /promo");
        	            BarAPI.setHealth(player.getPlayer(), 34);
        	         }
        		  bannerStep++;
        	  }
        	  else if (bannerStep == 2) {
        		  for (Player player: Bukkit.getOnlinePlayers()) {
        			  Integer coins = null;
				try {
					// One SQL query per online player every 30-second cycle. If it fails, coins
					// stays null and the bar shows "null".
					coins = Sql.getCoins(s, plugin, player.getPlayer());
				} catch (SQLException e) {
					e.printStackTrace();
				}
        			  BarAPI.setMessage(player.getPlayer(), ChatColor.GREEN + "You have " + ChatColor.GOLD + ChatColor.BOLD + coins + ChatColor.RESET + ChatColor.GREEN + " coins");
        			  BarAPI.setHealth(player.getPlayer(), 51);
        		  }
              bannerStep++;
        	  }
        	  else if (bannerStep == 3) {
        		  for (Player player: Bukkit.getOnlinePlayers()) {
 	            BarAPI.setMessage(player.getPlayer(), ChatColor.GREEN + "You can set lobby style with /style");
 	            BarAPI.setHealth(player.getPlayer(), 68);
        		  }
              bannerStep++;
          	  }
        	  else if (bannerStep == 4) {
        		  for (Player player: Bukkit.getOnlinePlayers()) {
 	            // Team sizes are read live from the scoreboard teams on each pass.
 	            BarAPI.setMessage(player.getPlayer(), ChatColor.RED + "Red team: " + ChatColor.YELLOW + ChatColor.BOLD + red.getSize() + "     " + ChatColor.RESET + ChatColor.BLUE +"Blue team: " + ChatColor.YELLOW + ChatColor.BOLD + blue.getSize());
 	            BarAPI.setHealth(player.getPlayer(), 85);
        		  }
              bannerStep++;
        	  }
        	  else if (bannerStep == 5) {
        		  for (Player player: Bukkit.getOnlinePlayers()) {
 	            BarAPI.setMessage(player.getPlayer(), ChatColor.GREEN + "There are 9 total kits and 9 ranks");
 	            BarAPI.setHealth(player.getPlayer(), 100);
        		  }
              // Step 5 wraps back to 0 instead of incrementing, so the cycle repeats until the
              // task is cancelled. StartCountdown's cancelTasks also stops it.
              bannerStep = 0;
        	  }
          }
      }.runTaskTimer(this, 0L, 100L);
  }
  
  
  /**
   * Builds a full-height barrier between the two wall points stored in config.
   */
  public void SetWall() {
	  Location first = Utils.stringToLoc(getConfig().getString("Locations.Wall1"));
	  Location second = Utils.stringToLoc(getConfig().getString("Locations.Wall2"));
	  // The first corner is moved 100 blocks down and the second 100 blocks up. Example: Wall1 at
	  // y=60 and Wall2 at y=70 give a box from y=-40 to y=170 between their x and z values.
	  Location loc1 = new Location(first.getWorld(), first.getX(), first.getY() - 100, first.getZ());
	  Location loc2 = new Location(second.getWorld(), second.getX(), second.getY() + 100, second.getZ());
	  List<Location> wall = Shapes.getCuboid(loc1, loc2);
	  for(Location l : wall) {
		  // Only solid content becomes iron. Air and glass keep their type, which leaves openings
		  // where the map had none.
		  if(l.getBlock().getType() != Material.AIR && l.getBlock().getType() != Material.GLASS) l.getBlock().setType(Material.IRON_BLOCK);
		  // Every location in the box gets metadata key "p" owned by this plugin, air included.
		  // Bukkit metadata lives only in memory, so it has to be set again after each start.
		  l.getBlock().setMetadata("p", new FixedMetadataValue(this, "p"));
	  }
  }
  
  public void TeamSetup() {
	  ScoreboardManager manager = Bukkit.getScoreboardManager();
	  // A fresh scoreboard is created on each call, so calling this again replaces the three team
	  // fields and forgets their members.
	  Scoreboard board = manager.getNewScoreboard();
	  red = board.registerNewTeam("red");
	  red.setPrefix(ChatColor.RED + "[RED]");
	  // Friendly fire is off for all three teams.
	  red.setAllowFriendlyFire(false);
	  blue = board.registerNewTeam("blue");
	  blue.setPrefix(ChatColor.BLUE + "[BLUE]");
	  blue.setAllowFriendlyFire(false);
	  spec = board.registerNewTeam("spec");
	  spec.setAllowFriendlyFire(false);
	  spec.setPrefix(ChatColor.GRAY + "[SPECTATOR]");
	  // Spectators can see invisible members of their own team.
	  spec.setCanSeeFriendlyInvisibles(true);
  }

  /**
   * Only "red" and "blue" lead anywhere, so any other value does nothing. The two branches mirror
   * each other with the colours swapped.
   */
  public void TeamVictory(String team) throws SQLException {
    if(team == "red"){
      Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "Red team won");
      // Everyone online hears the sound, played at volume 10 and pitch 10.
      for(Player p : Bukkit.getOnlinePlayers()) {
    	  p.playSound(p.getPlayer().getLocation(), Sound.ANVIL_USE, 10, 10);
      }
      // Each winner gets a firework, 30 coins, a message, and an inventory cleared and then filled
      // with the victory item in hotbar slots 0 to 8. getPlayer() on an OfflinePlayer returns null
      // for a member who has logged off.
      for(OfflinePlayer redteam : red.getPlayers()) {
    	  firework(redteam.getPlayer().getLocation());
    	  Sql.addCoinsToPlayer(s, redteam.getPlayer(), 30, plugin);
    	  redteam.getPlayer().sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You recieved " + ChatColor.GOLD + "30 " +  ChatColor.DARK_GREEN + "coins");
    	  redteam.getPlayer().getInventory().clear();
    	  for(int x = 0; x < 9; x++) {
    		  redteam.getPlayer().getInventory().setItem(x, victory);
    	  }
      }
      // Spectators get 5 coins each and no other reward.
      for(OfflinePlayer give : spec.getPlayers()) {
    	  Sql.addCoinsToPlayer(s, give.getPlayer(), 5, plugin);
    	  give.getPlayer().sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You recieved " + ChatColor.GOLD + "5 " +  ChatColor.DARK_GREEN + "coins");
      }
      // Runs once a second. win goes 10 down to 1 with a broadcast, fireworks on winners and
      // particles on losers each time. On the eleventh run (win 0) everyone is kicked and
      // Bukkit.reload restarts the plugins, which runs onDisable and brings back the saved map.
      new BukkitRunnable() {
	    	int win = 10;
	        public void run() {
	        	// The upper bound always holds, since win starts at 10 and only decreases.
	        	if(win <= 10 && win > 0) {
	        		Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "Server restarting in " + ChatColor.RED + win + ChatColor.DARK_GREEN + " seconds");
	          	  	for(OfflinePlayer redteam : red.getPlayers()) {
	          		firework(redteam.getPlayer().getLocation());
	          	  	}
	          	  	for(OfflinePlayer blueteam : blue.getPlayers()) {
	                    ParticleEffect.ANGRY_VILLAGER.display(blueteam.getPlayer().getLocation(), 2, 2, 2, 1, 3);
	          	  	}
	        		win--;
	        	}
	        	else if(win == 0) {
	        		for(Player all : Bukkit.getOnlinePlayers()) {
	        			all.getPlayer().kickPlayer(ChatColor.RED + "Red team won! Congrats!");
	        		}
	        		// After the reload call win stays 0, but the reload tears down this plugin
	        		// along with its tasks.
	        		Bukkit.reload();
	        	}
	        }
	    }.runTaskTimer(this, 0L, 20L);
    }
    else if(team == "blue") {
    	// Blue branch: same sequence as red, with blue paid and given fireworks and red shown the
    	// particles.
    	Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "Blue team won");
    	for(Player p : Bukkit.getOnlinePlayers()) {
      	  p.playSound(p.getPlayer().getLocation(), Sound.ANVIL_USE, 10, 10);
        }
    	for(OfflinePlayer blueteam : blue.getPlayers()) {
    	  firework(blueteam.getPlayer().getLocation());
    	  Sql.addCoinsToPlayer(s, blueteam.getPlayer(), 30, plugin);
    	  blueteam.getPlayer().sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You recieved " + ChatColor.GOLD + "30 " +  ChatColor.DARK_GREEN + "coins");
    	  blueteam.getPlayer().getInventory().clear();
    	  for(int x = 0; x < 9; x++) {
    		  blueteam.getPlayer().getInventory().setItem(x, victory);
    	  }
      }
    	for(OfflinePlayer give : spec.getPlayers()) {
      	  Sql.addCoinsToPlayer(s, give.getPlayer(), 5, plugin);
      	  give.getPlayer().sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You recieved " + ChatColor.GOLD + "5 " +  ChatColor.DARK_GREEN + "coins");
        }
    	// Same ten-second countdown as the red branch, with blue getting the fireworks and red the
    	// particles.
    	new BukkitRunnable() {
	    	int win = 10;
	        public void run() {
	        	if(win <= 10 && win > 0) {
	        		Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "Server restarting in " + ChatColor.RED + win + ChatColor.DARK_GREEN + " seconds");
	          	  	for(OfflinePlayer blueteam : blue.getPlayers()) {
	          		firework(blueteam.getPlayer().getLocation());
	          	  	}
	          	  	for(OfflinePlayer redteam : red.getPlayers()) {
	                    ParticleEffect.ANGRY_VILLAGER.display(redteam.getPlayer().getLocation(), 2, 2, 2, 1, 3);
	          	  	}
	        		win--;
	        	}
	        	else if(win == 0) {
	        		for(Player all : Bukkit.getOnlinePlayers()) {
	        			all.getPlayer().kickPlayer(ChatColor.BLUE + "Blue team won! Congrats!");
	        		}
	        		Bukkit.reload();
	        	}
	        }
	    }.runTaskTimer(this, 0L, 20L);
    }
  }
  
  /**
   * Used as a victory effect, both right after a win and on each countdown second.
   */
  public void firework(Location loc) {
	  // Spawns the entity at the given location's world, so the location must have a world set.
	  Firework fw = (Firework) loc.getWorld().spawnEntity(loc, EntityType.FIREWORK);
	    FireworkMeta meta = fw.getFireworkMeta();

	    FireworkEffect effect = FireworkEffect.builder()
		      .with(FireworkEffect.Type.BALL_LARGE)
		      .withColor(Color.GREEN)
		      .withFade(Color.YELLOW)
		      .build();
	    meta.addEffect(effect);
		meta.setPower(3);
		fw.setFireworkMeta(meta);
		// detonate() makes the firework burst right away instead of flying, using the effect set
		// above.
		fw.detonate();
  }
  
  
  /**
   * The menu has no holder, and its title is the only text on its screen. Row starts 0, 18 and 36
   * hold the starter, intermediate and advanced tier markers, and each row has three kit icons in
   * columns 4, 6 and 8.
   */
  public void KitSetup() {

  	// 45 slots means five rows of nine. Slot 22, for example, is row 2 (counting from 0), column
  	// 4.
  	kits = Bukkit.createInventory(null, 45, ChatColor.GREEN + "" + ChatColor.BOLD + "Choose your kit");
  	//gui
  	//zombie
  	zombie = Utils.setMeta(new ItemStack(Material.SKULL_ITEM, 1, (short) 2), ChatColor.GREEN + "Zombie", 
  														Arrays.asList(ChatColor.RED + "Special item: Knife from the grave", ChatColor.RED + "Coins needed: " + ChatColor.GREEN + "Free"));
  	// The coin prices in the icon lore are text only; nothing in this method enforces them.
  	kits.setItem(4, zombie);
  	//skeleton
  	skeleton = Utils.setMeta(new ItemStack(Material.SKULL_ITEM, 1, (short) 0), ChatColor.GREEN + "Skeleton", 
  														Arrays.asList(ChatColor.RED + "Special item: Fastest bow", ChatColor.RED + "Coins needed: " + ChatColor.GOLD + "100"));
  	kits.setItem(6, skeleton);
	//creeper
  	creeper = Utils.setMeta(new ItemStack(Material.SKULL_ITEM, 1, (short) 4), ChatColor.GREEN + "Creeper", 
  														Arrays.asList(ChatColor.RED + "Special item: The wand of Exploding", ChatColor.RED + "Coins needed: " + ChatColor.GOLD + "200"));
  	kits.setItem(8, creeper);
  	//snowman
	snowman = Utils.setMeta(new ItemStack(Material.PUMPKIN), ChatColor.GREEN + "Snowman", 
	  														Arrays.asList(ChatColor.RED + "Special item: Crystal of snow", ChatColor.RED + "Coins needed: " + ChatColor.GOLD + "350"));
	kits.setItem(22, snowman);
	//enderman
	enderman = Utils.setMeta(new ItemStack(Material.EYE_OF_ENDER), ChatColor.GREEN + "Enderman", 
	  														Arrays.asList(ChatColor.RED + "Special item: Power of teleporting", ChatColor.RED + "Coins needed: " + ChatColor.GOLD + "500"));
	kits.setItem(24, enderman);
	//slime
	slime = Utils.setMeta(new ItemStack(Material.SLIME_BALL), ChatColor.GREEN + "Slime", 
	  														Arrays.asList(ChatColor.RED + "Special item: Wand of jumping", ChatColor.RED + "Coins needed: " + ChatColor.GOLD + "675"));
	kits.setItem(26, slime);
	//blaze
	blaze = Utils.setMeta(new ItemStack(Material.BLAZE_POWDER), ChatColor.GREEN + "Blaze", 
	  														Arrays.asList(ChatColor.RED + "Special item: Fire bombs", ChatColor.RED + "Coins needed: " + ChatColor.GOLD + "850"));
	kits.setItem(40, blaze);
	//wither
	wither = Utils.setMeta(new ItemStack(Material.SKULL_ITEM, 1, (short) 1), ChatColor.GREEN + "Wither", 
	  														Arrays.asList(ChatColor.RED + "Special item: Wand of the Wither", ChatColor.RED + "Coins needed: " + ChatColor.GOLD + "1000"));
	kits.setItem(42, wither);
	//pigman
	pigman = Utils.setMeta(new ItemStack(Material.GOLD_NUGGET), ChatColor.GREEN + "Zombie pigman", 
	  														Arrays.asList(ChatColor.RED + "Special item: Gold of speed", ChatColor.RED + "Coins needed: " + ChatColor.GOLD + "1200"));
	kits.setItem(44, pigman);
	//starterkit
    starter = Utils.setMeta(new ItemStack(Material.WOOD_SWORD), ChatColor.GREEN + "" + ChatColor.BOLD + "Starter kits", 
    														Arrays.asList(ChatColor.GREEN + "Gives you:", ChatColor.GREEN + "\u25cf your special item", ChatColor.GREEN + "\u25cf wooden sword and pickaxe", ChatColor.GREEN + "\u25cf leather chestplate"));
	// The tier markers describe the gear that giveKits hands out for the kits in their row.
	kits.setItem(0, starter);
	//intermediate
    intermediate = Utils.setMeta(new ItemStack(Material.STONE_SWORD), ChatColor.RED + "" + ChatColor.BOLD + "Intermediate kits", 
    														Arrays.asList(ChatColor.RED + "Gives you:", ChatColor.RED + "\u25cf your special item", ChatColor.RED + "\u25cf stone sword and pickaxe", ChatColor.RED + "\u25cf chain chestplate"));
	kits.setItem(18, intermediate);
	//advanced
    advanced = Utils.setMeta(new ItemStack(Material.IRON_SWORD), ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "Advanced kits", 
    														Arrays.asList(ChatColor.LIGHT_PURPLE + "Gives you:", ChatColor.LIGHT_PURPLE + "\u25cf your special item", ChatColor.LIGHT_PURPLE + "\u25cf iron sword and pickaxe", ChatColor.LIGHT_PURPLE + "\u25cf iron chestplate"));
	kits.setItem(36, advanced);
  }
  
  /**
   * Builds the lobby selector items and the victory item. The victory item fills the winners'
   * hotbars in TeamVictory.
   */
  public void Items() {
	  //red
	  choosered = Utils.setMeta(new ItemStack(Material.STAINED_CLAY, 1, (short) 14), ChatColor.RED + "" + ChatColor.BOLD + "Red team", Arrays.asList(""));
	  //blue
	  chooseblue = Utils.setMeta(new ItemStack(Material.STAINED_CLAY, 1, (short) 11), ChatColor.BLUE + "" + ChatColor.BOLD + "Blue team", Arrays.asList(""));
	  //kit
	  choosekit = Utils.setMeta(new ItemStack(Material.COMPASS), ChatColor.YELLOW + "" + ChatColor.BOLD + "Choose your kit", Arrays.asList(""));
	  //spec
	  choosespec = Utils.setMeta(new ItemStack(Material.COMPASS), ChatColor.DARK_AQUA + "" + ChatColor.BOLD + "Spectate players", Arrays.asList(""));
	  //victory
	  victory = Utils.setMeta(new ItemStack(Material.DIAMOND), ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "You won", null);
  }
  
  /**
   * Places the team marker blocks. Any missing location stops the placements after it, and the
   * error is printed here rather than passed on to onEnable.
   */
  public void setBlocks() {
	  try{
	  // The blue obsidian block is tagged with metadata "blue" and the red one below with "red",
	  // so blocks can be told apart by team in memory.
	  Location blue = Utils.stringToLoc(getConfig().getString("Locations.BlueObsidian"));
      Block blueblock = blue.getWorld().getBlockAt(blue);
      blueblock.setType(Material.OBSIDIAN);
      blueblock.setMetadata("blue", new FixedMetadataValue(this, "blue"));
	  Location red = Utils.stringToLoc(getConfig().getString("Locations.RedObsidian"));
      Block redblock = red.getWorld().getBlockAt(red);
      redblock.setType(Material.OBSIDIAN);
      redblock.setMetadata("red", new FixedMetadataValue(this, "red"));
      // Each team spawn is marked with a block of its colour, placed at the exact location players
      // are teleported to.
      Location b1  = Utils.stringToLoc(getConfig().getString("Locations.RedSpawn"));
      b1.getWorld().getBlockAt(b1).setType(Material.REDSTONE_BLOCK);
      Location b2  = Utils.stringToLoc(getConfig().getString("Locations.BlueSpawn"));
      b2.getWorld().getBlockAt(b2).setType(Material.LAPIS_BLOCK);
	  }catch (Exception ex) {ex.printStackTrace();}
  }
  
  
  
  /**
   * Switches to the build phase, equips every online player, sends each team to its spawn and
   * starts the 15-minute build clock.
   */
  public void StartBuildPhase() {
  	phase = 2;
  	// Rebuilds the special items as new stacks before any are handed out.
  	SetupKits();
  	Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "Build phase has started");
	// Inventories are cleared first so giveKits starts from an empty inventory. Only red and blue
	// members get a coloured display name.
	for (Player p : Bukkit.getOnlinePlayers()){
    	p.getInventory().clear();
    	if (blue.hasPlayer(p)) {
    		p.getPlayer().setDisplayName(ChatColor.BLUE + "" + ChatColor.BOLD + "[BLUE] " + p.getName());
    	}
    	else if (red.hasPlayer(p)) {
    		p.getPlayer().setDisplayName(ChatColor.RED + "" + ChatColor.BOLD + "[RED] " + p.getName());
    	}
	}
	Location redloc = Utils.stringToLoc(getConfig().getString("Locations.RedSpawn"));
	Location blueloc = Utils.stringToLoc(getConfig().getString("Locations.BlueSpawn"));
	// Every online player gets a kit here, including spectators and players on no team.
	for(Player player : Bukkit.getOnlinePlayers()) {
		giveKits(player.getPlayer());
	}
	// Only team members are teleported, so spectators stay where they are.
	for(OfflinePlayer player : red.getPlayers()) {
		player.getPlayer().teleport(redloc);
	}
	for(OfflinePlayer player : blue.getPlayers()) {
		player.getPlayer().teleport(blueloc);
	}
  	// Runs every 1200 ticks, which is 60 seconds. It announces 15 at once, then 14 down to 1 with
  	// a full heal each minute, and calls StartBattlePhase on the sixteenth run, 15 minutes in.
  	new BukkitRunnable() {
  	    	int build = 15;
  	        public void run() {
  	        		// The first run happens on the next tick and only announces, without healing.
  	        		if (build == 15) {
  	            		Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.RED + build + ChatColor.DARK_GREEN + " minutes remaining");
  	            		build--;
  	        		}
  	        		else if (build < 15 && build > 0) {
  	        			for (Player player : Bukkit.getOnlinePlayers()){
  	                    	player.playSound(player.getLocation(), Sound.WOOD_CLICK, 10, 2);
  	                    	// 20.0 is full health for the default maximum. Fire is put out along
  	                    	// with the heal.
  	                    	player.setHealth(20.0 );
  	                    	player.setFireTicks(0);
  	        				player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You have been healed");
  	        			}
  	            		Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.RED + build + ChatColor.DARK_GREEN + " minutes remaining");
  	            		build--;
  	        		}
  	        		else if(build == 0){
  	            		// After this decrement build is -1, no branch matches, and later runs of
  	            		// the task do nothing.
  	            		StartBattlePhase();
  	            		build--;
  	        		}
  	        	}
  	    }.runTaskTimer(this, 0L, 1200L);
  }
  
  /**
   * Creates fresh special-item stacks that giveKits puts in hotbar slot 0. Each call replaces
   * every field, and stacks already handed out keep their own copies.
   */
  public void SetupKits() {
	//knife
	  knife = Utils.setMeta(new ItemStack(Material.IRON_SWORD), ChatColor.DARK_GREEN + "" + ChatColor.BOLD + "Knife from the grave", 
			  	Arrays.asList(ChatColor.RED + "When you attack a player he will be given poison", ChatColor.GOLD + "Recharges every 30 seconds"));
	  //bow
	 bow = Utils.setMeta(new ItemStack(Material.BOW), ChatColor.GRAY + "" + ChatColor.BOLD + "Fastest bow", 
		  	Arrays.asList(ChatColor.RED + "Left-click to fire 10 arrows instantly" , ChatColor.GOLD + "Recharges every 30 seconds"));
	  bow.setDurability((short) 385);
	  //blow
	  blow = Utils.setMeta(new ItemStack(Material.SULPHUR), ChatColor.GREEN + "Wand of exploding", 
		  	Arrays.asList(ChatColor.RED + "Right-click a block and it will explode after 2 seconds", ChatColor.GOLD + "Recharges every 15 seconds"));
	  //crystal
	  crystal = Utils.setMeta(new ItemStack(Material.PACKED_ICE), ChatColor.AQUA + "" + ChatColor.BOLD + "Crystal of snow", 
		  	Arrays.asList(ChatColor.RED + "Fires rapid snowballs", ChatColor.GOLD + "Recharges every 15 seconds"));
	  //teleport
	  teleport = Utils.setMeta(new ItemStack(Material.EYE_OF_ENDER), ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "Eye of teleporting", 
		  	Arrays.asList(ChatColor.RED + "Right-click to teleport", ChatColor.GOLD + "Recharges every 1 minute and 30 seconds"));
	  //jump
	  jump = Utils.setMeta(new ItemStack(Material.SLIME_BALL), ChatColor.GREEN + "" + ChatColor.BOLD + "Wand of jumping", 
		  	Arrays.asList(ChatColor.RED + "Right-click to jump 10 blocks up", ChatColor.GOLD + "Recharges every 30 seconds"));
	  //bomb
	  bomb = Utils.setMeta(new ItemStack(Material.MAGMA_CREAM), ChatColor.DARK_RED + "" + ChatColor.BOLD + "Fire bomb", 
		  	Arrays.asList(ChatColor.RED + "Right-click to launch 3 explosives", ChatColor.BOLD + "Recharges every 30 seconds"));
	  //blind
	  blind = Utils.setMeta(new ItemStack(Material.MELON_SEEDS), ChatColor.BLACK + "" + ChatColor.BOLD + "Wand of wither", 
		  	Arrays.asList(ChatColor.RED + "Right-click to blind and give the wither effect to all players", ChatColor.GOLD + "Recharges every 2 minutes"));
	  //speed
	  speed = Utils.setMeta(new ItemStack(Material.GOLD_NUGGET), ChatColor.YELLOW + "" + ChatColor.BOLD + "Power of speed", 
		  	Arrays.asList(ChatColor.RED + "Right-click to el-boost your booty", ChatColor.GOLD + "Recharges every 10 seconds"));
  }
  
  /**
   * Membership is checked red first, then blue, then spec. A player on none of them gets "none".
   */
  public String getTeam(Player player) {
	  if(this.red.hasPlayer(player)) return "red";
	  else if (this.blue.hasPlayer(player)) return "blue";
	  else if (this.spec.hasPlayer(player)) return "spec";
	  return "none";
  }
  
  /**
   * Each recognised kit name sets a mob disguise, a chestplate and a three-slot hotbar: slot 0 the
   * special item, slot 1 a sword, slot 2 a pickaxe. The kits come in three gear tiers: zombie,
   * skeleton and creeper get leather and wood; snowman, enderman and slime get chainmail and
   * stone; blaze, wither and pigman get iron.
   */
  public void giveKits(Player player) { 
           // A player with no map entry gets null here and falls to the default branch at the end.
           String kit = this.playerkits.get(player);
           if(kit == "zombie") {
           	// Each disguise gets a new entity id from the DisguiseCraft API before it is applied.
           	Disguise disguise = new Disguise(this.dcAPI.newEntityID(), DisguiseType.Zombie);
           	this.dcAPI.changePlayerDisguise(player, disguise);
           	player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN+ "You have recieved your kit - " + ChatColor.YELLOW + String.valueOf(kit));
           	//give items
           	//armour
           	player.getInventory().setChestplate(new ItemStack(Material.LEATHER_CHESTPLATE));
           	//items
           	player.getInventory().setItem(1, new ItemStack(Material.WOOD_SWORD));
           	player.getInventory().setItem(0, this.knife);
           	player.getInventory().setItem(2, new ItemStack(Material.WOOD_PICKAXE));
           }
           else if(kit == "skeleton") {
           	Disguise disguise = new Disguise(this.dcAPI.newEntityID(), DisguiseType.Skeleton);
           	this.dcAPI.changePlayerDisguise(player, disguise);
           	player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You have recieved your kit - " + ChatColor.YELLOW + String.valueOf(kit));
           	//armour
           	player.getInventory().setChestplate(new ItemStack(Material.LEATHER_CHESTPLATE));
           	//items
           	player.getInventory().setItem(1, new ItemStack(Material.WOOD_SWORD));
           	player.getInventory().setItem(0, this.bow);
           	player.getInventory().setItem(2, new ItemStack(Material.WOOD_PICKAXE));
           }
           else if(kit == "creeper") {
              	Disguise disguise = new Disguise(this.dcAPI.newEntityID(), DisguiseType.Creeper);
               	this.dcAPI.changePlayerDisguise(player, disguise);
               	player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You have recieved your kit - " + ChatColor.YELLOW + String.valueOf(kit));
               	//armour
               	player.getInventory().setChestplate(new ItemStack(Material.LEATHER_CHESTPLATE));
               	//items
               	player.getInventory().setItem(1, new ItemStack(Material.WOOD_SWORD));
               	player.getInventory().setItem(0, this.blow);
               	player.getInventory().setItem(2, new ItemStack(Material.WOOD_PICKAXE));
           }
           else if(kit == "snowman") {
              	Disguise disguise = new Disguise(this.dcAPI.newEntityID(), DisguiseType.Snowman);
               	this.dcAPI.changePlayerDisguise(player, disguise);
               	player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You have recieved your kit - " + ChatColor.YELLOW + String.valueOf(kit));
               	//armour
               	player.getInventory().setChestplate(new ItemStack(Material.CHAINMAIL_CHESTPLATE));
               	//items
               	player.getInventory().setItem(1, new ItemStack(Material.STONE_SWORD));
               	player.getInventory().setItem(0, this.crystal);
               	player.getInventory().setItem(2, new ItemStack(Material.STONE_PICKAXE));
           }
           else if(kit == "enderman") {
              	Disguise disguise = new Disguise(this.dcAPI.newEntityID(), DisguiseType.Enderman);
               	this.dcAPI.changePlayerDisguise(player, disguise);
               	player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You have recieved your kit - " + ChatColor.YELLOW + String.valueOf(kit));
               	//armour
               	player.getInventory().setChestplate(new ItemStack(Material.CHAINMAIL_CHESTPLATE));
               	//items
               	player.getInventory().setItem(1, new ItemStack(Material.STONE_SWORD));
               	player.getInventory().setItem(0, this.teleport);
               	player.getInventory().setItem(2, new ItemStack(Material.STONE_PICKAXE));
           }
           else if(kit == "slime") {
              	Disguise disguise = new Disguise(this.dcAPI.newEntityID(), DisguiseType.Slime);
               	this.dcAPI.changePlayerDisguise(player, disguise);
               	player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You have recieved your kit - " + ChatColor.YELLOW + String.valueOf(kit));
               	//armour
               	player.getInventory().setChestplate(new ItemStack(Material.CHAINMAIL_CHESTPLATE));
               	//items
               	player.getInventory().setItem(1, new ItemStack(Material.STONE_SWORD));
               	player.getInventory().setItem(0, this.jump);
               	player.getInventory().setItem(2, new ItemStack(Material.STONE_PICKAXE));
           }
           else if(kit == "blaze") {
              	Disguise disguise = new Disguise(this.dcAPI.newEntityID(), DisguiseType.Blaze);
               	this.dcAPI.changePlayerDisguise(player, disguise);
               	player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You have recieved your kit - " + ChatColor.YELLOW + String.valueOf(kit));
               	//armour
               	player.getInventory().setChestplate(new ItemStack(Material.IRON_CHESTPLATE));
               	//items
               	player.getInventory().setItem(1, new ItemStack(Material.IRON_SWORD));
               	player.getInventory().setItem(0, this.bomb);
               	player.getInventory().setItem(2, new ItemStack(Material.IRON_PICKAXE));
           }
           else if(kit == "wither") {
              	Disguise disguise = new Disguise(this.dcAPI.newEntityID(), DisguiseType.Wither);
               	this.dcAPI.changePlayerDisguise(player, disguise);
               	player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You have recieved your kit - " + ChatColor.YELLOW + String.valueOf(kit));
               	//armour
               	player.getInventory().setChestplate(new ItemStack(Material.IRON_CHESTPLATE));
               	//items
               	player.getInventory().setItem(1, new ItemStack(Material.IRON_SWORD));
               	player.getInventory().setItem(0, this.blind);
               	player.getInventory().setItem(2, new ItemStack(Material.IRON_PICKAXE));
           }
           else if(kit == "pigman") {
              	Disguise disguise = new Disguise(this.dcAPI.newEntityID(), DisguiseType.PigZombie);
               	this.dcAPI.changePlayerDisguise(player, disguise);
               	player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You have recieved your kit - " + ChatColor.YELLOW + String.valueOf(kit));
               	//armour
               	player.getInventory().setChestplate(new ItemStack(Material.IRON_CHESTPLATE));
               	//items
               	player.getInventory().setItem(1, new ItemStack(Material.IRON_SWORD));
               	player.getInventory().setItem(0, this.speed);
               	player.getInventory().setItem(2, new ItemStack(Material.IRON_PICKAXE));
           }
           else {
              	// Default for any other value, null included: the zombie kit, with its name
              	// hard-coded in the message.
              	Disguise disguise = new Disguise(this.dcAPI.newEntityID(), DisguiseType.Zombie);
               	this.dcAPI.changePlayerDisguise(player, disguise);
               	player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You have recieved your kit - " + ChatColor.YELLOW + "Zombie");
               	//give items
               	//armour
               	player.getInventory().setChestplate(new ItemStack(Material.LEATHER_CHESTPLATE));
               	//items
               	player.getInventory().setItem(1, new ItemStack(Material.WOOD_SWORD));
               	player.getInventory().setItem(0, this.knife);
               	player.getInventory().setItem(2, new ItemStack(Material.WOOD_PICKAXE));
           }
       }
  
  
  /**
   * Ticks once a minute and counts n down from 120, one step per run. It broadcasts when n meets
   * the marker t, which then drops by 11, so announcements fall at 120, 109, 98 … 21 and 10, then
   * every minute from 9 to 1. The kick at n == 0 comes on the 121st run, 120 minutes in.
   */
  public void StartBattlePhase(){
	  phase = 3;
	  Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "Battle phase has started");
	  // The task is never cancelled here. Once n reaches 0, every later run kicks everyone online
	  // again.
	  new BukkitRunnable() {
	    	int n = 120;
	    	int t = 120;
	        public void run() {
	        	// Example: on the first run n=t=120, so "120 minutes" is broadcast, the loop takes
	        	// 11 off t (giving 109), and n becomes 119.
	        	if(n == t) {
		    	  Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "Game ending in " + ChatColor.RED + n + ChatColor.DARK_GREEN + " minutes");
		    	  // i runs from 0 to 10 inclusive, so the loop body runs 11 times.
		    	  for(int i = 0; i <= 10; i++) {
		    		  t--;
		    	  }
		    	  n--;
	        	}
	        	else if(n != t && n > 10) {
	        		// Silent minutes: n counts down until it meets t again, and then the first
	        		// branch announces.
	        		n--;
	        	}
	        	else if(n != t && n < 10 && n > 0) {
	        		// Nine down to one are announced every minute. Ten was already announced by
	        		// the first branch, because t reached 10 at the same time as n.
	        		Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "Game ending in " + ChatColor.RED + n + ChatColor.DARK_GREEN + " minutes");
	        		n--;
	        	}
	        	else if (n == 0) {
	        		// Kicking players here is the only way this method ends the game.
	        		for(Player p : Bukkit.getOnlinePlayers()) {
	        			p.getPlayer().kickPlayer("Game ended");
	        		}
	        	}
	        }
	    }.runTaskTimer(this, 0L, 1200L);
  }
  /**
   * Announces, then counts 60 seconds down one second at a time. It broadcasts at 60, 45, 30 and
   * 20 and every second from 10 to 1, then on the 61st run assigns teams and starts the build
   * phase.
   */
  public void StartCountdown(){
	  Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "Server has enough players");
	  // 20 ticks is one second. The first run comes on the next tick, so the build phase begins 60
	  // seconds after this call.
	  new BukkitRunnable() {
	    	int sec = 60;
	        public void run() {
	        	// Each "silent" branch below only decrements, so the broadcasts land exactly on
	        	// 60, 45, 30 and 20.
	        	if (sec == 60) {
		        	Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "Build phase starting in " + ChatColor.RED + sec + ChatColor.DARK_GREEN + " seconds");
		        	sec--;
	        	}
	        	else if (sec < 60 && sec > 45) {
	        			sec--;
	        	}
	        	else if (sec == 45) {
	        		Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "Build phase starting in " + ChatColor.RED + sec + ChatColor.DARK_GREEN + " seconds");
	        		sec--;
	        	}
	        	else if (sec < 45 && sec > 30) {
	        			sec--;
	        	}
	        	else if (sec == 30) {
	        		Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "Build phase starting in " + ChatColor.RED + sec + ChatColor.DARK_GREEN + " seconds");
	        		sec--;
	        	}
	        	else if (sec < 30 && sec > 20) {
	        			sec--;
	        	}
	        	else if (sec == 20) {
	        		Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "Build phase starting in " + ChatColor.RED + sec + ChatColor.DARK_GREEN + " seconds");
	        		sec--;
	        	}
	        	else if (sec < 20 && sec > 10) {
	        			sec--;
	        	}
	        	else if (sec <= 10 && sec > 0) {
	        			// The last ten seconds are announced every second.
	        			Bukkit.broadcastMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "Build phase starting in " + ChatColor.RED + sec + ChatColor.DARK_GREEN + " seconds");
	        			sec--;
	        		}
	        	else if(sec == 0) {
	        		//setupteams
	        		for (Player player : Bukkit.getOnlinePlayers())
	        		{
	        	    	// Every online player not already on red or blue is placed on a team
	        	    	// before the kits are handed out.
	        	    	TeamJoin(player);
	        		}
	        		// Cancels every task this plugin has scheduled, including this countdown and
	        		// the banner rotation. StartBuildPhase then schedules its own timer.
	        		Bukkit.getScheduler().cancelTasks(plugin);
	        		// The build phase starts on the same run, right after the teams are filled.
	        		StartBuildPhase();
	        		sec--;
	        		}
	        }
	    }.runTaskTimer(this, 0L, 20L);
  }
  
  /**
   * Balances the teams: a player already on red or blue is left alone, the smaller team gets the
   * new player, and a tie is settled by a coin flip. Example: red 3 and blue 2 sends the player to
   * blue. Spectator membership is not checked.
   */
  public void TeamJoin(Player player) {
	  if(!red.hasPlayer(player) && !blue.hasPlayer(player)) {
	  if(red.getSize() > blue.getSize()) {
		  blue.addPlayer(player);
		  player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You have joined " + ChatColor.BLUE + "Blue team");
	  }
	  else if (blue.getSize() > red.getSize()) {
		  red.addPlayer(player);
		  player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You have joined " + ChatColor.RED + "Red team");
	  }
	  else if (new Random().nextBoolean()) {
		  // A new Random is created on each tie. nextBoolean true means red, false means blue.
		  red.addPlayer(player);
		  player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You have joined " + ChatColor.RED + "Red team");
	  }
	  else {
		  blue.addPlayer(player);
		  player.sendMessage(ChatColor.GREEN + "[Battle Dome] " + ChatColor.DARK_GREEN + "You have joined " + ChatColor.BLUE + "Blue team");
	  }
	  }
  }
}
