// Stand-in for WorldEdit's BlockVector3: an immutable block position (PlotSquared-Core's Location uses these members too).
package com.sk89q.worldedit.math;

public final class BlockVector3 {
    private final int x, y, z;

    private BlockVector3(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockVector3 at(int x, int y, int z) { return new BlockVector3(x, y, z); }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    public int getBlockX() { return x; }

    public BlockVector3 withX(int x) { return at(x, y, z); }

    public BlockVector3 withY(int y) { return at(x, y, z); }

    public BlockVector3 withZ(int z) { return at(x, y, z); }

    public BlockVector3 add(int x, int y, int z) { return at(this.x + x, this.y + y, this.z + z); }

    public boolean containedWithin(BlockVector3 min, BlockVector3 max) {
        return x >= min.x && x <= max.x && y >= min.y && y <= max.y && z >= min.z && z <= max.z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockVector3 && ((BlockVector3) o).x == x && ((BlockVector3) o).y == y && ((BlockVector3) o).z == z;
    }

    @Override
    public int hashCode() { return (x * 31 + y) * 31 + z; }
}
