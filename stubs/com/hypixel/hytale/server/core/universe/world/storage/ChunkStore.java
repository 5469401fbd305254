// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.component.Store;

/** A world's chunks, each an entity holding its block data. */
public final class ChunkStore {

    private final Store<ChunkStore> store = new Store<>(this, new ComponentRegistry<>(null));

    public Store<ChunkStore> getStore() {
        return store;
    }
}
