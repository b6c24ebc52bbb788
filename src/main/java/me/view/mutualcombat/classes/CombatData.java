/*
 * Tracks one fight from its first hits to its end. The constructor gives two players counts of 0
 * and 1, adds them to the request glow team and schedules an expiry that discards the record if
 * combat never starts. updateHits raises counts until every player reaches requiredHits;
 * beginCombat then moves everyone to combat glow and starts a removal timer for each player, which
 * every later hit restarts. removePlayer drops a player and notifies the rest, and once one or
 * none remain, endCombat cancels the timers and removes the record from MutualEvent.
 */
package me.view.mutualcombat.classes;

import java.util.HashMap;

import me.view.mutualcombat.MutualCombat;
import me.view.mutualcombat.MutualEvent;
import me.view.mutualcombat.MutualTeam;
import me.view.mutualcombat.data.MutualLocale;
import me.view.mutualcombat.data.MutualSettings;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Team;

/**
 * Instances of this class contain data regarding the players
 * combat status.
 */
public class CombatData {

	private MutualCombat plugin;
	private MutualEvent mutualEvent;
	private MutualLocale mutualLocale;
	private MutualSettings mutualSettings;
	private MutualTeam mutualTeam;

	private boolean inCombat = false;

	private int requiredHits = 1;

	/**
	 * Maps each player to their hit count. Once combat starts, counts are no longer compared and
	 * the map mainly records membership.
	 */
	private HashMap<Player, Integer> players = new HashMap<>();
	/**
	 * Maps each player to the scheduler id of their pending removal task.
	 */
	private HashMap<Player, Integer> canceler = new HashMap<>();

	public CombatData(MutualEvent mutualEvent, Player playerOne, Player playerTwo)
	{
		this.plugin = mutualEvent.getPlugin();
		this.mutualEvent = mutualEvent;
		this.mutualLocale = mutualEvent.getLocale();
		this.mutualSettings = mutualEvent.getSettings();
		this.mutualTeam = mutualEvent.getTeam();

		this.requiredHits = mutualSettings.getInteger("combat.required_mutual_hits");

		players.put(playerOne, 0);
		// With requiredHits 2 the counts start at 0,1. updateHits(playerOne) gives 1,1, then
		// playerTwo gives 1,2, then playerOne gives 2,2 and combat begins.
		players.put(playerTwo, 1);

		updateStatus(playerOne, true, "request");
		updateStatus(playerTwo, true, "request");

		final CombatData scoped = this;
		// The delay is the setting times 20 ticks per second; for example, 10 gives 200 ticks.
		plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable(){
			@Override
			public void run() {
				if (inCombat || players.size() <= 1)
				{
					return;
				}

				for (Player player : players.keySet())
				{
					player.sendMessage(mutualLocale.getResponse("expired_combat", true));
					updateStatus(player, false, "");
				}

				mutualEvent.removeData(scoped);
			}
		}, 20 * mutualSettings.getInteger("combat.duration_end"));
	}

	private void updateStatus(Player player, boolean glow, String status)
	{

		// With glow off in settings, team membership and glowing are left untouched, so every
		// status change does nothing.
		if (!mutualSettings.getBoolean("combat.glow"))
		{
			return;
		}

		String playerName = player.getName();
		Team requestTeam = mutualTeam.getRequestTeam();
		Team combatTeam = mutualTeam.getCombatTeam();

		if (requestTeam.hasEntry(playerName))
		{
			requestTeam.removeEntry(playerName);
		}

		if (combatTeam.hasEntry(playerName))
		{
			combatTeam.removeEntry(playerName);
		}

		// Both teams are cleared first, so a player is in at most one. An empty status leaves them
		// in neither.
		switch (status)
		{
			case "combat":
			{
				combatTeam.addEntry(playerName);
				break;
			}
			case "request":
			{
				requestTeam.addEntry(playerName);
				break;
			}
		}

		player.setGlowing(glow);
	}

	private String getPlayersAsString()
	{
		String playersString = "";
		for (Player player : players.keySet())
		{
			playersString += player.getName() + ", ";
		}
		// Trims the trailing ", ", so two players give "A, B".
		return playersString.substring(0, playersString.length() - 2);
	}

	private void beginCombat()
	{

		inCombat = true;
		for (Player player : players.keySet())
		{
			player.sendMessage(mutualLocale.getResponse("in_combat", true)
					.replace("%players%", getPlayersAsString()));
			updateStatus(player, true, "combat");

			beginDuration(player);
		}

		plugin.getServer().broadcastMessage(mutualLocale.getResponse("began_combat", true)
				.replace("%players%", getPlayersAsString()));
	}

	private void beginDuration(Player player)
	{
		// The delay is one tick past the request expiry; for example, 10 gives 201. The id is kept
		// so a later hit or endCombat can cancel the task.
		canceler.put(player, plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable(){
			@Override
			public void run() {
				removePlayer(player, false);
			}
		}, 20 * mutualSettings.getInteger("combat.duration_end") + 1));
	}

	private void endCombat()
	{

		// Set player status as not in combat
		for (Player player : players.keySet())
		{
			updateStatus(player, false, "");

			player.sendMessage(mutualLocale.getResponse("left_combat", true));
		}

		// Cancel all pending removal tasks
		for (int cancelers : canceler.values())
		{
			// The remaining player keeps their map entry, but with their timer cancelled, nothing
			// removes them later.
			plugin.getServer().getScheduler().cancelTask(cancelers);
		}

		mutualEvent.removeData(this);
	}

	public void updateHits(Player player)
	{
		if (!inCombat)
		{
			// The player must already be in the map, because a missing count unboxes null and
			// throws.
			int curHits = players.get(player);
			players.put(player, curHits + 1);

			boolean beginCombat = true;
			for (int hits : players.values())
			{
				if (hits < requiredHits)
				{
					beginCombat = false;
					break;
				}
			}

			if (beginCombat)
			{
				beginCombat();
			}

			return;
		}

		// If a removal task is already pending, cancel it
		if (canceler.containsKey(player))
		{
			plugin.getServer().getScheduler().cancelTask(canceler.get(player));
		}
		else
		{
			// Player has no pending removal task yet, put them in combat
			updateStatus(player, true, "combat");
			// A newcomer joins the running fight with count 1. The put comes before the message,
			// so the listed names include them.
			players.put(player, 1);
			player.sendMessage(mutualLocale.getResponse("in_combat", true)
					.replace("%players%", getPlayersAsString()));
		}

		//Begin duration and add to cancel
		beginDuration(player);
	}

	public void removePlayer(Player player, boolean died)
	{

		if (!players.containsKey(player))
		{
			// removePlayer drops the task id without cancelling the task, so the timer can still
			// fire later and stop here.
			return;
		}

		players.remove(player);
		canceler.remove(player);
		updateStatus(player, false, "");
		player.sendMessage(mutualLocale.getResponse("left_combat", true));

		for (Player notifyPlayer : players.keySet())
		{
			notifyPlayer.sendMessage((died ?
					mutualLocale.getResponse("player_died", true).replace("%player%", player.getName())
					: mutualLocale.getResponse("player_left", true).replace("%player%", player.getName())
			));
		}

		// If combat has ended
		if (players.size() <= 1)
		{
			// endCombat tells the last player they left and removes this record from the shared
			// list.
			endCombat();
		}
	}

	public boolean containsPlayer(Player player)
	{
		return players.containsKey(player);
	}

	public int getHits(Player player)
	{
		// Unboxes the count, so calling this for a player outside the record throws.
		return players.get(player);
	}

	public boolean inCombat()
	{
		return inCombat;
	}
}
