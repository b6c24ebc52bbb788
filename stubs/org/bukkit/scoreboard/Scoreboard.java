/* Stand-in for the Bukkit API, not the real one: only what MutualCombat calls. */
package org.bukkit.scoreboard;

public interface Scoreboard {

    Team getTeam(String teamName);

    Team registerNewTeam(String name);
}
