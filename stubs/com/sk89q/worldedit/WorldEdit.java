// Stand-in for WorldEdit's WorldEdit, which PlotSquared-Core's PlotSquared names as a field type.
package com.sk89q.worldedit;

public class WorldEdit {
}
