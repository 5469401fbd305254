// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core.plugin;

import java.nio.file.Path;

/** What the host hands a plug-in it creates. */
public final class JavaPluginInit {

    final Path dataDirectory;
    final Path file;
    final PluginManifest manifest;

    public JavaPluginInit(Path dataDirectory, Path file, PluginManifest manifest) {
        this.dataDirectory = dataDirectory;
        this.file = file;
        this.manifest = manifest;
    }
}
