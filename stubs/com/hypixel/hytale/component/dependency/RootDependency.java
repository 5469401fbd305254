// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.component.dependency;

import java.util.Set;

/**
 * Runs a system after all others. The stand-in store calls systems in registration order, and a
 * plug-in's systems register after the host's, so this holds without sorting.
 */
public final class RootDependency<ECS> extends Dependency<ECS> {

    public static <ECS> Set<Dependency<ECS>> lastSet() {
        return Set.of(new RootDependency<>());
    }
}
