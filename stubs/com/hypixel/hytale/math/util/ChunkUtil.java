// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.math.util;

/** Chunks are 32 x 32 columns; sections are 32 blocks tall. */
public final class ChunkUtil {

    public static final int BITS = 5;

    private ChunkUtil() {
    }

    public static long indexChunk(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xffffffffL);
    }

    public static long indexChunkFromBlock(int x, int z) {
        return indexChunk(x >> BITS, z >> BITS);
    }

    public static int indexSection(int y) {
        return y >> BITS;
    }
}
