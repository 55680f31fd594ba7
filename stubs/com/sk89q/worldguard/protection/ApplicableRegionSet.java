// Stand-in for WorldGuard's ApplicableRegionSet: the regions covering one position.
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Iterator;
import java.util.List;

public class ApplicableRegionSet implements Iterable<ProtectedRegion> {
    private final List<ProtectedRegion> regions;

    public ApplicableRegionSet(List<ProtectedRegion> regions) {
        this.regions = regions;
    }

    public int size() { return regions.size(); }

    public Iterator<ProtectedRegion> iterator() { return regions.iterator(); }
}
