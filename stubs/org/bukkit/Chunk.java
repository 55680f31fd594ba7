// Stands in for the Bukkit API.
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {
    boolean isLoaded();

    boolean load();

    Entity[] getEntities();
}
