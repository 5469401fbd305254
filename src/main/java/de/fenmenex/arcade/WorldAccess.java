package de.fenmenex.arcade;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.BlockChunk;
import com.hypixel.hytale.server.core.universe.world.chunk.WorldChunk;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

/**
 * The world and chunk data the cabinet code reads and writes, reached through the host API in
 * one place. None of these calls loads a chunk.
 */
final class WorldAccess {

    private WorldAccess() {
    }

    /**
     * May return null when the chunk is not in memory. setBlock checks for it.
     */
    static WorldChunk getChunkIfInMemory(World world, long index) {
        return world.getChunkIfInMemory(index);
    }

    /** The block section holding height y of the chunk, from the world's chunk store. */
    static BlockSection sectionAtBlockY(World world, Ref<ChunkStore> chunk, int y) {
        return world.getChunkStore().getStore()
                .getComponent(chunk, BlockChunk.getComponentType()).getSectionAtBlockY(y);
    }

    static World worldOf(WorldChunk chunk) {
        return chunk.getWorld();
    }

    /** Null for an empty cell or a chunk not in memory. */
    static BlockType getBlockType(World world, int x, int y, int z) {
        return world.getBlockType(x, y, z);
    }

    /**
     * Does nothing when the column's chunk is not in memory. The chunk is found from x and z only.
     */
    static void setBlock(World world, int x, int y, int z, String blockTypeKey, int settings) {
        WorldChunk chunk = getChunkIfInMemory(world, ChunkUtil.indexChunkFromBlock(x, z));
        if (chunk != null) chunk.setBlock(x, y, z, blockTypeKey, settings);
    }
}
