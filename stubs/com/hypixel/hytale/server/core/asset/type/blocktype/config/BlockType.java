// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import com.google.gson.JsonObject;
import com.hypixel.hytale.assetstore.AssetMap;
import com.hypixel.hytale.server.core.asset.type.blockhitbox.BlockBoundingBoxes;

/** A block type from an item's "BlockType" data; "Empty" (index 0) is the host's own air. */
public final class BlockType {

    public static final String EMPTY = "Empty";
    private static final AssetMap<BlockType> ASSETS = new AssetMap<>();

    static {
        ASSETS.put(EMPTY, new BlockType(EMPTY, new JsonObject()));
    }

    private final String id;
    private final String hitbox;

    public BlockType(String id, JsonObject data) {
        this.id = id;
        this.hitbox = data.has("HitboxType") ? data.get("HitboxType").getAsString() : null;
    }

    public static AssetMap<BlockType> getAssetMap() {
        return ASSETS;
    }

    public static void register(BlockType type) {
        ASSETS.put(type.id, type);
    }

    public String getId() {
        return id;
    }

    /** -1 when the block names no hitbox or an unknown one. */
    public int getHitboxTypeIndex() {
        return hitbox == null ? -1 : BlockBoundingBoxes.getAssetMap().getIndex(hitbox);
    }
}
