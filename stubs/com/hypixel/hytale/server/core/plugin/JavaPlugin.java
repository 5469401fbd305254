// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.file.Path;

/** A plug-in: the host runs its setup at start and its shutdown at stop. */
public abstract class JavaPlugin {

    private final JavaPluginInit init;
    private final HytaleLogger logger = new HytaleLogger();
    private final ComponentRegistry<EntityStore> entityStoreRegistry = new ComponentRegistry<>(EntityStore.REGISTRY);

    protected JavaPlugin(JavaPluginInit init) {
        this.init = init;
    }

    public Path getDataDirectory() {
        return init.dataDirectory;
    }

    public Path getFile() {
        return init.file;
    }

    public PluginManifest getManifest() {
        return init.manifest;
    }

    public HytaleLogger getLogger() {
        return logger;
    }

    public ComponentRegistry<EntityStore> getEntityStoreRegistry() {
        return entityStoreRegistry;
    }

    protected void setup() {
    }

    protected void shutdown() {
    }

    /** Called by the host. */
    public final void start() {
        setup();
    }

    /** Called by the host; the plug-in's systems leave with it. */
    public final void stop() {
        shutdown();
        entityStoreRegistry.shutdown();
    }
}
