/*
 * Reacts to players finishing a potion by looking up whether it is a perk potion through the
 * plugin and, if the drinker qualifies, starting that perk. The plugin reference handles perk
 * lookup, the running-perk check, activation and the message for a duplicate. A perk that is
 * already running cancels the event instead of activating again.
 */
package me.mart.wcdrinkperks;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;

public class DrinkListener implements Listener {

	private WCDrinkPerks DP;
	
	public DrinkListener(WCDrinkPerks plugin)
	{
		this.DP = plugin;
	}
	
	/**
	 * Needs the drink permission. A lore of exactly one line lets anyone drink, and a second lore
	 * line must match the player's name ignoring case. For example, lore line "steve" admits
	 * player "Steve". Empty lore returns false.
	 */
	private boolean canDrink(Player player, ItemStack item) {
		if (player.hasPermission("drinkperks.drink")) {
			// has permission
			// check if limiting to certain player name in lore
			if (item.getItemMeta().getLore().size() == 1) {
				// there is no name required to be in lore
				return true;
			}
			else if (item.getItemMeta().getLore().size() > 1){
				// owner is in lore
				String owner = item.getItemMeta().getLore().get(1);
				return (owner.equalsIgnoreCase(player.getName()));
			}
		}
		return false;
	}
	
    @EventHandler(priority=EventPriority.MONITOR) 
    protected void onPlayerItemConsumeEvent(PlayerItemConsumeEvent event) {

    	// Only potions are handled, and an event another handler has already cancelled is left
    	// alone.
    	if(! event.getItem().getType().equals(Material.POTION) || event.isCancelled() )
    	{
    		return;
    	}
 

    	   ItemStack item = event.getItem();
           Perk perk = DP.getPerk(item);
           
           if( perk == null) { 
        	// not a perk potion
       		return; 
           }
           else { 
        	   	// otherwise is a perk potion
   				Player player = event.getPlayer();
   				if (canDrink(player, item)) {
               		// Activation happens only when this perk is not already running for the
               		// player.
               		if( !(DP.playerRunningPerk(player, perk)) ) {
        				DP.activate(player, perk);
    					// On servers whose version string contains "1.13", the used item is
    					// replaced by hand. A single potion becomes a glass bottle, while a stack
    					// of 3 is set to 2 and a bottle is added to the inventory.
    					if (DP.getServer().getVersion().contains("1.13")) {
    						if (item.getAmount() == 1) {
    							event.setItem(new ItemStack(Material.GLASS_BOTTLE));	
    						}
    						else {
    							item.setAmount(item.getAmount() - 1);
    							event.setItem(item);
    							player.getInventory().addItem(new ItemStack(Material.GLASS_BOTTLE));
    						}
    					}
               		}
               		else {
               			// perk already running
               			DP.perkAlreadyRunning(player, perk);
               			event.setCancelled(true); // do not remove potion
               		}
   				}
           	}
    	

    }


}
