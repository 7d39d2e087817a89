/*
 * Defines four Bukkit permission nodes under the BattleDomeS prefix as public instance fields, so
 * each new instance builds its own Permission objects.
 */
package com.garravel.battledomeserver.main;

import org.bukkit.permissions.Permission;

public class Permissions {

	// Permissions for various abilities.
	
	public Permission Accountant = new Permission("BattleDomeS.Accountant");
	public Permission Coordinator = new Permission("BattleDomeS.Coordinator");
	public Permission Builder = new Permission("BattleDomeS.Builder");
	public Permission Admin = new Permission("BattleDomeS.Admin");	
}
