package me.view.mutualcombat.data;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import me.view.mutualcombat.MutualCombat;
import me.view.mutualcombat.util.MutualLog;

import org.bukkit.ChatColor;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 *
 * This class is dedicated to managing the
 * locale file of the plugin. This will allow
 * the server to use different languages for their
 * needs.
 *
 */
public class MutualLocale {
    private MutualCombat plugin;
    private MutualLog mutualLog;
    private File localeFile;
    private FileConfiguration localeConfig;
    private String locale;

    /*
     * Constructor for Mutual Locale
     * Will load the respective locale file
     *
     *  @param plugin instance of the plugin
     */
    public MutualLocale(MutualCombat plugin) {
        this.plugin = plugin;
        this.mutualLog = plugin.getLog();
        this.locale = plugin.getSettings().getString("locale");

        init(false);
    }

    /*
    * Creates the locale configuration
    */
    private void init(boolean forcedEnglish) {
        boolean checkForUpdates = false;
        boolean readable = true;
        // The file is the locale code plus ".yml" in the data folder, so "en" gives en.yml.
        localeFile = new File(plugin.getDataFolder(), locale + ".yml");

        if (!localeFile.exists()) {

            localeFile.getParentFile().mkdirs();

            try {
                // saveResource throws IllegalArgumentException when the jar has no such file. The
                // code then switches to "en" and reloads with forcedEnglish set.
                plugin.saveResource(locale + ".yml", false);
            } catch (IllegalArgumentException e) {
                locale = "en";
                init(true);
                return;
            }

        }
        else
        {
            checkForUpdates = true;
        }

        localeConfig = new YamlConfiguration();
        try {
            localeConfig.load(localeFile);
        } catch (IOException | InvalidConfigurationException e) {
            mutualLog.error(e.getMessage());
            readable = false;
        }

        String version = plugin.getDescription().getVersion();
        if (checkForUpdates) {

            // On a version mismatch, keys from the jar's copy that the file lacks are added.
            // Existing values are never overwritten, and the version is updated.
            if (!version.equals(getString("version")))
            {
                FileConfiguration newLocaleConfig = new YamlConfiguration();
                try {
                    // A locale that the jar lacks has no keys to add
                    InputStream newLocale = plugin.getResource(locale + ".yml");
                    if (newLocale != null) {
                        newLocaleConfig.load(new InputStreamReader(newLocale));
                    }
                } catch (IOException | InvalidConfigurationException e) {
                    mutualLog.error(e.getMessage());
                }

                for (String key : newLocaleConfig.getKeys(true))
                {
                    if (!localeConfig.contains(key)) {
                        localeConfig.set(key, newLocaleConfig.get(key));
                    }
                }

                localeConfig.set("version", version);

                // A file that could not be read takes the keys in memory only
                if (readable) {
                    save();
                }
            }
        }
        else
        {
            // On a fresh copy, the version is set in memory only, because save is not called on
            // this path.
            localeConfig.set("version", version);
        }

        if (forcedEnglish) {
            // Logged after loading, so the message comes from the English file.
            mutualLog.error(getResponse("locale_not_supported", false));
        }
    }
    
    /*
    *  Saves the locale configuration
    */
    private void save() {
        try {
            localeConfig.save(localeFile);
        } catch (IOException e) {
            mutualLog.error(e.getMessage());
        }
    }

    /*
     *  Gets a string from the locale configuration
     *
     *  @param key configuration key to fetch data from
    *
     * @return the value associated to the key
    */
    private String getString(String key) {
        return localeConfig.getString(key);
    }
    
    /*
    *  Returns the locale prefix
    *
    * @return the prefix colored with color codes
    */
    public String getPrefix() {
        return getResponse("prefix", false);
    }

    /*
     * Returns a response from the locale configuration
     * 
     * @param key configuration key to generate response from
     * 
     * @return the value associated to the key as a formatted string
     * 
    */
    public String getResponse(String key, boolean prefix) {
        String response = localeConfig.getString(key);
        if (response == null) {
            mutualLog.error("A locale error was encountered for the key: " + key + ".");
            return "";
        }
        // Both prefix and response go through translateAlternateColorCodes, so "&c" becomes a
        // colour code. A missing key logs an error and yields "", never null.
        return (prefix ? getPrefix() : "") + ChatColor.translateAlternateColorCodes('&', response);
    }
}
