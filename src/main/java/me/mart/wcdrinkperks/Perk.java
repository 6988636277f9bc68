/*
 * Holds one configured perk: the perk name, potion name and lore that identify its potion, a
 * duration in seconds, and the commands for enabling and expiring it. Equality uses only the three
 * identifying strings. shortString and toString build coloured chat summaries, and the longer one
 * appends both command lists.
 */
package me.mart.wcdrinkperks;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

public class Perk {
	private String  perkname;
	private String  potionname;
	private String  potionlore ;
	private long     length;
	private List<String> enablecommands = new ArrayList<String>();
	private List<String> expirecommands = new ArrayList<String>();
	
	/**
	 * The command lists are stored by reference, so later changes made by the caller show through
	 * the getters.
	 */
	public Perk(String name, String pname, String lore, 
			List<String> enc, long len, List<String> exc) {
		perkname = name;
		potionname = pname;
		potionlore = lore;
		length = len;
		enablecommands = enc;
		expirecommands = exc;   
	}
	
	public String getPerkName() {
		return perkname;
	}
	
	public String getPotionName() {
		return potionname;
	}

	public String getPotionLore() {
		return potionlore;
	}

	public List<String> getEnableCommands() {
		return enablecommands;
	}

	public long getLenth() {
		return length;
	}
	
	public List<String> getExpireCommands() {
		return expirecommands;
	}
	
	@Override
	public boolean equals(Object o) {
		if ( o instanceof Perk) {
			Perk op = (Perk) o;
			// Equality ignores case and does not look at length or the command lists. Two perks
			// that differ only in duration count as equal.
			if (op.getPerkName().equalsIgnoreCase(this.perkname)
					&& op.getPotionName().equalsIgnoreCase(this.potionname)
					&& op.getPotionLore().equalsIgnoreCase(this.potionlore)	)
			{
				return true;
			}
		}
		return false;
	}
	

	
	public String shortString () {
		String msg ="";
		String delim = ChatColor.AQUA + ";" + ChatColor.RESET;
		msg += ChatColor.BLUE + "Perkname:";
		msg += ChatColor.RESET + perkname + delim;
		msg += ChatColor.BLUE + "PotionName:";
		msg += ChatColor.RESET + potionname + delim;
		msg += ChatColor.BLUE + "PotionLore:";
		msg += ChatColor.RESET + potionlore + delim;
		msg += ChatColor.BLUE +  "Length:" ;
		msg += ChatColor.RESET + String.valueOf(length) + "s" + delim;
		return msg;
	}
	
	@Override
	public String toString () {
		String msg = shortString();
		msg += ChatColor.AQUA + "\nEnable Commands:\n" + ChatColor.RESET;
		// A null command list prints as an empty section rather than throwing.
		for (String s:(enablecommands != null ? enablecommands : new ArrayList<String>())) {
			msg += s + "\n";
		}
		msg += ChatColor.AQUA + "Expire Commands:\n" + ChatColor.RESET;
		for (String s:(expirecommands != null ? expirecommands : new ArrayList<String>())) {
			msg += s + "\n";
		}
		// Drops the last character, which is always a newline. It comes either from the last
		// expire command or, when that list is empty, from the "Expire Commands:" header.
		return msg.substring(0, msg.length() -1 );
	}

}
