package me.view.mutualcombat.data;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import me.view.mutualcombat.MutualCombat;
import me.view.mutualcombat.util.MutualLog;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 *
 * This class is dedicated to managing the
 * settings file of the plugin. This will allow
 * the server to personalize MutualCombat to their
 * needs.
 *
 */
public class MutualSettings {

    private MutualCombat plugin;
    private MutualLog mutualLog;

    private File settingsFile;
    private FileConfiguration settingsConfig;

    /*
    * Constructor for Mutual Settings
    *
    * @param plugin instance of the plugin
    */
    public MutualSettings(MutualCombat plugin) {
        this.plugin = plugin;
        this.mutualLog = plugin.getLog();

        init();
    }

    /*
    * Creates the settings configuration
    */
    private void init() {
        boolean checkForUpdates = false;
        boolean readable = true;
        // settings.yml lives in the plugin's data folder. On first run the jar's copy is written
        // there.
        settingsFile = new File(plugin.getDataFolder(), "settings.yml");
        
        if (!settingsFile.exists()) {

            settingsFile.getParentFile().mkdirs();
            plugin.saveResource("settings.yml", false);

        }
        else
        {
            checkForUpdates = true;
        }

        settingsConfig = new YamlConfiguration();
        try {
            // If loading fails, settingsConfig stays empty, and the getters fall back to null, 0,
            // 0.0 and false.
            settingsConfig.load(settingsFile);
        } catch (IOException | InvalidConfigurationException e) {
            mutualLog.error(e.getMessage());
            readable = false;
        }

        String version = plugin.getDescription().getVersion();

        if (checkForUpdates) {

            // On a version mismatch, keys the file lacks are copied from the jar's settings.yml.
            // Values the server changed are kept, and the version is updated.
            if (!version.equals(getString("version")))
            {
                FileConfiguration newSettingsConfig = new YamlConfiguration();
                try {
                    newSettingsConfig.load(new InputStreamReader(plugin.getResource("settings.yml")));
                } catch (IOException | InvalidConfigurationException e) {
                    mutualLog.error(e.getMessage());
                }

                for (String key : newSettingsConfig.getKeys(true))
                {
                    if (!settingsConfig.contains(key)) {
                        settingsConfig.set(key, newSettingsConfig.get(key));
                    }
                }

                settingsConfig.set("version", version);

                // A file that could not be read takes the keys in memory only
                if (readable) {
                    save();
                }
            }
        }
        else
        {
            settingsConfig.set("version", version);
        }
    }

    /*
     *  Saves the settings configuration
     */
    private void save() {
        try {
            settingsConfig.save(settingsFile);
        } catch (IOException e) {
            mutualLog.error(e.getMessage());
        }
    }

    // -------------------------------------------------------------------
    /*
     * Getters
    */

    /*
    * Returns string from settings configuration
    * 
    * @param key configuration key to retrieve
    * 
    * @return the associated value
    */
    public String getString(String key) {
        return settingsConfig.getString(key);
    }
    
    /*
    * Returns double from settings configuration
    * 
    * @param key configuration key to retrieve
    * 
    * @return the associated value
    */
    public double getDouble(String key) {
        return settingsConfig.getDouble(key);
    }
    
    /*
    * Returns integer from settings configuration
    * 
    * @param key configuration key to retrieve
    * 
    * @return the associated value
    */
    public int getInteger(String key) {
        // getInt gives 0 for a missing or non-numeric value. A missing combat.duration_end would
        // then schedule tasks with no delay.
        return settingsConfig.getInt(key);
    }
    
    /*
    * Returns boolean from settings configuration
    * 
    * @param key configuration key to retrieve
    * 
    * @return the associated value
    */
    public boolean getBoolean(String key) {
        // A missing key reads as false, so a missing combat.glow turns glowing off.
        return settingsConfig.getBoolean(key);
    }
    // -------------------------------------------------------------------

}
