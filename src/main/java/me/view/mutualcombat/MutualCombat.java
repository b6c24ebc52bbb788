/*
 * Plugin entry point. On enable it builds the log, settings, locale, team and event objects in a
 * fixed order, because each later constructor reads the earlier ones through these getters. On
 * disable it takes the teams down and logs the shutdown.
 */
package me.view.mutualcombat;

import me.view.mutualcombat.data.MutualLocale;
import me.view.mutualcombat.data.MutualSettings;
import me.view.mutualcombat.util.MutualLog;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * This class is the controller of the plugin
 */
public class MutualCombat extends JavaPlugin {

	// Instances
    private MutualLog mutualLog;
    private MutualSettings mutualSettings;
    private MutualLocale mutualLocale;
    private MutualTeam mutualTeam;

    @Override
    public void onEnable() {
    	
    	// Initiate log first
    	mutualLog = new MutualLog();
    	
    	// Initiate data instances
    	mutualSettings = new MutualSettings(this);
    	// Locale must come after settings because it reads the "locale" key from them. MutualTeam
    	// and MutualEvent in turn read both through the getters.
    	mutualLocale = new MutualLocale(this);
    	
    	// Initiate team instances
    	mutualTeam = new MutualTeam(this);
    	
    	// Initiate event instances
    	new MutualEvent(this);
    	
    	// Log enabled
    	mutualLog.log(mutualLocale.getResponse("enabled", false));
    }

    /**
     * Relies on onEnable having set mutualTeam. kill clears glow on the online members of both
     * teams and unregisters the teams.
     */
    @Override
    public void onDisable() {
    	
    	// Kill the teams
    	mutualTeam.kill();
    	
    	// Log disabled
    	mutualLog.log(mutualLocale.getResponse("disabled", false));
    }
    
    // -------------------------------------------------------------------
    /*
     * Getters
    */
    
    public MutualLog getLog() {
    	return mutualLog;
    }

    public MutualSettings getSettings() {
        return mutualSettings;
    }

    public MutualLocale getLocale() {
        return mutualLocale;
    }
    
    public MutualTeam getTeam() {
        return mutualTeam;
    }
    // -------------------------------------------------------------------

}
