/* Stand-in for the Bukkit API, not the real one: only what MutualCombat calls. */
package org.bukkit.scoreboard;

import java.util.Set;

import org.bukkit.ChatColor;

public interface Team {

    void setAllowFriendlyFire(boolean enabled);

    void setColor(ChatColor color);

    Set<String> getEntries();

    boolean hasEntry(String entry);

    void addEntry(String entry);

    boolean removeEntry(String entry);

    void unregister();
}
