/*
 * Each test opens one game for a new player named after the game id, types keys, and compares the
 * screen's text and images with the game's own fields. The world and its cabinet are shared by the
 * class. The player and client fields always hold the current test's player, so the after-each
 * check reads that test's client. Board cells have ids of the form "Cx{x}y{y}", and a "C" at the
 * end of an asset name marks the cursor's cell.
 */
package de.fenmenex.arcade;

import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameClient;
import standin.Host;

import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import static de.fenmenex.arcade.ArcadeSession.asset;
import static de.fenmenex.arcade.TestHost.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Each game through its window: keys in, the screen's values out. */
class GamePagesTest {

    @TempDir
    static Path mods;
    static World world;
    PlayerRef player;
    GameClient client;

    @BeforeAll
    static void start() throws Exception {
        TestHost.start(mods);
        world = TestHost.worldWithCabinet();
    }

    /**
     * The page counts as drawn once BestValue has any text.
     */
    private ArcadePage open(String id) throws Exception {
        player = Host.addPlayer(world, id + "Player");
        client = TestHost.client(player);
        ArcadePage page = TestHost.openGame(world, player, id);
        TestHost.waitFor("the first draw", () -> client.value("#BestValue.Text") != null);
        return page;
    }

    /**
     * The Text of the element with this id, or null if it was never set.
     */
    private String text(String id) {
        return client.value("#" + id + ".Text");
    }

    /**
     * The AssetPath of the element with this id, the image a cell shows.
     */
    private String image(String id) {
        return client.value("#" + id + ".AssetPath");
    }

    @AfterEach
    void noClientErrors() {
        assertTrue(client.errors.isEmpty(), client.errors.toString());
    }

    @Test
    void mineStack() throws Exception {
        // Before the first piece the message reads "GET READY".
        MineStackGame game = ((MineStackSession) open("minestack").session).game;
        assertEquals("GET READY", text("Message"));
        TestHost.waitFor("the first piece", () -> game.started);
        type(player, " ");
        // On the empty board the first piece's lowest cell is on row 1 (row 0 for type 1), so a
        // hard drop falls at least 18 rows to row 19 at two points a row, which is 36.
        assertTrue(game.score >= 2 * 18);
        assertEquals(String.valueOf(game.score), text("ScoreValue"));
        assertEquals("0", text("LinesValue"));
        int[][] view = game.view();
        // Each cell of the bottom row must show the image the session maps that view code to.
        for (int x = 0; x < MineStackGame.W; x++) {
            assertEquals(MineStackSession.image(view[19][x]), image("Cx" + x + "y19"));
        }
    }

    @Test
    void burrowWorm() throws Exception {
        ArcadePage page = open("burrowworm");
        BurrowWormGame game = ((BurrowWormSession) page.session).game;
        TestHost.waitFor("the start", () -> game.started);
        // "s" turns the worm down; the test waits until the head cell shows the downward head
        // asset.
        type(player, "s");
        TestHost.waitFor("the head drawn going down", () -> {
            // The head is peeked and its image compared while holding the page's monitor.
            synchronized (page) {
                int[] head = game.worm.peekFirst();
                return asset("BurrowWorm", "HeadD").equals(image("Cx" + head[0] + "y" + head[1]));
            }
        });
        assertEquals("4", text("LengthValue"));
        // "p" pauses the game, and the message names the keys that continue or restart.
        type(player, "p");
        assertEquals("PAUSED  -  P continue,  R new game", text("Message"));
    }

