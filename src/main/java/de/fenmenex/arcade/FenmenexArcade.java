/*
 * Loads, clamps and rewrites config.json, copies an earlier leaderboard file into the data folder
 * when none exists yet, builds or removes the cabinet recipe asset pack from the config, and
 * registers two block-event systems plus ArcadeInput. Using a cabinet cancels the native
 * interaction, schedules a stale-cell sweep and opens ArcadePage for players on the world thread.
 * Breaking a cabinet cell resolves it to its base and schedules the same sweep two ticks later.
 * The sweep reads filler offsets from chunk sections and replaces cells that point back to a base
 * but lie outside its current shape with "Empty".
 */
package de.fenmenex.arcade;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.dependency.RootDependency;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.asset.type.blockhitbox.BlockBoundingBoxes;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.hypixel.hytale.server.core.event.events.ecs.UseBlockEvent;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.WorldChunk;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.FillerBlockUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3i;

/**
 * Arcade cabinet plugin: the cabinet's recipe is registered as an asset pack
 * at every server start (FenmenexArcadeRecipes). Interacting with the cabinet
 * opens the ArcadePage (ArcadePage + ArcadeInput).
 */
public class FenmenexArcade extends JavaPlugin {

    /**
     * Set in the constructor and read by the static helpers; while it is null, log() writes
     * nothing and the sweep skips its test log.
     */
    static FenmenexArcade INSTANCE;

    /** The cabinet's item/block id. */
    static final String CABINET_ID = "GBG_Arcade";

    /** Recipe asset pack, registered via AssetModule. */
    static final String RECIPE_PACK = "FenmenexArcadeRecipes";
    /**
     * Matches the Group and Name written into the pack's manifest.json, joined with a colon.
     */
    static final String RECIPE_PACK_ID = "de.fenmenex:" + RECIPE_PACK;
    static final Gson GSON = new GsonBuilder().setPrettyPrinting()
            .disableHtmlEscaping().create();

    /** config.json - clamped and rewritten at every startup. */
    public static final class Config {
        /**
         * loadConfig overwrites this with the default text on every start, so user edits to _info
         * never survive.
         */
        public String _info = "recipeEnabled=false removes the Arcade Cabinet recipe"
                + " at the next server start (creative only then). The recipe costs"
                + " recipeIronBars x ironBarItemId + recipeEssences x essenceItemId at"
                + " bench benchId (tab benchCategory), crafting time craftSeconds."
                + " mineStackMinFallMs = MineStack's fastest falling speed at high"
                + " levels (ms per row, at least 50); mineStackOreChance = share of"
                + " MineStack pieces carrying a gold ore block (0-1)."
                + " hedgeHenLateTurnMaxMs = Hedge Hen forgives a turn pressed slightly"
                + " too late: every player gets one hen step (165 ms) plus their own"
                + " measured ping, at most this value (0 = off)."
                + " testActors is for the headless test harness only - leave it empty.";
        public boolean recipeEnabled = true;
        public int recipeIronBars = 10;
        public String ironBarItemId = "Ingredient_Bar_Iron";
        public int recipeEssences = 5;
        public String essenceItemId = "Ingredient_Life_Essence_Concentrated";
        public String benchId = "Furniture_Bench";
        public String benchCategory = "Furniture_Misc";
        public float craftSeconds = 3;
        /** MineStack's fastest falling speed at high levels (ms per row, never below 50). */
        public long mineStackMinFallMs = 50;
        /** Share of MineStack pieces that carry a gold ore block (0-1). */
        public double mineStackOreChance = 0.15;
        /** Hedge Hen: upper bound of the grace for a turn pressed slightly too late (ms, 0 = off). */
        public long hedgeHenLateTurnMaxMs = 400;
        /**
         * Holds UUID strings or "*"; while it is non-empty, cabinet clicks by non-players and
         * successful sweeps are logged.
         */
        public List<String> testActors = new ArrayList<>();
    }

