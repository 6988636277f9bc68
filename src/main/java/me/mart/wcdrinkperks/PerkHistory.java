/*
 * Records one use of a perk by an Essentials user. The record holds start and end times and an
 * expired flag that markExpired sets and never clears. The UUID comes from the user's config when
 * the record is built. Two records are equal when the user, the perk and the start time all match.
 * toString builds a coloured chat line with the player's name, the perk, how long ago it started,
 * its duration and its expiry status.
 */
package me.mart.wcdrinkperks;

import com.earth2me.essentials.User;
import com.earth2me.essentials.utils.DateUtil;

import java.util.UUID;

import org.bukkit.ChatColor;

public class PerkHistory {
	
	private User user;
	private UUID id;
	private Perk  perk = null;
	private long  starttime;
	private long  endtime;
	private boolean expired;


	
	public PerkHistory(User u, Perk p, long st, long et) {
		init(u, p, st, et, false);
	}
	
	public PerkHistory(User u, Perk p, long st, long et, boolean exp) {
		init(u, p, st, et, exp);
	}
	
	private void init(User u, Perk p, long st, long et, boolean exp) {
		this.user = u;
		// The UUID is read once here, so getUUIDString does not look at the user again.
		this.id = u.getConfigUUID();
		this.perk = p;
		this.starttime = st;
		this.endtime = et;
		this.expired = exp;
				
	}
	
	public String getUUIDString() {
		return this.id.toString();
	}

	public String getPlayerName() {
		return this.user.getName();
	}
	
	public User getUser( ) {
		return this.user;
	}
	public Perk getPerk() {
		return this.perk;
	}

	public long getStartTime() {
		return this.starttime;
	}
	
	public long getEndTime() {
		return this.endtime;
	}
	
	public boolean getExpired() {
		return this.expired;
	}
	
	public boolean isActive() {
		return ! this.expired;
	}
	
	/**
	 * Marks the entry expired.
	 */
	public void markExpired() {
		this.expired = true;
	}
	
	@Override
	public boolean equals(Object o) {
		if ( o instanceof PerkHistory) {
			PerkHistory op = (PerkHistory) o;
			if (
					op.getUser().equals(this.user)
					&& op.getPerk().equals(this.perk)
					&& op.getStartTime() == this.starttime
					)
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String toString () {
		
		String msg = ChatColor.BLUE + user.getName() + ChatColor.WHITE + ":" ;
		
		// A perk with no command lists and zero length is treated as unknown and drawn in red.
		boolean unknownperk = ((this.perk.getEnableCommands() == null)  &&
								(this.perk.getExpireCommands() == null) &&
								(this.perk.getLenth() == 0));
		
		ChatColor c = ChatColor.AQUA;
		if (unknownperk) {
			c = ChatColor.RED;
		}
		msg += c + this.perk.getPerkName() + ChatColor.WHITE + "@" ;        					
		msg += ChatColor.AQUA + DateUtil.formatDateDiff( this.getStartTime())
      	 	+ " ago " + ChatColor.WHITE + " FOR ";
		try {	 	
			// Turns the length in seconds into text such as "3600s", parses it as an offset from
			// now and formats it back, so 3600 reads as about one hour. If that fails, the stack
			// trace is printed and the duration is left out.
			String fortime = DateUtil.formatDateDiff(
					DateUtil.parseDateDiff(String.valueOf(this.perk.getLenth()) +"s", false));     

			msg += c + fortime;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		if (unknownperk) {
			msg += c + "(UNKNOWN perk)";
		}
		else if (expired) {
			msg += ChatColor.GREEN + "(expired)";
		}
		else {
			msg+= ChatColor.RED + "(NOT expired)";
		}
		
		return msg;
	}
}