    @Test
    void oreFusion() throws Exception {
        OreFusionGame game = ((OreFusionSession) open("orefusion").session).game;
        assertEquals("W A S D slide the ores", text("Message"));
        // At least one of the four slides must move, or moves would stay 0.
        type(player, "wasd");
        assertTrue(game.moves > 0);
        assertEquals(String.valueOf(game.moves), text("MovesValue"));
        assertEquals(String.valueOf(game.score), text("ScoreValue"));
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                int t = game.grid[y][x];
                // The image path is compared without ".png" and only as a prefix of the cell's
                // asset path.
                assertTrue(image("Cx" + x + "y" + y).startsWith(asset("OreFusion", t == 0 ? "Empty" : "T" + t).replace(".png", "")));
            }
        }
    }

    @Test
    void trapDig() throws Exception {
        TrapDigGame game = ((TrapDigSession) open("trapdig").session).game;
        // The cursor moves from (8,7) up to (8,6) and flags it, so the trap count drops from 36 to
        // 35.
        type(player, "wf");
        assertEquals("35", text("TrapsValue"));
        assertEquals(asset("TrapDig", "FlagC"), image("Cx8y6"));
        // Back on (8,7), the space digs it. The flag above loses its "C" now that the cursor has
        // left it.
        type(player, "s ");
        assertEquals(asset("TrapDig", "Dirt0C"), image("Cx8y7"));
        assertEquals(asset("TrapDig", "Flag"), image("Cx8y6"));
        // Score is 5 for each dug cell.
        assertEquals(String.valueOf(5L * game.dug), text("ScoreValue"));
    }

    @Test
    void shardSwap() throws Exception {
        ShardSwapGame game = ((ShardSwapSession) open("shardswap").session).game;
        assertEquals("Move with W A S D, pick a shard with SPACE", text("Message"));
        // The space picks the shard under the cursor at (3,3), shown with the "SC" variant.
        type(player, " ");
        assertEquals(asset("ShardSwap", "Gem" + game.grid[3][3] + "SC"), image("Cx3y3"));
        assertEquals("Now W A S D: swap direction  (SPACE cancels)", text("Message"));
        assertEquals("30", text("MovesValue"));
    }

    @Test
    void nineRunes() throws Exception {
        NineRunesGame game = ((NineRunesSession) open("ninerunes").session).game;
        // Before a level is chosen, the board shows Blank cells.
        assertEquals(asset("NineRunes", "Blank"), image("Cx0y0"));
        type(player, "1");
        assertEquals("Easy", text("LevelValue"));
        int v = game.value[4][4];
        // The cursor starts at (4,4); the cell shows its given rune or Empty, with the cursor "C".
        assertEquals(asset("NineRunes", (v == 0 ? "Empty" : "Given" + v) + "C"), image("Cx4y4"));
        // Four "d" and four "s" move the cursor to (8,8). "h" there counts one hint unless that
        // cell was given.
        type(player, "d".repeat(4) + "s".repeat(4) + "h");
        int hints = game.given[8][8] ? 0 : 1;
        assertEquals(String.valueOf(hints), text("HintsValue"));
    }

    @Test
    void vaultCode() throws Exception {
        VaultCodeGame game = ((VaultCodeSession) open("vaultcode").session).game;
        type(player, "1234");
        // The third digit typed lands in column 2 of row 0 as Ore3.
        assertEquals(asset("VaultCode", "Ore3"), image("Gy0x2"));
        assertEquals("SPACE tries this code,  X takes the last ore back", text("Message"));
        type(player, " ");
        // Submitting the code takes the tries shown from 10 to 9.
        assertEquals("9", text("TriesValue"));
        // The first peg of row 0 is expected to show exact if any ore matched exactly, else near
        // if any matched in colour, else none.
        String peg = game.exact[0] > 0 ? "PegExact" : game.near[0] > 0 ? "PegNear" : "PegNone";
        assertEquals(asset("VaultCode", peg), image("Fy0p0"));
    }

    @Test
    void hedgeHen() throws Exception {
        HedgeHenGame game = ((HedgeHenSession) open("hedgehen").session).game;
        assertEquals("GET READY", text("Message"));
        assertEquals(String.valueOf(game.seedsLeft), text("SeedsValue"));
        // The hen is drawn at (11,9) facing right before the start.
        assertEquals(asset("HedgeHen", "HenR"), image("Cx11y9"));
        TestHost.waitFor("the start", () -> game.started);
        type(player, "p");
        assertEquals("PAUSED  -  P continue,  R new game", text("Message"));
        assertEquals("3", text("HensValue"));
    }

    @Test
    void hedgeHenLateTurnWindowFollowsTheMeasuredPing() throws Exception {
        player = Host.addPlayer(world, "LaggyPlayer");
        client = TestHost.client(player);
        ArcadePage page = TestHost.openGame(world, player, "hedgehen");
        // A key whose page event waits 300 ms for the busy world thread is a ping of that much.
        CountDownLatch busy = new CountDownLatch(1);
        world.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        // This key's page event waits behind the blocked world task, so about 300 ms pass before
        // it is handled.
        type(player, "x");
        Thread.sleep(300);
        busy.countDown();
        TestHost.sync(world);
        // The ping is read at most once a second, on a key.
        Thread.sleep(1000);
        type(player, "x");
        // The measured ping must fall between 300 and 2000 ms.
        assertTrue(page.session.pingMs >= 300 && page.session.pingMs < 2000, "ping " + page.session.pingMs);
        // A ping in that range is expected to set the game's late-turn window, lagMs, to 400.
        assertEquals(400, ((HedgeHenSession) page.session).game.lagMs);
    }
}
