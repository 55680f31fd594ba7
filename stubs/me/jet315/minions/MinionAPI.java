// Stand-in for JetsMinions' MinionAPI: tells whether an entity is a placed minion.
package me.jet315.minions;

import org.bukkit.entity.Entity;

public class MinionAPI {

    public static boolean isMinion(Entity entity) {
        return Core.getInstance().getMinionManager().isMinion(entity);
    }
}
