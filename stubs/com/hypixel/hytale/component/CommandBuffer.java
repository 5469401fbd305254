// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.component;

/** Deferred changes to a store; the plug-in only reads the store's external data through it. */
public final class CommandBuffer<ECS> {

    private final Store<ECS> store;

    CommandBuffer(Store<ECS> store) {
        this.store = store;
    }

    public ECS getExternalData() {
        return store.getExternalData();
    }
}
