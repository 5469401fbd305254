// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;

import java.util.Set;

/** A set of component types; as a query it matches every entity holding all of them. */
public final class Archetype<ECS> implements Query<ECS> {

    private final Set<ComponentType<ECS, ?>> types;

    Archetype(Set<ComponentType<ECS, ?>> types) {
        this.types = Set.copyOf(types);
    }

    public static <ECS> Archetype<ECS> empty() {
        return new Archetype<>(Set.of());
    }

    @Override
    public boolean test(Archetype<ECS> archetype) {
        return archetype.types.containsAll(types);
    }
}
