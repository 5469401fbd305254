// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.query.Query;

import java.util.Set;

/** A system handed every event of its type fired at an entity its query matches. */
public abstract class EntityEventSystem<ECS, E> {

    private final Class<E> eventType;

    protected EntityEventSystem(Class<E> eventType) {
        this.eventType = eventType;
    }

    public Class<E> getEventType() {
        return eventType;
    }

    public abstract Query<ECS> getQuery();

    public Set<Dependency<ECS>> getDependencies() {
        return Set.of();
    }

    public abstract void handle(int index, ArchetypeChunk<ECS> chunk, Store<ECS> store,
                                CommandBuffer<ECS> buffer, E event);

    public final void dispatch(ArchetypeChunk<ECS> chunk, Store<ECS> store, CommandBuffer<ECS> buffer,
                               Object event) {
        handle(0, chunk, store, buffer, eventType.cast(event));
    }
}
