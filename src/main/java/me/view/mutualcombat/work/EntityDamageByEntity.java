/*
 * Turns player-on-player hits into a consent handshake kept in the CombatData list shared through
 * MutualEvent. A first hit deals no damage and opens a pending record pairing victim and damager.
 * Later hits between the pair are counted with updateHits and do no damage until the pair is in
 * combat. A damager already paired with someone else has the hit cancelled. When combat is
 * disabled in settings, all damage between players is cancelled.
 */
package me.view.mutualcombat.work;

import me.view.mutualcombat.MutualCombat;
import me.view.mutualcombat.MutualEvent;
import me.view.mutualcombat.classes.CombatData;
import me.view.mutualcombat.data.MutualLocale;
import me.view.mutualcombat.data.MutualSettings;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class EntityDamageByEntity implements Listener {

	
	private MutualEvent mutualEvent;
	private MutualSettings mutualSettings;
	private MutualLocale mutualLocale;
	
	public EntityDamageByEntity(MutualCombat plugin, MutualEvent mutualEvent) {
		this.mutualEvent = mutualEvent;
		this.mutualSettings = mutualEvent.getSettings();
		this.mutualLocale = mutualEvent.getLocale();
		
		plugin.getServer().getPluginManager().registerEvents(this, plugin); 
	}
	
	@EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent e) {
		
		Entity mainEntity = e.getEntity();
		Entity mainDamager = e.getDamager();
		
		if (mainEntity instanceof Player && mainDamager instanceof Player) {
			
			if (!mutualSettings.getBoolean("combat.enabled")) {
				e.setCancelled(true);
				return;
			}
			
			Player player = (Player) mainEntity;
			Player damager = (Player) mainDamager;
			
			CombatData hitCombatData = null;
			boolean fromDamager = false;
			
			for (CombatData searchData : mutualEvent.getCombatData()) {
				
				// The first record holding the damager decides the case: if it also holds the
				// victim it is the pair's own record, otherwise the damager is tied up elsewhere;
				// records holding only the victim are ignored.
				if (searchData.containsPlayer(damager) && searchData.containsPlayer(player)) {
					hitCombatData = searchData;
					break;
				} else if (searchData.containsPlayer(damager)) {
					fromDamager = true;
					hitCombatData = searchData;
					break;
				}
			}
			
			// The damager is already in or waiting on a combat with someone else
			if (fromDamager) {
				e.setCancelled(true);
				damager.sendMessage(mutualLocale.getResponse("wait_combat", true).replace("%player%", player.getName()));
				return;
			}
			
			// No record yet, so this hit only opens the request: damage is zeroed, the victim gets
			// the start message and the damager the request message.
			if (hitCombatData == null) {
				
				e.setDamage(0);
				
				hitCombatData = new CombatData(mutualEvent, player, damager);
				mutualEvent.addCombatData(hitCombatData);
				
				player.sendMessage(mutualLocale.getResponse("start_combat", true).replace("%player%", damager.getName()));
				damager.sendMessage(mutualLocale.getResponse("request_combat", true).replace("%player%", player.getName()));
				
				return;
				
			} else if (!hitCombatData.inCombat()) {
				
				e.setDamage(0);
			}
			
			hitCombatData.updateHits(damager);
			
			// Checked after updateHits: while the pair is still not in combat, once the damager's
			// count reaches the setting (with 3, any hit leaving the count at 3 or more), further
			// hits are cancelled and the damager is told to wait for the other side.
			if (!hitCombatData.inCombat() && hitCombatData.getHits(damager) >= mutualSettings.getInteger("combat.required_mutual_hits")) {
				
				damager.sendMessage(mutualLocale.getResponse("wait_hit", true));
				e.setCancelled(true);
			}
		}
		
	}
}
