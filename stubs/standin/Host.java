// Stand-in for the host server program (a game's server, not rebuilt here): it loads the plug-in
// from the class path as the server loads a plug-in jar from its mods folder, and adds players.
package standin;

import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.plugin.PluginManifest;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

public final class Host {

    private Host() {
    }

    /**
     * Starts the plug-in whose manifest.json is on the class path, as installed in mods/: the asset
     * packs in mods/ are registered by their manifests first, then the plug-in's own pack, then the
     * plug-in is created with its data folder mods/Group_Name and its file mods/Name.jar and set up.
     */
    public static JavaPlugin load(Path mods) throws Exception {
        URL url = Host.class.getClassLoader().getResource("manifest.json");
        if (url == null) throw new IllegalStateException("no manifest.json on the class path");
        Path resources = Path.of(url.toURI()).getParent();
        PluginManifest manifest = manifest(resources);
        Files.createDirectories(mods);
        List<Path> packs;
        try (Stream<Path> dirs = Files.list(mods)) {
            packs = dirs.filter(d -> Files.isRegularFile(d.resolve("manifest.json"))).sorted().toList();
        }
        for (Path dir : packs) register(dir, manifest(dir));
        if (manifest.includesAssetPack()) register(resources, manifest);
        JavaPluginInit init = new JavaPluginInit(mods.resolve(manifest.getGroup() + "_" + manifest.getName()),
                mods.resolve(manifest.getName() + ".jar"), manifest);
        JavaPlugin plugin = (JavaPlugin) Class.forName(manifest.getMain())
                .getConstructor(JavaPluginInit.class).newInstance(init);
        plugin.start();
        return plugin;
    }

    private static PluginManifest manifest(Path dir) throws Exception {
        return PluginManifest.fromJson(Files.readString(dir.resolve("manifest.json"), StandardCharsets.UTF_8));
    }

    private static void register(Path dir, PluginManifest manifest) {
        AssetModule.get().registerPack(manifest.getGroup() + ":" + manifest.getName(), dir, manifest,
                AssetPack.PackSource.MODS);
    }

    /** A player joins the world: an entity with Player, PlayerRef and UUIDComponent. */
    public static PlayerRef addPlayer(World world, String name) {
        PlayerRef player = new PlayerRef(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        Ref<EntityStore> ref = addActor(world, player.getUuid());
        Store<EntityStore> store = ref.getStore();
        store.putComponent(ref, PlayerRef.getComponentType(), player);
        store.putComponent(ref, Player.getComponentType(), new Player(player));
        player.setReference(ref);
        return player;
    }

    /** A non-player actor with a UUID (an NPC). */
    public static Ref<EntityStore> addActor(World world, UUID uuid) {
        Store<EntityStore> store = world.getEntityStore().getStore();
        Ref<EntityStore> ref = store.addEntity();
        store.putComponent(ref, UUIDComponent.getComponentType(), new UUIDComponent(uuid));
        return ref;
    }
}
