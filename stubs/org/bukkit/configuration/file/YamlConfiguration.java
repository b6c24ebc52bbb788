/* Stand-in for the Bukkit API, not the real one: only what MutualCombat calls. */
package org.bukkit.configuration.file;

/** A configuration kept as YAML: FileConfiguration does the work. */
public class YamlConfiguration extends FileConfiguration {
}
