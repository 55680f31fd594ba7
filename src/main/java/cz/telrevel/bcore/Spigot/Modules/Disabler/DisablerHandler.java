package cz.telrevel.bcore.Spigot.Modules.Disabler;

import com.google.common.collect.Lists;

import cz.telrevel.bcore.Spigot.Core;
import cz.telrevel.bcore.Spigot.Modules.Disabler.Modules.Cauldron;
import cz.telrevel.bcore.Spigot.Modules.Disabler.Modules.DisablerListener;

import java.util.ArrayList;

public class DisablerHandler {

    private final ArrayList<Disable> disables = Lists.newArrayList();

    /**
     * The listener is registered before the flags load. It reads this handler's list on every
     * event, so later changes apply.
     */
    public DisablerHandler(Core plugin){
        plugin.addListener(new DisablerListener(plugin,this));

        for(String set : plugin.getCfg().getKeys("Disabler.Settings")){
            // If an Enabled sub-key exists, it decides. Otherwise the key itself must be true. An
            // unknown key makes valueOf throw IllegalArgumentException.
            if(plugin.getCfg().exists("Disabler.Settings." + set + ".Enabled")){
                if(plugin.getCfg().getBoolean("Disabler.Settings." + set + ".Enabled")) disables.add(Disable.valueOf(set));
                continue;
            }

            if(plugin.getCfg().getBoolean("Disabler.Settings." + set)){
                disables.add(Disable.valueOf(set));
            }
        }

        // The section form holds the time of day, in ticks, beside Enabled.
        if(isDisabled(Disable.disableTime)) {
            plugin.addScheduler(new DisableTimeTask(plugin.getCfg().getInt("Disabler.Settings.disableTime.Time")), 0, 20, false);
        }

        // Cauldron is registered only when the flag is on at load time.
        if(isDisabled(Disable.disableLavaCauldron)) {
            plugin.addListener(new Cauldron());
        }
    }

    /**
     * Empties the list, so every flag reads as off. Listeners stay registered.
     */
    public void clear(){
        disables.clear();
    }

    public ArrayList<Disable> getDisables() {
        return disables;
    }

    public Boolean isDisabled(Disable disable){
        return getDisables().contains(disable);
    }
}
