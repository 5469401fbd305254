// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.component.dependency;

/** An ordering constraint of a system. */
public abstract class Dependency<ECS> {
}
