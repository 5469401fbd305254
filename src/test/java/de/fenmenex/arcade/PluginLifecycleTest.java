/*
 * Starts the plug-in through TestHost over a temporary mods folder, then checks what startup and
 * shutdown leave behind: config.json, the recipe pack folder, the packs registered with the asset
 * module, the scores and the static input and page state. data() is the plug-in's own folder
 * inside mods, config() reads its config.json, and packsAt counts registered packs rooted at a
 * folder. Every plug-in a test starts is stopped again, so the inbound filter and page loop are
 * released before the next test.
 */
package de.fenmenex.arcade;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.io.adapter.PacketAdapters;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.plugin.PluginManifest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The start and the shutdown, as the host runs them. */
class PluginLifecycleTest {

    /**
     * JUnit gives each test a new empty folder, so no files carry over between tests.
     */
    @TempDir
    Path mods;

    private Path data() {
        return mods.resolve("de.fenmenex_FenmenexArcade");
    }

    private JsonObject config() throws Exception {
        return JsonParser.parseString(Files.readString(data().resolve("config.json"))).getAsJsonObject();
    }

    private long packsAt(Path dir) {
        return AssetModule.get().getAssetPacks().stream().filter(p -> p.getRoot().equals(dir)).count();
    }

    @Test
    void startClampsTheConfigWritesTheRecipePackAndTakesOverOldScores() throws Exception {
        Files.createDirectories(data());
        // Both values are out of range: 10 is raised to 50 and 2 lowered to 1.0, and the clamped
        // values are written back to the file.
        Files.writeString(data().resolve("config.json"), "{\"mineStackMinFallMs\": 10, \"mineStackOreChance\": 2}");
        Path old = Files.createDirectories(mods.resolve("de.fenmenex_FenmenexBoardGames"));
        // A scores file in the older folder; the test expects u1's best of 70 to show up under
        // minestack.
        Files.writeString(old.resolve("arcade_scores.json"), "{\"u1\": {\"name\": \"Ann\", \"best\": 70}}");

        FenmenexArcade arcade = TestHost.start(mods);
        try {
            assertEquals(50, config().get("mineStackMinFallMs").getAsLong());
            assertEquals(1.0, config().get("mineStackOreChance").getAsDouble());
            Path pack = mods.resolve(FenmenexArcade.RECIPE_PACK);
            assertTrue(Files.exists(pack.resolve("Server/Item/Recipes/FenmenexArcade/GBG_Arcade.json")));
            assertEquals(pack, AssetModule.get().getAssetPack(FenmenexArcade.RECIPE_PACK_ID).getRoot());
            assertEquals(70, arcade.scores.best("minestack", "u1"));
        } finally {
            arcade.stop();
        }

        // Taken over once: a later start keeps the scores it has.
        Files.writeString(old.resolve("arcade_scores.json"), "{\"u1\": {\"name\": \"Ann\", \"best\": 5}}");
        FenmenexArcade again = TestHost.start(mods);
        try {
            assertEquals(70, again.scores.best("minestack", "u1"));
        } finally {
            again.stop();
        }
    }

    @Test
    void recipePackManifestNamesTheIdItIsRegisteredUnder() throws Exception {
        TestHost.start(mods).stop();
        Path pack = mods.resolve(FenmenexArcade.RECIPE_PACK);
        PluginManifest manifest = PluginManifest.fromJson(Files.readString(pack.resolve("manifest.json")));
        // The manifest's group and name, joined by a colon, must equal RECIPE_PACK_ID.
        assertEquals(FenmenexArcade.RECIPE_PACK_ID, manifest.getGroup() + ":" + manifest.getName());

        // The next start finds the pack folder by its manifest before the plug-in runs: one pack, one id.
        TestHost.start(mods).stop();
        // After a second start exactly one pack is registered for that folder.
        assertEquals(1, packsAt(pack));
    }

    @Test
    void disabledRecipeRemovesThePackFolderAndUnregistersIt() throws Exception {
        TestHost.start(mods).stop();
        Path pack = mods.resolve(FenmenexArcade.RECIPE_PACK);
        // With the recipe turned off, the next start must delete the pack folder and leave no pack
        // registered there.
        Files.writeString(data().resolve("config.json"), "{\"recipeEnabled\": false}");

        TestHost.start(mods).stop();

        assertFalse(Files.exists(pack));
        assertEquals(0, packsAt(pack));
    }

    @Test
    void configClampsEveryValueIntoItsRange() throws Exception {
        // Built directly rather than through TestHost, with dataDir set by hand, so only
        // loadConfig runs.
        FenmenexArcade arcade = new FenmenexArcade(new JavaPluginInit(data(), mods.resolve("FenmenexArcade.jar"),
                PluginManifest.fromJson("{\"Name\": \"FenmenexArcade\"}")));
        arcade.dataDir = Files.createDirectories(data());
        // Negative counts and seconds go to 0, NaN to 0.0, 9000 down to the 600 maximum, a null
        // testActors is replaced, and a stale _info is rewritten to the default text.
        Files.writeString(data().resolve("config.json"), "{\"recipeIronBars\": -1, \"recipeEssences\": -2,"
                + " \"craftSeconds\": -3, \"mineStackOreChance\": NaN, \"hedgeHenLateTurnMaxMs\": 9000,"
                + " \"testActors\": null, \"_info\": \"stale\"}");
        arcade.loadConfig();
        FenmenexArcade.Config c = arcade.config;
        assertEquals(0, c.recipeIronBars);
        assertEquals(0, c.recipeEssences);
        assertEquals(0f, c.craftSeconds);
        assertEquals(0.0, c.mineStackOreChance);
        assertEquals(600, c.hedgeHenLateTurnMaxMs);
        assertNotNull(c.testActors);
        assertEquals(new FenmenexArcade.Config()._info, config().get("_info").getAsString());

        Files.writeString(data().resolve("config.json"), "{\"hedgeHenLateTurnMaxMs\": -1}");
        arcade.loadConfig();
        // The late-turn allowance also has a floor of 0.
        assertEquals(0, arcade.config.hedgeHenLateTurnMaxMs);
    }

    @Test
    void shutdownDeregistersTheKeyFilterAndStopsThePageTicker() throws Exception {
        FenmenexArcade arcade = TestHost.start(mods);
        // While running there is exactly one inbound packet adapter and ArcadeInput is active;
        // stop must remove both and shut ArcadePage.LOOP down.
        assertEquals(1, PacketAdapters.inboundCount());
        assertTrue(ArcadeInput.active);

        arcade.stop();

        assertEquals(0, PacketAdapters.inboundCount());
        assertFalse(ArcadeInput.active);
        assertTrue(ArcadePage.LOOP.isShutdown());
    }
}
