// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.assetstore;

import java.nio.file.Path;

/** A registered asset pack: its root folder. */
public final class AssetPack {

    public enum PackSource {
        MODS
    }

    private final Path root;

    public AssetPack(Path root) {
        this.root = root;
    }

    public Path getRoot() {
        return root;
    }
}
