// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.component;

/** A handle on one entity of a store. */
public final class Ref<ECS> {

    private final Store<ECS> store;
    private final int index;

    Ref(Store<ECS> store, int index) {
        this.store = store;
        this.index = index;
    }

    public Store<ECS> getStore() {
        return store;
    }

    public int getIndex() {
        return index;
    }

    /** Always: this host never removes an entity. */
    public boolean isValid() {
        return true;
    }
}
