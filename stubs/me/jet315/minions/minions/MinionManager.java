// Stand-in for JetsMinions' minion manager: minion types and placed minions; placing and picking up fire its events.
package me.jet315.minions.minions;

import me.jet315.minions.events.MinionPickupEvent;
import me.jet315.minions.events.PreMinionPlaceEvent;
import me.jet315.minions.storage.MinionProperties;
import me.jet315.minions.utils.NBTUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class MinionManager {
    private final Map<String, MinionProperties> types = new ConcurrentHashMap<>();
    private final HashMap<String, MinionFileConfiguration> minionFile = new HashMap<>();
    /** Placed minions: armour stand UUID to minion type. */
    private final Map<UUID, String> minions = new ConcurrentHashMap<>();

    public void registerMinion(MinionProperties properties, MinionFileConfiguration file) {
        types.put(properties.getIdentifier().toLowerCase(), properties);
        minionFile.put(properties.getIdentifier(), file);
    }

    public MinionProperties getMinionProperties(String type) {
        return type == null ? null : types.get(type.toLowerCase());
    }

    public HashMap<String, MinionFileConfiguration> getMinionFile() { return minionFile; }

    public boolean isMinion(Entity entity) { return minions.containsKey(entity.getUniqueId()); }

    /** The player places the minion item held in the main hand; returns the minion, or null when it is not one or a listener cancels. */
    public Entity placeMinion(Player player, Location location) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        MinionProperties properties = getMinionProperties(NBTUtils.getNBTData(hand, "type"));
        if (properties == null)
            return null;
        PreMinionPlaceEvent event = new PreMinionPlaceEvent(player, location);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return null;
        Entity stand = location.getWorld().spawnEntity(location, EntityType.ARMOR_STAND);
        minions.put(stand.getUniqueId(), properties.getIdentifier());
        hand.setAmount(hand.getAmount() - 1);
        return stand;
    }

    /** The player picks a placed minion up and gets its item back. */
    public boolean pickupMinion(Player player, Entity minion) {
        String type = minions.remove(minion.getUniqueId());
        if (type == null)
            return false;
        minion.remove();
        HashMap<String, String> values = new HashMap<>();
        values.put("type", type);
        ItemStack item = NBTUtils.setNBTData(getMinionProperties(type).getDisplayItem().clone(), values);
        Bukkit.getPluginManager().callEvent(new MinionPickupEvent(player, item));
        player.getInventory().addItem(item);
        return true;
    }
}
