/*
 * Keeps the shared list of CombatData records and passes the plugin's settings, locale and team to
 * whoever holds this object. Its constructor builds the four listener objects and gives each this
 * instance. CombatData uses the same instance to drop itself from the list.
 */
package me.view.mutualcombat;

import java.util.ArrayList;

import me.view.mutualcombat.classes.CombatData;
import me.view.mutualcombat.data.MutualLocale;
import me.view.mutualcombat.data.MutualSettings;
import me.view.mutualcombat.work.EntityDamageByEntity;
import me.view.mutualcombat.work.PlayerDeath;
import me.view.mutualcombat.work.PlayerLogin;
import me.view.mutualcombat.work.PlayerQuit;

/**
 * This class initiates the event listeners
 */
public class MutualEvent {

    private MutualCombat plugin;
    private MutualSettings mutualSettings;
    private MutualLocale mutualLocale;
    private MutualTeam mutualTeam;

    /**
     * One record per pending or running fight. getCombatData hands out this same live list, so
     * additions and removals made through it are seen everywhere.
     */
    private ArrayList<CombatData> combatData = new ArrayList<>();

    public MutualEvent(MutualCombat plugin) {
        this.plugin = plugin;
        this.mutualSettings = plugin.getSettings();
        this.mutualLocale = plugin.getLocale();
        this.mutualTeam = plugin.getTeam();
        // Runs after the plugin's settings, locale and team are read into the fields above, so the
        // listeners can reach them through this object.
        new EntityDamageByEntity(plugin, this);
        new PlayerQuit(plugin, this);
        new PlayerDeath(plugin, this);
        new PlayerLogin(plugin, this);
    }
    
    public MutualSettings getSettings()
    {
    	return mutualSettings;
    }
    
    public MutualLocale getLocale()
    {
    	return mutualLocale;
    }

    public MutualCombat getPlugin()
    {
    	return plugin;
    }
    
    public MutualTeam getTeam()
    {
    	return mutualTeam;
    }

    /**
     * Matches by equals, which CombatData does not override here, so only the same record is
     * removed. An absent record leaves the list unchanged.
     */
    public void removeData(CombatData combatData)
    {
    	this.combatData.remove(combatData);
    }

    public ArrayList<CombatData> getCombatData()
    {
    	return combatData;
    }

    public void addCombatData(CombatData combatData) {
    	this.combatData.add(combatData);
    }

}
