/*
 * On quit, finds the first combat record holding the player, removes them from it and notes
 * whether that record was in active combat. If it was and combat-log bans are enabled, the
 * player's name gets a timed ban. Its reason is the localized message with the expiry date filled
 * in. Expiry and displayed date come from the same Date, so they match.
 */
package me.view.mutualcombat.work;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.view.mutualcombat.MutualCombat;
import me.view.mutualcombat.MutualEvent;
import me.view.mutualcombat.classes.CombatData;
import me.view.mutualcombat.data.MutualLocale;
import me.view.mutualcombat.data.MutualSettings;

import org.bukkit.BanList;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuit implements Listener {

	private MutualCombat plugin;
	
	private MutualEvent mutualEvent;
	private MutualSettings mutualSettings;
	private MutualLocale mutualLocale;
	
	public PlayerQuit(MutualCombat plugin, MutualEvent mutualEvent) {
		this.plugin = plugin;

		this.mutualEvent = mutualEvent;
		this.mutualSettings = mutualEvent.getSettings();
		this.mutualLocale = mutualEvent.getLocale();
		
		plugin.getServer().getPluginManager().registerEvents(this, plugin); 
	}
	
	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		
		Player player = e.getPlayer();
		boolean banResult = false;
		
		// Only one record is handled; the labelled break leaves right after removePlayer, so
		// iteration does not go on over a list the removal may change.
		search: for (CombatData searchData : mutualEvent.getCombatData()) {
			
			if (searchData.containsPlayer(player)) {
				
				// Read before removePlayer so the record's state is taken while the player is
				// still in it.
				if (searchData.inCombat()) {
					banResult = true;
				}
				
				searchData.removePlayer(player, false);
				break search;
			}	
		}
		
		if (banResult && mutualSettings.getBoolean("combat_log.ban.enabled")) {
			
			Calendar cal = Calendar.getInstance();
			// The duration is in seconds from now; 3600 gives an expiry one hour after the quit.
			cal.add(Calendar.SECOND, mutualSettings.getInteger("combat_log.ban.duration"));
			Date date = cal.getTime();
			
			// Month first with a 24-hour clock in the default time zone; %nl% becomes a newline so
			// the ban text can span lines.
			DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");  
	        
			String strDate = dateFormat.format(date);
					
	        String banMessage =  mutualLocale.getResponse("combat_log_ban", true)
	        		.replace("%date%", strDate).replace("%nl%", "\n");
			
			// PlayerLogin later trims the kick message of bans whose text contains the locale
			// prefix.
			plugin.getServer().getBanList(BanList.Type.NAME).addBan(player.getName(), banMessage, date, null);
		}
		
	}
}
