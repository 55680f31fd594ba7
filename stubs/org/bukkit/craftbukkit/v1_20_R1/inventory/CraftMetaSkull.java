// Stands in for the Spigot server: the meta of a player head.
package org.bukkit.craftbukkit.v1_20_R1.inventory;

import java.util.Objects;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Keeps a name; setOwner always succeeds, while the server refuses names over 16 characters.
 */
public class CraftMetaSkull extends CraftMetaItem implements SkullMeta {
    private String owner;

    public String getOwner() {
        return owner;
    }

    @Override
    public boolean setOwner(String owner) {
        this.owner = owner;
        return true;
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        return setOwner(owner == null ? null : owner.getName());
    }

    @Override
    public CraftMetaSkull clone() {
        return (CraftMetaSkull) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(((CraftMetaSkull) o).owner, owner);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hashCode(owner);
    }
}
