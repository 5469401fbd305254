// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core.universe.world.chunk.section;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 32 x 32 x 32 cells, each a block type index, a rotation index and a filler value. */
public final class BlockSection {

    private final Map<Integer, int[]> cells = new ConcurrentHashMap<>();

    private static int index(int x, int y, int z) {
        return ((y & 31) << 10) | ((z & 31) << 5) | (x & 31);
    }

    private int cell(int x, int y, int z, int part) {
        int[] c = cells.get(index(x, y, z));
        return c == null ? 0 : c[part];
    }

    public int getBlock(int x, int y, int z) {
        return cell(x, y, z, 0);
    }

    public int getRotationIndex(int x, int y, int z) {
        return cell(x, y, z, 1);
    }

    public int getFiller(int x, int y, int z) {
        return cell(x, y, z, 2);
    }

    /** Block 0 (Empty) clears the cell. */
    public void set(int x, int y, int z, int block, int rotation, int filler) {
        if (block == 0) cells.remove(index(x, y, z));
        else cells.put(index(x, y, z), new int[]{block, rotation, filler});
    }
}
