/*
 * World tests of the cabinet block: using it as a player or as an actor, the filler cells it
 * spans, and what breaking it leaves. Each test builds its own world with a cabinet based at BASE,
 * whose cells are BASE up to two blocks higher.
 */
package de.fenmenex.arcade;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.FillerBlockUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import static de.fenmenex.arcade.TestHost.BASE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Using and breaking the cabinet in a world. */
class CabinetTest {

    @TempDir
    static Path mods;

    @BeforeAll
    static void start() throws Exception {
        // Written before TestHost.start, so the config listing "*" as test actors is in place when
        // the plug-in starts.
        Path data = Files.createDirectories(mods.resolve("de.fenmenex_FenmenexArcade"));
        Files.writeString(data.resolve("config.json"), "{\"testActors\": [\"*\"]}");
        TestHost.start(mods);
    }

    /**
     * The block id at the cabinet's column, dy blocks above BASE, or null for an empty cell.
     */
    private static String cell(World world, int dy) {
        var type = world.getBlockType(BASE[0], BASE[1] + dy, BASE[2]);
        return type == null ? null : type.getId();
    }

    @Test
    void playerUsingACabinetCellGetsTheMenu() throws Exception {
        World world = TestHost.worldWithCabinet();
        PlayerRef player = Host.addPlayer(world, "Ann");
        // The top cell, two above the base, is a filler, yet using it must still open the menu.
        world.useBlock(player.getReference(), BASE[0], BASE[1] + 2, BASE[2]);
        TestHost.waitFor("the menu", () -> "Arcade".equals(TestHost.client(player).value("#PageTitle.Text")));
        assertTrue(TestHost.client(player).errors.isEmpty());
    }

    @Test
    void testActorWithoutPlayerRefGetsTheLogLine() throws Exception {
        World world = TestHost.worldWithCabinet();
        Ref<EntityStore> npc = Host.addActor(world, UUID.randomUUID());
        // Standard output is captured only for the use, and it is restored in finally even if the
        // use throws.
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try {
            world.useBlock(npc, BASE[0], BASE[1], BASE[2]);
            // The sync waits for the world thread to handle the use before the output is read.
            TestHost.sync(world);
        } finally {
            System.setOut(out);
        }
        assertTrue(seen.toString().contains("to Sim: The Arcade Cabinet opens a game window - players only."), seen.toString());
    }

    @Test
    void useSweepsStaleFillersPointingBackButKeepsTheLiveShape() throws Exception {
        World world = TestHost.worldWithCabinet();
        // A cell beside the base claims to be its filler, though the 1x3x1 shape has no such cell.
        world.getChunk(BASE[0] + 1, BASE[2]).setBlock(BASE[0] + 1, BASE[1], BASE[2], FenmenexArcade.CABINET_ID, 0,
                FillerBlockUtil.pack(1, 0, 0));
        PlayerRef player = Host.addPlayer(world, "Bo");
        // Used on its top filler: the sweep resolves the cell to its base first.
        world.useBlock(player.getReference(), BASE[0], BASE[1] + 2, BASE[2]);
        // The sweep's result is checked after two world syncs.
        TestHost.sync(world);
        TestHost.sync(world);
        // The stray cell is gone while both real fillers above the base remain.
        assertNull(world.getBlockType(BASE[0] + 1, BASE[1], BASE[2]));
        assertEquals(FenmenexArcade.CABINET_ID, cell(world, 1));
        assertEquals(FenmenexArcade.CABINET_ID, cell(world, 2));
    }

    @Test
    void breakingTheBaseSweepsItsFillersTwoWorldTicksLater() throws Exception {
        World world = TestHost.worldWithCabinet();
        PlayerRef player = Host.addPlayer(world, "Cy");
        // The latch blocks the world thread. The break and the check task queue behind it and run
        // in order once it opens.
        CountDownLatch hold = new CountDownLatch(1);
        world.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        world.breakBlock(player.getReference(), BASE[0], BASE[1], BASE[2]);
        String[] afterBreak = new String[2];
        world.execute(() -> {
            afterBreak[0] = cell(world, 0);
            afterBreak[1] = cell(world, 2);
        });
        hold.countDown();
        TestHost.sync(world);
        // Right after the break the base is empty but the top filler is still there.
        assertNull(afterBreak[0]);
        assertNotNull(afterBreak[1], "the fillers stay until the sweep");
        // Two more syncs give the sweep time to run; after it both fillers are gone.
        TestHost.sync(world);
        TestHost.sync(world);
        assertNull(cell(world, 1));
        assertNull(cell(world, 2));
    }
}