    /**
     * Replaced as a whole when config.json parses; Gson builds it through the no-arg constructor,
     * so fields missing from the file keep these defaults.
     */
    Config config = new Config();
    ArcadeScores scores;
    Path dataDir;

    public FenmenexArcade(@Nonnull JavaPluginInit init) {
        super(init);
        INSTANCE = this;
    }

    @Override
    protected void setup() {
        // The data directory must exist before the config is written and before the score files
        // are touched.
        dataDir = getDataDirectory();
        // A failure here is swallowed; the later writes then fail on their own and are logged or
        // ignored.
        try { Files.createDirectories(dataDir); } catch (Exception ignored) {}
        // Must run before applyRecipePack, which reads the clamped recipe values.
        loadConfig();
        // Runs before ArcadeScores is built on the same directory, so a copied file is already in
        // place.
        takeOverBoardGamesScores();
        scores = new ArcadeScores(dataDir);

        applyRecipePack();

        // Both systems call the static sweep; they only differ in when they resolve the base and
        // how long they defer.
        getEntityStoreRegistry().registerSystem(new UsePreSystem());
        getEntityStoreRegistry().registerSystem(new BreakSystem());
        // Paired with unregister() in shutdown().
        ArcadeInput.register();
    }

    @Override
    protected void shutdown() {
        ArcadeInput.unregister();
        // Stops the page loop shared by all open arcade pages.
        ArcadePage.LOOP.shutdownNow();
    }

    static void log(String message) {
        if (INSTANCE != null) {
            // The message goes in through %s, so percent signs inside it are printed literally.
            INSTANCE.getLogger().atInfo().log("[FenmenexArcade] %s", message);
        }
    }

    // --- config.json ---

