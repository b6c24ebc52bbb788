/* Stand-in for the Bukkit API, not the real one: only what MutualCombat calls. */
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server {

    BukkitScheduler getScheduler();

    ScoreboardManager getScoreboardManager();

    Player getPlayer(String name);

    PluginManager getPluginManager();

    int broadcastMessage(String message);

    BanList getBanList(BanList.Type type);
}
