// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core.universe.world.chunk;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

/** A loaded chunk: its entity in the world's chunk store holds the block data. */
public final class WorldChunk {

    private final World world;
    private final Ref<ChunkStore> reference;

    public WorldChunk(World world) {
        this.world = world;
        this.reference = world.getChunkStore().getStore().addEntity();
        world.getChunkStore().getStore().putComponent(reference, BlockChunk.getComponentType(), new BlockChunk());
    }

    public World getWorld() {
        return world;
    }

    public Ref<ChunkStore> getReference() {
        return reference;
    }

    private BlockSection section(int y) {
        return reference.getStore().getComponent(reference, BlockChunk.getComponentType()).getSectionAtBlockY(y);
    }

    /** Null for an empty cell. */
    public BlockType getBlockType(int x, int y, int z) {
        int block = section(y).getBlock(x, y, z);
        return block == 0 ? null : BlockType.getAssetMap().getAsset(block);
    }

    /** Sets a plain cell (no rotation, not a filler); settings only silence neighbour updates, which this host has none of. */
    public void setBlock(int x, int y, int z, String blockTypeKey, int settings) {
        setBlock(x, y, z, blockTypeKey, 0, 0);
    }

    public void setBlock(int x, int y, int z, String blockTypeKey, int rotation, int filler) {
        int block = BlockType.getAssetMap().getIndex(blockTypeKey);
        if (block < 0) throw new IllegalArgumentException("unknown block type " + blockTypeKey);
        section(y).set(x, y, z, block, rotation, filler);
    }
}