    void loadConfig() {
        Path file = dataDir.resolve("config.json");
        try {
            if (Files.exists(file)) {
                Config loaded = GSON.fromJson(new String(Files.readAllBytes(file),
                        StandardCharsets.UTF_8), Config.class);
                if (loaded != null) config = loaded;
            }
        } catch (Exception e) {
            // Malformed JSON leaves the previous config (the defaults at startup) in place.
            log("config.json unreadable, using defaults: " + e);
        }
        // An explicit null in the JSON would otherwise break isEmpty() calls in the handlers.
        if (config.testActors == null) config.testActors = new ArrayList<>();
        if (config.recipeIronBars < 0) config.recipeIronBars = 0;
        if (config.recipeEssences < 0) config.recipeEssences = 0;
        if (config.craftSeconds < 0) config.craftSeconds = 0;
        if (config.mineStackMinFallMs < 50) config.mineStackMinFallMs = 50;
        // Written as !(>= 0) so NaN is reset as well: NaN or -0.2 becomes 0, and 1.5 becomes 1 on
        // the next line.
        if (!(config.mineStackOreChance >= 0)) config.mineStackOreChance = 0;
        if (config.mineStackOreChance > 1) config.mineStackOreChance = 1;
        if (config.hedgeHenLateTurnMaxMs < 0) config.hedgeHenLateTurnMaxMs = 0;
        // Grace stays within 0 to 600 ms, e.g. 900 becomes 600 and -5 becomes 0.
        if (config.hedgeHenLateTurnMaxMs > 600) config.hedgeHenLateTurnMaxMs = 600;
        config._info = new Config()._info;
        try {
            // Rewriting normalises the file: clamped values, restored _info and any newly added
            // fields appear in it; write errors are ignored.
            Files.write(file, GSON.toJson(config).getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {}
    }

    /** One-time takeover: carry the old board-games plugin's leaderboard along. */
    private void takeOverBoardGamesScores() {
        try {
            Path target = dataDir.resolve("arcade_scores.json");
            Path modsRoot = dataDir.getParent();
            // Returns early once a scores file exists, so the copy never overwrites current scores
            // and only happens on the first start.
            if (Files.exists(target) || modsRoot == null) return;
            // Looks in the sibling mod folder named after the older plugin, one level above this
            // plugin's data directory.
            Path old = modsRoot.resolve("de.fenmenex_FenmenexBoardGames").resolve("arcade_scores.json");
            if (Files.exists(old)) Files.copy(old, target, StandardCopyOption.COPY_ATTRIBUTES);
        } catch (Exception e) {
            log("taking over old arcade scores failed: " + e);
        }
    }

    // --- recipe asset pack (AssetModule) ---

    private Path recipePackDir() {
        // The pack folder sits next to the plugin's own file, not inside the data directory.
        return getFile().getParent().resolve(RECIPE_PACK);
    }

    /** Point the recipe pack at the config: no recipe / empty recipe = no pack. */
    private void applyRecipePack() {
        Path dir = recipePackDir();
        AssetModule module = AssetModule.get();
        try {
            JsonArray inputs = new JsonArray();
            // Each ingredient is added only with a positive count and a non-empty id; e.g.
            // recipeIronBars=0 leaves a recipe of essences alone.
            if (config.recipeIronBars > 0 && notBlank(config.ironBarItemId)) {
                inputs.add(itemEntry(config.ironBarItemId, config.recipeIronBars));
            }
            if (config.recipeEssences > 0 && notBlank(config.essenceItemId)) {
                inputs.add(itemEntry(config.essenceItemId, config.recipeEssences));
            }
            // Disabled or ingredient-less recipes unregister any live pack and delete its folder,
            // so none survives into the next start.
            if (!config.recipeEnabled || inputs.size() == 0) {
                if (module.getAssetPack(RECIPE_PACK_ID) != null) {
                    module.unregisterPack(RECIPE_PACK_ID);
                }
                deleteTree(dir);
                return;
            }
            // (Re)write the pack in the asset-pack layout and register it.
            Path recipes = dir.resolve("Server/Item/Recipes/FenmenexArcade");
            Files.createDirectories(recipes);
            Files.createDirectories(dir.resolve("Common"));
            // Built by hand; Group and Name must stay in step with RECIPE_PACK_ID.
            Files.writeString(dir.resolve("manifest.json"),
                    "{\"Group\":\"de.fenmenex\",\"Name\":\"" + RECIPE_PACK + "\","
                    + "\"Version\":\"1.0.0\",\"ServerVersion\":\"*\"}");
            JsonObject recipe = new JsonObject();
            recipe.add("Input", inputs);
            recipe.add("PrimaryOutput", itemEntry(CABINET_ID, 1));
            JsonArray output = new JsonArray();
            output.add(itemEntry(CABINET_ID, 1));
            recipe.add("Output", output);
            JsonObject bench = new JsonObject();
            bench.addProperty("Id", config.benchId);
            bench.addProperty("Type", "Crafting");
            JsonArray categories = new JsonArray();
            categories.add(config.benchCategory);
            bench.add("Categories", categories);
            JsonArray requirements = new JsonArray();
            requirements.add(bench);
            recipe.add("BenchRequirement", requirements);
            // A zero crafting time leaves TimeSeconds out of the recipe entirely.
            if (config.craftSeconds > 0) recipe.addProperty("TimeSeconds", config.craftSeconds);
            recipe.addProperty("KnowledgeRequired", false);
            Files.writeString(recipes.resolve(CABINET_ID + ".json"), GSON.toJson(recipe));
            // The files are rewritten on every start, but the pack is registered only when no pack
            // with this id is present yet.
            if (module.getAssetPack(RECIPE_PACK_ID) == null) {
                // Registered with this plugin's own manifest and as a MODS source.
                module.registerPack(RECIPE_PACK_ID, dir, getManifest(), AssetPack.PackSource.MODS);
            }
        } catch (Exception e) {
            log("recipe pack failed: " + e);
        }
    }

    /**
     * Only null and the empty string count as blank; a whitespace-only id passes.
     */
    private static boolean notBlank(String s) { return s != null && !s.isEmpty(); }

    private static JsonObject itemEntry(String itemId, int quantity) {
        JsonObject entry = new JsonObject();
        entry.addProperty("ItemId", itemId);
        entry.addProperty("Quantity", quantity);
        return entry;
    }

    /**
     * Absent directory is a no-op; this runs for every disabled recipe, even when no pack folder
     * was ever written.
     */
    private static void deleteTree(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            // Reverse order sorts children before their parents, so each directory is already
            // empty when it is deleted; single failures are skipped.
            walk.sorted(Comparator.reverseOrder()).forEach(p -> {
                try { Files.deleteIfExists(p); } catch (Exception ignored) {}
            });
        } catch (Exception ignored) {}
    }

    /** Base item id of a block id: strips a leading "*" and state defs ("GBG_Arcade_State_Definitions_On" -> ...). */
    static String baseId(String id) {
        // Example: "*GBG_Arcade_State_Definitions_On" loses the "*", then everything from the
        // marker on, giving "GBG_Arcade".
        if (id == null) return null;
        String s = id.startsWith("*") ? id.substring(1) : id;
        int i = s.indexOf("_State_Definitions_");
        // With i > 0 required, an id that starts with the marker is returned whole rather than cut
        // to an empty string.
        return i > 0 ? s.substring(0, i) : s;
    }

    // --- cabinet events ---

    /** Interact on the cabinet opens the arcade page (cancel the native Interaction). */
    public class UsePreSystem extends EntityEventSystem<EntityStore, UseBlockEvent.Pre> {
        public UsePreSystem() {
            super(UseBlockEvent.Pre.class);
        }

        @Nullable
        @Override
        public Query<EntityStore> getQuery() { return Archetype.empty(); }

        @Nonnull
        @Override
        public Set<Dependency<EntityStore>> getDependencies() {
            return RootDependency.lastSet();
        }

        @Override
        public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> chunk,
                           @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> buffer,
                           @Nonnull UseBlockEvent.Pre event) {
            try {
                BlockType blockType = event.getBlockType();
                // Comparing base ids lets every state variant and "*" form of the cabinet block
                // match.
                if (blockType == null || !CABINET_ID.equals(baseId(blockType.getId()))) return;
                World world = buffer.getExternalData().getWorld();
                if (world == null) return;
                // Cancelled before anything is deferred, so the native interaction is suppressed
                // even if a later step throws.
                event.setCancelled(true);
                // Interact on a cabinet cell also self-heals any stale floating
                // pillar left over from a half-broken or mis-owned multiblock.
                Vector3i pressedTarget = event.getTargetBlock();
                if (pressedTarget != null) {
                    // Copied so the deferred task holds its own coordinates.
                    Vector3i clicked = new Vector3i(pressedTarget);
                    world.execute(() -> cleanStaleCells(world, clicked));
                }
                PlayerRef playerRef = null;
                // A failed lookup is treated the same as a non-player.
                try { playerRef = chunk.getComponent(index, PlayerRef.getComponentType()); }
                catch (Exception ignored) {}
                if (playerRef == null) {
                    // Non-players get no page; only listed test actors produce a log line.
                    if (isTestActor(chunk, index)) {
                        log("to Sim: The Arcade Cabinet opens a game window - players only.");
                    }
                    return;
                }
                Ref<EntityStore> ref = chunk.getReferenceTo(index);
                PlayerRef p = playerRef;
                // Opened on the world thread with the clicking entity's ref and a null last
                // argument.
                world.execute(() -> ArcadePage.open(ref, store, p, null));
            } catch (Exception e) {
                log("cabinet click failed: " + e);
            }
        }
    }

