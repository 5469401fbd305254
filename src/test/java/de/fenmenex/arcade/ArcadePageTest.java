package de.fenmenex.arcade;

import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameClient;
import standin.Host;

import java.nio.file.Path;

import static de.fenmenex.arcade.TestHost.client;
import static de.fenmenex.arcade.TestHost.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The menu and a game window, as a player uses them. */
class ArcadePageTest {

    @TempDir
    static Path mods;
    /**
     * The started plug-in, kept so tests can check its score store against what the menu shows.
     */
    static FenmenexArcade arcade;
    static World world;

    @BeforeAll
    static void start() throws Exception {
        arcade = TestHost.start(mods);
        world = TestHost.worldWithCabinet();
    }

    /**
     * The cast holds only for a page opened on "trapdig".
     */
    private static TrapDigGame trapDig(ArcadePage page) {
        return ((TrapDigSession) page.session).game;
    }

    @Test
    void menuListsEveryGameWithBestAndRecordAndPlayOpensIt() throws Exception {
        PlayerRef player = Host.addPlayer(world, "Menu");
        TestHost.useCabinet(world, player);
        GameClient client = client(player);
        // Row i must show the i-th entry of ArcadeDef.ALL. A fresh player's best is 0, and the
        // record part is whatever the score store reports.
        for (int i = 0; i < 8; i++) {
            ArcadeDef def = ArcadeDef.ALL.get(i);
            assertEquals(def.name + "   -   your best 0   -   record " + arcade.scores.recordText(def.id), client.value("#Rows[" + i + "] #Name.Text"));
            assertEquals("Play", client.value("#Rows[" + i + "] #Buttons #B1[0].TextSpans"));
        }
        // Row 3's Play button opens Trap Dig; the game counts as open once the traps value reads
        // 36.
        client.click("#Rows[3] #Buttons #B1[0]");
        TestHost.waitFor("Trap Dig", () -> "36".equals(client.value("#TrapsValue.Text")));
        assertTrue(client.errors.isEmpty(), client.errors.toString());
    }

    @Test
    void keysReachTheGameByThePacketFilterAndWithoutItByThePageEvent() throws Exception {
        // With the packet filter registered, one "w" moves the cursor from row H/2 to H/2 - 1, and
        // the page marks its keys as direct.
        PlayerRef direct = Host.addPlayer(world, "Direct");
        ArcadePage page = TestHost.openGame(world, direct, "trapdig");
        type(direct, "w");
        assertTrue(page.directKeys);
        assertEquals(TrapDigGame.H / 2 - 1, trapDig(page).cy);

        // Unregistered, keys reach the game only by the page event. The finally block registers
        // the filter again for the tests that follow.
        ArcadeInput.unregister();
        try {
            PlayerRef fallback = Host.addPlayer(world, "Fallback");
            ArcadePage other = TestHost.openGame(world, fallback, "trapdig");
            type(fallback, "ww");
            // The page events run on the world thread, so the sync comes before cy is read; two
            // "w" keys give H/2 - 2.
            TestHost.sync(world);
            assertFalse(other.directKeys);
            assertEquals(TrapDigGame.H / 2 - 2, trapDig(other).cy);
        } finally {
            ArcadeInput.register();
        }
    }

    @Test
    void longKeyInputClearsTheFieldAndKeepsCounting() throws Exception {
        PlayerRef player = Host.addPlayer(world, "Long");
        ArcadePage page = TestHost.openGame(world, player, "trapdig");
        // "ad" repeated RESET_AT/2 times is RESET_AT keys that cancel out in x. The field must
        // then be cleared, and the two "d" keys after it still count, giving W/2 + 2.
        type(player, "ad".repeat(ArcadeKeys.RESET_AT / 2));
        assertEquals("", client(player).value("#KeyInput.Value"));
        type(player, "dd");
        assertEquals(TrapDigGame.W / 2 + 2, trapDig(page).cx);
    }

    @Test
    void menuKeySubmitsTheScoreAndReopensTheMenu() throws Exception {
        PlayerRef player = Host.addPlayer(world, "Leaver");
        ArcadePage page = TestHost.openGame(world, player, "trapdig");
        // A space on the start cell is expected to give a positive score.
        type(player, " ");
        long score = page.session.score();
        assertTrue(score > 0);
        // "m" leaves for the menu. Reopening the cabinet shows the submitted best in row 3.
        type(player, "m");
        TestHost.useCabinet(world, player);
        assertEquals(score, arcade.scores.best("trapdig", player.getUuid().toString()));
        assertTrue(client(player).value("#Rows[3] #Name.Text").contains("your best " + score));
    }

    @Test
    void closingThePageSubmitsAStartedUnfinishedGame() throws Exception {
        PlayerRef player = Host.addPlayer(world, "Closer");
        ArcadePage page = TestHost.openGame(world, player, "trapdig");
        type(player, " ");
        // Closing the window while the game still runs must still submit the score and drop the
        // player's OPEN entry.
        client(player).close();
        TestHost.sync(world);
        assertFalse(page.session.over());
        assertEquals(page.session.score(), arcade.scores.best("trapdig", player.getUuid().toString()));
        assertTrue(ArcadePage.OPEN.get(player.getUuid()) == null);
    }

    @Test
    void restartOnlyWhenAllowedAndAFinishedScoreShowsAsBestAndRecord() throws Exception {
        PlayerRef player = Host.addPlayer(world, "Cracker");
        ArcadePage page = TestHost.openGame(world, player, "vaultcode");
        VaultCodeGame game = ((VaultCodeSession) page.session).game;
        // "1" fills column 0, so col becomes 1; "r" is ignored while the game runs.
        type(player, "1r");
        assertEquals(1, game.col, "no restart while the game runs");
        // With the secret forced to 1,2,2,2, the keys "222" and a space complete 1222, which wins
        // and shows a best of 1000.
        System.arraycopy(new int[]{1, 2, 2, 2}, 0, game.secret, 0, 4);
        type(player, "222 ");
        assertTrue(game.won);
        assertEquals("1000", client(player).value("#BestValue.Text"));
        type(player, "r");
        assertEquals(0, game.row);
        assertFalse(game.over);
        type(player, "m");
        TestHost.useCabinet(world, player);
        // The record names the player after two spaces, as in "1000  Cracker".
        assertEquals("Vault Code   -   your best 1000   -   record 1000  Cracker",
                client(player).value("#Rows[6] #Name.Text"));
    }
}
