/* Stand-in for the Bukkit API, not the real one: only what MutualCombat calls. */
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message) {
        super(message);
    }
}
