// Stands in for the Spigot server: a snapshot of a block.
package org.bukkit.craftbukkit.v1_20_R1.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;

public class CraftBlockState implements BlockState {
    private final Block block;
    private final BlockData data;

    public CraftBlockState(Block block) {
        this(block, block.getBlockData());
    }

    /** A state of the block with other data, e.g. the state a change would leave. */
    public CraftBlockState(Block block, BlockData data) {
        this.block = block;
        this.data = data;
    }

    @Override
    public Block getBlock() {
        return block;
    }

    @Override
    public Material getType() {
        return data.getMaterial();
    }

    @Override
    public Location getLocation() {
        return block.getLocation();
    }

    @Override
    public BlockData getBlockData() {
        return data;
    }

    public static class CraftSign extends CraftBlockState implements Sign {
        public CraftSign(Block block) {
            super(block);
        }
    }
}
