// Stand-in for WorldEdit's CuboidRegion, which PlotSquared-Core's PlotAreaManager names in a signature.
package com.sk89q.worldedit.regions;

public class CuboidRegion {
}
