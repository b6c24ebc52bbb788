/*
 * Prints plugin messages to standard output behind a red plugin tag; errors add a second red tag,
 * and setPrefix replaces the first tag for all later calls.
 */
package me.view.mutualcombat.util;

import org.bukkit.ChatColor;

public class MutualLog {

	private String PREFIX = ChatColor.RED + "[MutualCombat] " + ChatColor.RESET;
	
	private final String PREFIX_ERROR = ChatColor.RED + "[Error] ";
	
	public void log(String message) {
		System.out.println(PREFIX + message);
	}
	
	public void error(String error) {
		System.out.println(PREFIX + PREFIX_ERROR + error);
	}
	
	public void setPrefix(String prefix) {
		this.PREFIX = prefix;
	}
}
