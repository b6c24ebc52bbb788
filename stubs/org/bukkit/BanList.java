/* Stand-in for the Bukkit API, not the real one: only what MutualCombat calls. */
package org.bukkit;

import java.util.Date;

public interface BanList {

    enum Type { NAME }

    BanEntry addBan(String target, String reason, Date expires, String source);
}
