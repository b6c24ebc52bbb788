/* Stand-in for the Bukkit API, not the real one: only what MutualCombat calls. */
package org.bukkit.entity;

public interface Entity {

    String getName();

    void sendMessage(String message);

    void setGlowing(boolean flag);
}
