// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.component.query;

import com.hypixel.hytale.component.Archetype;

/** Which entities a system sees, by the component types they hold. */
public interface Query<ECS> {
    boolean test(Archetype<ECS> archetype);
}
