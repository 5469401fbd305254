// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core.asset;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.server.core.asset.type.blockhitbox.BlockBoundingBoxes;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.plugin.PluginManifest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The registered asset packs. Registering a pack loads its hitboxes and its items' block types;
 * other assets (recipes, art) are only kept on disk, since this host crafts and renders nothing.
 */
public final class AssetModule {

    private static final AssetModule INSTANCE = new AssetModule();

    private final Map<String, AssetPack> packs = new LinkedHashMap<>();

    public static AssetModule get() {
        return INSTANCE;
    }

    public synchronized AssetPack getAssetPack(String id) {
        return packs.get(id);
    }

    public synchronized List<AssetPack> getAssetPacks() {
        return new ArrayList<>(packs.values());
    }

    public synchronized void registerPack(String id, Path root, PluginManifest manifest, AssetPack.PackSource source) {
        packs.put(id, new AssetPack(root));
        for (Path file : json(root.resolve("Server/Item/Block/Hitboxes"))) {
            BlockBoundingBoxes.getAssetMap().put(baseName(file), BlockBoundingBoxes.fromJson(read(file)));
        }
        for (Path file : json(root.resolve("Server/Item/Items"))) {
            JsonObject item = read(file);
            if (item.has("BlockType")) {
                BlockType.register(new BlockType(baseName(file), item.getAsJsonObject("BlockType")));
            }
        }
    }

    public synchronized void unregisterPack(String id) {
        packs.remove(id);
    }

    private static List<Path> json(Path dir) {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(p -> p.toString().endsWith(".json")).sorted().toList();
        } catch (IOException e) {
            throw new IllegalStateException("asset folder unreadable: " + dir, e);
        }
    }

    private static JsonObject read(Path file) {
        try {
            return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("asset unreadable: " + file, e);
        }
    }

    private static String baseName(Path file) {
        String name = file.getFileName().toString();
        return name.substring(0, name.length() - ".json".length());
    }
}
