/*
 * Rewrites the kick message shown to banned players whose ban text contains the locale prefix,
 * keeping only the reason part of the server's ban notice.
 */
package me.view.mutualcombat.work;

import me.view.mutualcombat.MutualCombat;
import me.view.mutualcombat.MutualEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public class PlayerLogin implements Listener {

	private String prefix;
	
	public PlayerLogin(MutualCombat plugin, MutualEvent mutualEvent) {
		this.prefix = mutualEvent.getLocale().getPrefix();
		
		plugin.getServer().getPluginManager().registerEvents(this, plugin); 
	}
	
	@EventHandler
	public void onLogin(PlayerLoginEvent e) {
		
		// Show only the plugin's own ban reason instead of the default ban message
		if (e.getResult() == PlayerLoginEvent.Result.KICK_BANNED &&
				e.getKickMessage().contains(prefix)) {
			
			// Keeps the text after the first "Reason: " and cuts it at the first removal notice;
			// if that notice is absent, the whole remainder is kept.
			e.setKickMessage(e.getKickMessage().split("Reason: ")[1].split("Your ban will be removed")[0]);
		}
		
	}
	
}
