// Stand-in for WildStacker's SystemManager: stacked entities, types allowed to stack, players who hid item names.
package com.bgsoftware.wildstacker.api.handlers;

import com.bgsoftware.wildstacker.api.objects.StackedEntity;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class SystemManager {
    private final Map<UUID, StackedEntity> stacks = new ConcurrentHashMap<>();
    /** Entity types that may stack; empty allows every type. */
    private final Set<EntityType> whitelist = ConcurrentHashMap.newKeySet();
    private final Set<UUID> itemNamesOff = ConcurrentHashMap.newKeySet();

    /** Every living entity is a stack, of one until more are merged into it. */
    public StackedEntity getStackedEntity(LivingEntity entity) {
        return stacks.computeIfAbsent(entity.getUniqueId(), uuid -> new StackedEntity(this, entity.getType()));
    }

    public Set<EntityType> getWhitelist() { return whitelist; }

    public boolean hasItemNamesToggledOff(Player player) { return itemNamesOff.contains(player.getUniqueId()); }

    /** The player's toggle command: switches item names off, or back on. */
    public void toggleItemNames(Player player) {
        if (!itemNamesOff.remove(player.getUniqueId()))
            itemNamesOff.add(player.getUniqueId());
    }
}
