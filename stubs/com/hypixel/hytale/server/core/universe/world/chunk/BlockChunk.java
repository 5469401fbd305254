// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core.universe.world.chunk;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A chunk's block data, a section per 32 blocks of height, made on first use. */
public final class BlockChunk {

    private static final ComponentType<ChunkStore, BlockChunk> TYPE = new ComponentType<>();

    private final Map<Integer, BlockSection> sections = new ConcurrentHashMap<>();

    public static ComponentType<ChunkStore, BlockChunk> getComponentType() {
        return TYPE;
    }

    public BlockSection getSectionAtBlockY(int y) {
        return sections.computeIfAbsent(ChunkUtil.indexSection(y), i -> new BlockSection());
    }
}
