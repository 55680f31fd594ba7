// Stands in for the Spigot server: a minecart of any kind (MINECART, MINECART_CHEST, ...).
package org.bukkit.craftbukkit.v1_20_R1.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftInventory;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Minecart;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class CraftMinecart extends CraftEntity implements Minecart {
    public CraftMinecart(EntityType type, Location location) {
        super(UUID.randomUUID(), type, location);
    }

    /** A chest or hopper minecart, holding items; removing it leaves them inside. */
    public static class Storage extends CraftMinecart implements InventoryHolder {
        private final Inventory inventory;

        public Storage(EntityType type, Location location) {
            super(type, location);
            inventory = new CraftInventory(this, InventoryType.CHEST, type == EntityType.MINECART_HOPPER ? 5 : 27, type.name());
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
