// Stands in for the Bukkit API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.Cancellable;

public class CauldronLevelChangeEvent extends BlockEvent implements Cancellable {
    private final ChangeReason reason;
    private final BlockState newState;
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public CauldronLevelChangeEvent(Block block, ChangeReason reason, BlockState newBlock) {
        super(block);
        this.reason = reason;
        this.newState = newBlock;
    }

    public ChangeReason getReason() { return reason; }

    public BlockState getNewState() { return newState; }

    public enum ChangeReason {
        BUCKET_FILL, BUCKET_EMPTY, NATURAL_FILL, EVAPORATE, UNKNOWN
    }
}
