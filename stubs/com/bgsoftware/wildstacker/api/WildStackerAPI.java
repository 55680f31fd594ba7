// Stand-in for WildStacker's WildStackerAPI: static access to the stacker and its stacked entities.
package com.bgsoftware.wildstacker.api;

import com.bgsoftware.wildstacker.api.objects.StackedEntity;

import org.bukkit.entity.LivingEntity;

public class WildStackerAPI {
    private static final WildStacker wildStacker = new WildStacker();

    public static WildStacker getWildStacker() { return wildStacker; }

    public static StackedEntity getStackedEntity(LivingEntity entity) {
        return wildStacker.getSystemManager().getStackedEntity(entity);
    }
}
