// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.system.EntityEventSystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The systems of one store type. A plug-in's view registers into its host's registry as well,
 * so the host can take the plug-in's systems out again when it shuts the plug-in down.
 */
public final class ComponentRegistry<ECS> {

    private final List<EntityEventSystem<ECS, ?>> systems = new CopyOnWriteArrayList<>();
    private final ComponentRegistry<ECS> host;

    public ComponentRegistry(ComponentRegistry<ECS> host) {
        this.host = host;
    }

    public void registerSystem(EntityEventSystem<ECS, ?> system) {
        systems.add(system);
        if (host != null) host.registerSystem(system);
    }

    /** Removes this view's systems from the host. */
    public void shutdown() {
        if (host != null) host.systems.removeAll(systems);
        systems.clear();
    }

    List<EntityEventSystem<ECS, ?>> systems() {
        return systems;
    }
}
