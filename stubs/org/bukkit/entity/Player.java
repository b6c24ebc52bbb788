/* Stand-in for the Bukkit API, not the real one: only what MutualCombat calls. */
package org.bukkit.entity;

public interface Player extends Entity {
}
