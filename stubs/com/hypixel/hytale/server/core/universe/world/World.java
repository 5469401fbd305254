// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.type.blockhitbox.BlockBoundingBoxes;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.hypixel.hytale.server.core.event.events.ecs.UseBlockEvent;
import com.hypixel.hytale.server.core.universe.world.chunk.WorldChunk;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.FillerBlockUtil;
import org.joml.Vector3i;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One world: its own thread, its entities and its chunks. */
public final class World {

    private final ExecutorService thread;
    private final EntityStore entityStore = new EntityStore(this);
    private final ChunkStore chunkStore = new ChunkStore();
    private final Map<Long, WorldChunk> chunks = new ConcurrentHashMap<>();

    public World(String name) {
        thread = Executors.newSingleThreadExecutor(run -> {
            Thread t = new Thread(run, "World-" + name);
            t.setDaemon(true);
            return t;
        });
    }

    /** Queues the task onto the world's thread. */
    public void execute(Runnable task) {
        thread.execute(task);
    }

    /** The server stops the world: queued tasks still run, then its thread ends. */
    public void shutdown() {
        thread.shutdown();
    }

    public EntityStore getEntityStore() {
        return entityStore;
    }

    public ChunkStore getChunkStore() {
        return chunkStore;
    }

    public WorldChunk getChunkIfInMemory(long index) {
        return chunks.get(index);
    }

    /** Loads (here: makes) the chunk holding the block column. */
    public WorldChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(ChunkUtil.indexChunkFromBlock(x, z), i -> new WorldChunk(this));
    }

    public BlockType getBlockType(int x, int y, int z) {
        WorldChunk chunk = getChunkIfInMemory(ChunkUtil.indexChunkFromBlock(x, z));
        return chunk == null ? null : chunk.getBlockType(x, y, z);
    }

    /** Places a block; a multiblock also writes its filler cells from its rotated hitbox. */
    public void placeBlock(int x, int y, int z, String blockTypeKey, int rotation) {
        getChunk(x, z).setBlock(x, y, z, blockTypeKey, rotation, 0);
        BlockBoundingBoxes boxes = BlockBoundingBoxes.getAssetMap()
                .getAsset(BlockType.getAssetMap().getAsset(blockTypeKey).getHitboxTypeIndex());
        if (boxes == null) return;
        FillerBlockUtil.forEachFillerBlock(boxes.get(rotation), (dx, dy, dz) -> getChunk(x + dx, z + dz)
                .setBlock(x + dx, y + dy, z + dz, blockTypeKey, rotation, FillerBlockUtil.pack(dx, dy, dz)));
    }

    /** An actor uses a cell, on the world thread: the Pre event goes to the systems first. */
    public void useBlock(Ref<EntityStore> actor, int x, int y, int z) {
        execute(() -> {
            BlockType type = getBlockType(x, y, z);
            if (type == null) return;
            UseBlockEvent.Pre event = new UseBlockEvent.Pre(type, new Vector3i(x, y, z));
            entityStore.getStore().invoke(actor, event);
            // The host's own interaction would run here unless cancelled; this host has none.
        });
    }

    /** An actor breaks one cell, on the world thread; the systems see it before it goes. */
    public void breakBlock(Ref<EntityStore> actor, int x, int y, int z) {
        execute(() -> {
            BlockType type = getBlockType(x, y, z);
            if (type == null) return;
            BreakBlockEvent event = new BreakBlockEvent(type, new Vector3i(x, y, z));
            entityStore.getStore().invoke(actor, event);
            if (!event.isCancelled()) getChunk(x, z).setBlock(x, y, z, BlockType.EMPTY, 0);
        });
    }
}
