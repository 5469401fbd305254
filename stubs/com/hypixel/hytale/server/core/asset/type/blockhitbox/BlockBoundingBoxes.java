// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core.asset.type.blockhitbox;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hypixel.hytale.assetstore.AssetMap;

import java.util.ArrayList;
import java.util.List;

/** A block's hitbox: boxes in block units, with the base cell at 0..1 on each axis. */
public final class BlockBoundingBoxes {

    private static final AssetMap<BlockBoundingBoxes> ASSETS = new AssetMap<>();

    /** min x, y, z, max x, y, z per box. */
    private final List<double[]> boxes;

    private BlockBoundingBoxes(List<double[]> boxes) {
        this.boxes = boxes;
    }

    public static AssetMap<BlockBoundingBoxes> getAssetMap() {
        return ASSETS;
    }

    public static BlockBoundingBoxes fromJson(JsonObject json) {
        List<double[]> boxes = new ArrayList<>();
        for (JsonElement e : json.getAsJsonArray("Boxes")) {
            JsonObject min = e.getAsJsonObject().getAsJsonObject("Min");
            JsonObject max = e.getAsJsonObject().getAsJsonObject("Max");
            boxes.add(new double[]{min.get("X").getAsDouble(), min.get("Y").getAsDouble(), min.get("Z").getAsDouble(),
                    max.get("X").getAsDouble(), max.get("Y").getAsDouble(), max.get("Z").getAsDouble()});
        }
        return new BlockBoundingBoxes(boxes);
    }

    /** The boxes turned by rotation quarter turns about the vertical axis through the base cell's centre. */
    public RotatedVariantBoxes get(int rotation) {
        List<double[]> turned = new ArrayList<>();
        for (double[] b : boxes) {
            double x0 = b[0], z0 = b[2], x1 = b[3], z1 = b[5];
            for (int r = 0; r < (rotation & 3); r++) {
                // (x, z) -> (1 - z, x) around the centre (0.5, 0.5)
                double nx0 = 1 - z1, nx1 = 1 - z0, nz0 = x0, nz1 = x1;
                x0 = nx0;
                x1 = nx1;
                z0 = nz0;
                z1 = nz1;
            }
            turned.add(new double[]{x0, b[1], z0, x1, b[4], z1});
        }
        return new RotatedVariantBoxes(turned);
    }

    public static final class RotatedVariantBoxes {
        private final List<double[]> boxes;

        RotatedVariantBoxes(List<double[]> boxes) {
            this.boxes = boxes;
        }

        public List<double[]> getBoxes() {
            return boxes;
        }
    }
}
