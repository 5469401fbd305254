// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.component;

/** The entities a system is handed; here one entity at index 0. */
public final class ArchetypeChunk<ECS> {

    private final Store<ECS> store;
    private final Ref<ECS> ref;

    ArchetypeChunk(Store<ECS> store, Ref<ECS> ref) {
        this.store = store;
        this.ref = ref;
    }

    public <T> T getComponent(int index, ComponentType<ECS, T> type) {
        return store.getComponent(getReferenceTo(index), type);
    }

    public Ref<ECS> getReferenceTo(int index) {
        if (index != 0) throw new IndexOutOfBoundsException(index);
        return ref;
    }
}
