package me.view.mutualcombat;

import java.util.Set;
import java.util.TreeSet;

import me.view.mutualcombat.data.MutualSettings;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

/**
 * This class is used for creating the request and combat
 * glow teams.
 */
public class MutualTeam {

	private MutualCombat plugin;
	private Team requestTeam;
	private Team combatTeam;

	/*
	 * Constructor for Mutual Team
	 * Will create the teams on the next server tick
	 */
	public MutualTeam(MutualCombat plugin)
	{
		this.plugin = plugin;
		MutualSettings mutualSettings = plugin.getSettings();

		// Lookup and colouring run on the next server tick, not in the constructor. Until that
		// task runs, both getters return null.
		plugin.getServer().getScheduler().runTask(plugin, new Runnable() {
			@Override
			public void run()
			{
				ScoreboardManager boardManager = plugin.getServer().getScoreboardManager();
				Scoreboard mainScoreboard = boardManager.getMainScoreboard();

				// Teams left on the main scoreboard are reused, because registerNewTeam rejects a
				// name that already exists.
				requestTeam = mainScoreboard.getTeam("requestTeam");
				combatTeam = mainScoreboard.getTeam("combatTeam");

				if (requestTeam == null) {
					requestTeam = mainScoreboard.registerNewTeam("requestTeam");
				}

				if (combatTeam == null) {
					combatTeam = mainScoreboard.registerNewTeam("combatTeam");
				}

				requestTeam.setAllowFriendlyFire(true);
				combatTeam.setAllowFriendlyFire(true);
				// The setting must name a ChatColor constant exactly, such as RED.
				// ChatColor.valueOf throws otherwise.
				requestTeam.setColor(ChatColor.valueOf(mutualSettings.getString("combat.request_glow")));
				combatTeam.setColor(ChatColor.valueOf(mutualSettings.getString("combat.combat_glow")));
			}
		});
	}

	/*
	 * Remove the teams along with the glow
	 * of the players who are part of it
	 */
	public void kill()
	{
		// Merging into one set handles each name once, even if it is listed in both teams.
		Set<String> newSet = new TreeSet<>();
		newSet.addAll(requestTeam.getEntries());
		newSet.addAll(combatTeam.getEntries());

		for (String entry : newSet) {
			Player player = plugin.getServer().getPlayer(entry);

			// Names of players who are not online are skipped.
			if (player == null)
			{
				continue;
			}

			player.setGlowing(false);
		}

		requestTeam.unregister();
		combatTeam.unregister();
	}

	/*
	 * Getters
	 */
	public Team getRequestTeam()
	{
		return requestTeam;
	}

	public Team getCombatTeam()
	{
		return combatTeam;
	}

}
