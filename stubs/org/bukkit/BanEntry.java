/* Stand-in for the Bukkit API, not the real one: only what MutualCombat calls. */
package org.bukkit;

import java.util.Date;

public interface BanEntry {

    String getReason();

    Date getExpiration();
}
