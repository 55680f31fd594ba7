// Stands in for the Spigot server: the data of a block; wall signs also have a facing.
package org.bukkit.craftbukkit.v1_20_R1.block;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.WallSign;

public class CraftBlockData implements BlockData {
    private final Material material;

    protected CraftBlockData(Material material) {
        this.material = material;
    }

    public static CraftBlockData of(Material material) {
        return material.name().endsWith("_WALL_SIGN") ? new CraftWallSign(material) : new CraftBlockData(material);
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public String toString() {
        return "CraftBlockData{" + material + "}";
    }

    public static class CraftWallSign extends CraftBlockData implements WallSign {
        private BlockFace facing = BlockFace.NORTH;

        CraftWallSign(Material material) {
            super(material);
        }

        @Override
        public BlockFace getFacing() {
            return facing;
        }

        /**
         * Any face is kept here; Spigot rejects a face a wall sign cannot take, such as UP.
         */
        public void setFacing(BlockFace facing) {
            this.facing = facing;
        }
    }
}
