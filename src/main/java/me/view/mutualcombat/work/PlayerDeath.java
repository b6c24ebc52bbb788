/*
 * On death, every combat record that includes the dead player has that player removed with the
 * flag set to true. This clears them from each pairing they were in, pending or active.
 */
package me.view.mutualcombat.work;

import java.util.ArrayList;

import me.view.mutualcombat.MutualCombat;
import me.view.mutualcombat.MutualEvent;
import me.view.mutualcombat.classes.CombatData;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class PlayerDeath implements Listener {

	private MutualEvent mutualEvent;
	
	public PlayerDeath(MutualCombat plugin, MutualEvent mutualEvent) {
		this.mutualEvent = mutualEvent;
		
		plugin.getServer().getPluginManager().registerEvents(this, plugin); 
	}
	
	@EventHandler
	public void onDeath(PlayerDeathEvent e) {
		
		Player player = e.getEntity();
		// Iterate over a copy, since removePlayer may modify the combat list
		ArrayList<CombatData> copyData = (ArrayList<CombatData>) mutualEvent.getCombatData().clone();
		for (CombatData searchData : copyData) {
			
			if (searchData.containsPlayer(player)) {
				// Passes true here, while PlayerQuit passes false for a player who leaves.
				searchData.removePlayer(player, true);
			}
			
		}
		
	}
}
