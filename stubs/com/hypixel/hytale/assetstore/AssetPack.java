// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.assetstore;

import com.hypixel.hytale.server.core.plugin.PluginManifest;

import java.nio.file.Path;

/** A registered asset pack: its id, its root folder, its manifest and where it came from. */
public final class AssetPack {

    public enum PackSource {
        BUILTIN, MODS
    }

    private final String id;
    private final Path root;
    private final PluginManifest manifest;
    private final PackSource source;

    public AssetPack(String id, Path root, PluginManifest manifest, PackSource source) {
        this.id = id;
        this.root = root;
        this.manifest = manifest;
        this.source = source;
    }

    public String getId() {
        return id;
    }

    public Path getRoot() {
        return root;
    }

    public PluginManifest getManifest() {
        return manifest;
    }

    public PackSource getSource() {
        return source;
    }
}