    /**
     * "*" matches any entity that has a UUID component; an entity without one, or a lookup error,
     * gives false.
     */
    private boolean isTestActor(ArchetypeChunk<EntityStore> chunk, int index) {
        if (config.testActors.isEmpty()) return false;
        try {
            UUIDComponent uuid = chunk.getComponent(index, UUIDComponent.getComponentType());
            return uuid != null
                    && (config.testActors.contains("*")
                    || config.testActors.contains(uuid.getUuid().toString()));
        } catch (Exception e) {
            return false;
        }
    }

    // --- multiblock cleanup ---

    /** Break on a cabinet cell sweeps stale cells around its owner base (deferred two ticks). */
    public class BreakSystem extends EntityEventSystem<EntityStore, BreakBlockEvent> {
        public BreakSystem() {
            super(BreakBlockEvent.class);
        }

        @Nullable
        @Override
        public Query<EntityStore> getQuery() { return Archetype.empty(); }

        @Nonnull
        @Override
        public Set<Dependency<EntityStore>> getDependencies() {
            return RootDependency.lastSet();
        }

        @Override
        public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> chunk,
                           @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> buffer,
                           @Nonnull BreakBlockEvent event) {
            try {
                BlockType blockType = event.getBlockType();
                if (blockType == null || !CABINET_ID.equals(baseId(blockType.getId()))) return;
                // Without a target cell there is no base to resolve, so nothing is scheduled.
                if (event.getTargetBlock() == null) return;
                World world = buffer.getExternalData().getWorld();
                if (world == null) return;
                // Resolve the broken cell to its owner base.
                Vector3i target = new Vector3i(event.getTargetBlock());
                Vector3i origin = new Vector3i(target);
                // Only a chunk already in memory is read; otherwise the origin stays the broken
                // cell itself.
                WorldChunk tc = WorldAccess.getChunkIfInMemory(world, ChunkUtil.indexChunkFromBlock(target.x, target.z));
                if (tc != null) {
                    int packed = fillerAt(tc, target.x, target.y, target.z);
                    if (packed != 0) {
                        // A filler value is the cell's offset from its base, so subtracting it
                        // finds the base: cell (10,65,4) with filler (0,1,0) gives base (10,64,4).
                        origin.set(target.x - FillerBlockUtil.unpackX(packed),
                                target.y - FillerBlockUtil.unpackY(packed),
                                target.z - FillerBlockUtil.unpackZ(packed));
                    }
                }
                // One sweep of the broken base, two ticks later.
                world.execute(() -> world.execute(() -> cleanStaleCells(world, origin)));
            } catch (Exception e) {
                log("cabinet break hook failed: " + e);
            }
        }
    }

    /**
     * Returns 0 for a base or non-filler cell, otherwise the packed offset of the cell from its
     * base.
     */
    static int fillerAt(WorldChunk tc, int x, int y, int z) {
        // Looks the section up through the chunk's world.
        return WorldAccess.sectionAtBlockY(WorldAccess.worldOf(tc),
                tc.getReference(), y).getFiller(x, y, z);
    }

    /**
     * Rotation index at the base selects which rotated hitbox shape the sweep treats as owned.
     */
    static int rotationAt(WorldChunk tc, int x, int y, int z) {
        return WorldAccess.sectionAtBlockY(WorldAccess.worldOf(tc),
                tc.getReference(), y).getRotationIndex(x, y, z);
    }

    static boolean isCabinet(WorldChunk tc, int x, int y, int z) {
        BlockType t = WorldAccess.getBlockType(WorldAccess.worldOf(tc), x, y, z);
        return t != null && CABINET_ID.equals(baseId(t.getId()));
    }

    /**
     * Block-set settings passed to every removal the sweep makes.
     */
    static final int QUIET_CELL_REMOVE = 3100;

    /** Stale-cell sweep: from a base at (x,y,z), remove cabinet filler cells in
     *  the surrounding 3x5x3 box that point back to this base but are not part
     *  of its current filler shape - stale cells left by an old build. */
    static int cleanStaleCells(World world, Vector3i base) {
        int removed = 0;
        try {
            WorldChunk bc = WorldAccess.getChunkIfInMemory(world,
                    ChunkUtil.indexChunkFromBlock(base.x, base.z));
            // Returns 0 and removes nothing when the start chunk is not loaded.
            if (bc == null) return 0; // never load chunks for cleanup
            int baseX = base.x, baseY = base.y, baseZ = base.z;
            if (isCabinet(bc, base.x, base.y, base.z)) {
                int packed = fillerAt(bc, base.x, base.y, base.z);
                // A filler start is resolved to its owner base first, so clicking or breaking any
                // cell sweeps around the same base.
                if (packed != 0) { // clicked/broken a FILLER cell: resolve to owner base
                    baseX -= FillerBlockUtil.unpackX(packed);
                    baseY -= FillerBlockUtil.unpackY(packed);
                    baseZ -= FillerBlockUtil.unpackZ(packed);
                }
            }
            WorldChunk ownerChunk = WorldAccess.getChunkIfInMemory(world,
                    ChunkUtil.indexChunkFromBlock(baseX, baseZ));
            // The owner may lie in a different, unloaded chunk; nothing is swept then.
            if (ownerChunk == null) return 0;
            Set<Integer> owned = new HashSet<>();
            // The set is filled only if the owner is a cabinet base; otherwise it stays empty and
            // every cell pointing back to it counts as stale.
            if (isCabinet(ownerChunk, baseX, baseY, baseZ)
                    && fillerAt(ownerChunk, baseX, baseY, baseZ) == 0) {
                BlockType baseType = WorldAccess.getBlockType(world,
                        baseX, baseY, baseZ);
                BlockBoundingBoxes boxes = BlockBoundingBoxes.getAssetMap()
                        .getAsset(baseType.getHitboxTypeIndex());
                // Without the base's hitbox asset, the shape is unknown and the sweep stops.
                if (boxes == null) return 0; // unknown multiblock -> remove nothing
                FillerBlockUtil.forEachFillerBlock(boxes.get(rotationAt(ownerChunk, baseX, baseY, baseZ)),
                        (x, y, z) -> owned.add(FillerBlockUtil.pack(x, y, z)));
            }
            // Scans 3x5x3 around the base (dx and dz from -1 to 1, dy from -2 to 2), 44 cells
            // without the base; cells farther out are never touched.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        int x = baseX + dx, y = baseY + dy, z = baseZ + dz;
                        WorldChunk wc = WorldAccess.getChunkIfInMemory(world,
                                ChunkUtil.indexChunkFromBlock(x, z));
                        // Cells in unloaded chunks and cells that are not cabinet blocks are
                        // skipped.
                        if (wc == null || !isCabinet(wc, x, y, z)) continue;
                        int p = fillerAt(wc, x, y, z);
                        if (p == 0) continue;
                        // Only cells whose stored offset equals their actual offset from this base
                        // are candidates; cells belonging to a neighbouring base are left alone.
                        if (FillerBlockUtil.unpackX(p) != dx
                                || FillerBlockUtil.unpackY(p) != dy
                                || FillerBlockUtil.unpackZ(p) != dz) continue;
                        // Offsets that belong to the base's current shape are kept; e.g. a cell at
                        // base+(0,2,0) pointing back with (0,2,0) but outside the shape is
                        // removed.
                        if (owned.contains(p)) continue;
                        WorldAccess.setBlock(world, x, y, z, "Empty",
                                QUIET_CELL_REMOVE);
                        removed++;
                    }
                }
            }
            // Logged only while testActors is non-empty.
            if (removed > 0 && INSTANCE != null && INSTANCE.config.testActors != null
                    && !INSTANCE.config.testActors.isEmpty()) {
                log("cleaned " + removed + " stale cabinet cell(s) around "
                        + baseX + "," + baseY + "," + baseZ);
            }
        } catch (Throwable t) {
            log("stale cell cleanup failed: " + t);
        }
        return removed;
    }
}
