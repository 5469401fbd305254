// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.component;

/** Identifies one kind of component within a store type; compared by identity. */
public final class ComponentType<ECS, T> {
}
