// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core.util;

import com.hypixel.hytale.server.core.asset.type.blockhitbox.BlockBoundingBoxes;

import java.util.HashSet;
import java.util.Set;

/**
 * Filler cells of a multiblock store their offset from the base cell, packed into one int with
 * 10 signed bits per axis; 0 is the base itself, so 0 means "not a filler".
 */
public final class FillerBlockUtil {

    @FunctionalInterface
    public interface FillerConsumer {
        void accept(int x, int y, int z);
    }

    private FillerBlockUtil() {
    }

    public static int pack(int x, int y, int z) {
        return ((x & 0x3ff) << 20) | ((y & 0x3ff) << 10) | (z & 0x3ff);
    }

    public static int unpackX(int packed) {
        return (packed << 2) >> 22;
    }

    public static int unpackY(int packed) {
        return (packed << 12) >> 22;
    }

    public static int unpackZ(int packed) {
        return (packed << 22) >> 22;
    }

    /** Every cell the boxes touch, other than the base cell, once each. */
    public static void forEachFillerBlock(BlockBoundingBoxes.RotatedVariantBoxes boxes, FillerConsumer consumer) {
        Set<Integer> seen = new HashSet<>();
        for (double[] b : boxes.getBoxes()) {
            for (int x = (int) Math.floor(b[0]); x < (int) Math.ceil(b[3]); x++) {
                for (int y = (int) Math.floor(b[1]); y < (int) Math.ceil(b[4]); y++) {
                    for (int z = (int) Math.floor(b[2]); z < (int) Math.ceil(b[5]); z++) {
                        if ((x != 0 || y != 0 || z != 0) && seen.add(pack(x, y, z))) consumer.accept(x, y, z);
                    }
                }
            }
        }
    }
}
