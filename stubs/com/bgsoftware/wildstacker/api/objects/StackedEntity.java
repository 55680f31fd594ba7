// Stand-in for WildStacker's StackedEntity: one living entity standing for a stack of them.
package com.bgsoftware.wildstacker.api.objects;

import com.bgsoftware.wildstacker.api.handlers.SystemManager;

import org.bukkit.entity.EntityType;

public class StackedEntity {
    private final SystemManager manager;
    private final EntityType type;
    private volatile int stackAmount = 1;

    public StackedEntity(SystemManager manager, EntityType type) {
        this.manager = manager;
        this.type = type;
    }

    public int getStackAmount() { return stackAmount; }

    public void setStackAmount(int stackAmount) { this.stackAmount = stackAmount; }

    public boolean isWhitelisted() {
        return manager.getWhitelist().isEmpty() || manager.getWhitelist().contains(type);
    }
}
