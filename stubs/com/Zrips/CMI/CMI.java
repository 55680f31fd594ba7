// Stand-in for the CMI plug-in: its users, dynamic signs and cheques (creating and using one fires CMI's events).
package com.Zrips.CMI;

import com.Zrips.CMI.Containers.CMIUser;
import com.Zrips.CMI.Modules.DynamicSigns.CMISign;
import com.Zrips.CMI.events.CMIChequeCreationEvent;
import com.Zrips.CMI.events.CMIChequeUsageEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CMI {
    private static final CMI instance = new CMI();
    private final PlayerManager playerManager = new PlayerManager();
    private final SignManager signManager = new SignManager();

    public static CMI getInstance() { return instance; }

    public PlayerManager getPlayerManager() { return playerManager; }

    public SignManager getSignManager() { return signManager; }

    /** A player turns paper into a cheque; it becomes one unless a listener cancels. */
    public boolean createCheque(Player player, ItemStack cheque) {
        CMIChequeCreationEvent event = new CMIChequeCreationEvent(player, cheque);
        Bukkit.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    /** A player cashes a cheque; unless a listener cancels, one cheque is used up. */
    public boolean useCheque(Player player, ItemStack cheque) {
        CMIChequeUsageEvent event = new CMIChequeUsageEvent(player, cheque);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return false;
        cheque.setAmount(cheque.getAmount() - 1);
        return true;
    }

    public static class PlayerManager {
        public CMIUser getUser(Player player) { return CMIUser.getUser(player); }
    }

    /** Dynamic signs by the block they stand on. */
    public static class SignManager {
        private final Map<String, CMISign> signs = new ConcurrentHashMap<>();

        public void addSign(CMISign sign) { signs.put(key(sign.getSign().getLocation()), sign); }

        public CMISign getByLoc(Location loc) { return signs.get(key(loc)); }

        private static String key(Location loc) {
            return loc.getWorld().getName() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
        }
    }
}
