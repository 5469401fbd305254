// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.system.EntityEventSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Entities with their components; events fired at an entity go to the registry's systems. */
public final class Store<ECS> {

    private final ECS external;
    private final ComponentRegistry<ECS> registry;
    private final List<Map<ComponentType<ECS, ?>, Object>> entities = new ArrayList<>();

    public Store(ECS external, ComponentRegistry<ECS> registry) {
        this.external = external;
        this.registry = registry;
    }

    public ECS getExternalData() {
        return external;
    }

    public synchronized Ref<ECS> addEntity() {
        Ref<ECS> ref = new Ref<>(this, entities.size());
        entities.add(new ConcurrentHashMap<>());
        return ref;
    }

    public synchronized <T> void putComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component) {
        entities.get(ref.getIndex()).put(type, component);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        return (T) entities.get(ref.getIndex()).get(type);
    }

    synchronized Archetype<ECS> archetypeOf(Ref<ECS> ref) {
        return new Archetype<>(entities.get(ref.getIndex()).keySet());
    }

    /** Hands the event to every registered system of its type whose query the entity matches. */
    public <E> void invoke(Ref<ECS> ref, E event) {
        for (EntityEventSystem<ECS, ?> system : registry.systems()) {
            if (system.getEventType().isInstance(event)
                    && (system.getQuery() == null || system.getQuery().test(archetypeOf(ref)))) {
                system.dispatch(new ArchetypeChunk<>(this, ref), this, new CommandBuffer<>(this), event);
            }
        }
    }
}
