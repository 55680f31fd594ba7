// Stand-in for the ChestShop plug-in: keeps the shop signs, firing its events when shops are created and destroyed.
package com.Acrobot.ChestShop;

import com.Acrobot.ChestShop.Events.PreShopCreationEvent;
import com.Acrobot.ChestShop.Events.PreShopCreationEvent.CreationOutcome;
import com.Acrobot.ChestShop.Events.ShopDestroyedEvent;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;

public class ChestShop {
    private static final Set<String> shops = ConcurrentHashMap.newKeySet();

    /** A player writes a shop sign; the shop exists afterwards only if no listener changed the outcome. */
    public static CreationOutcome createShop(Player player, Sign sign) {
        PreShopCreationEvent event = new PreShopCreationEvent(player, sign);
        Bukkit.getPluginManager().callEvent(event);
        if (event.getOutcome() == CreationOutcome.SHOP_CREATED_SUCCESSFULLY)
            shops.add(key(sign));
        return event.getOutcome();
    }

    /** A shop sign is broken; the event fires only for a sign that was a shop. */
    public static void destroyShop(Sign sign) {
        if (shops.remove(key(sign)))
            Bukkit.getPluginManager().callEvent(new ShopDestroyedEvent(sign));
    }

    private static String key(Sign sign) {
        Location loc = sign.getLocation();
        return loc.getWorld().getName() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
    }
}
