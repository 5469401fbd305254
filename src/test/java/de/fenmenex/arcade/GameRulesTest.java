/*
 * Drives seven arcade game models directly, with no server: each is built on a seeded Random so
 * its random choices repeat, reset, then given a hand-set layout through its public fields before
 * the test calls its moves. Time is passed in as plain millisecond numbers, so a test chooses
 * exactly when a step, fall or clock tick is due. The helpers share set-ups: count tallies true
 * cells, startedWorm, plainShards and yard build known starting positions, and message renders a
 * session to read back its on-screen notice. Each test then checks score, win or loss and the edge
 * rules by reading fields.
 */
package de.fenmenex.arcade;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules of the seven other games: scoring, win and loss, and the edges their comments state. */
class GameRulesTest {

    /**
     * Tallies true cells over every row of a boolean grid; the tests use it to count rocks and
     * traps.
     */
    private static int count(boolean[][] cells) {
        int n = 0;
        for (boolean[] row : cells) for (boolean b : row) if (b) n++;
        return n;
    }

    // --- Burrow Worm ---

    private static BurrowWormGame startedWorm() {
        // Reset at time 0 and a first update at START_MS; later steps in these tests are timed as
        // START_MS plus whole multiples of stepMs().
        BurrowWormGame g = new BurrowWormGame(new Random(1));
        g.reset(0);
        g.update(BurrowWormGame.START_MS);
        return g;
    }

    @Test
    void wormEatingAGemScoresGrowsAndEveryFifthRaisesTheLevelWithARock() {
        BurrowWormGame g = startedWorm();
        // The time of the first step after the start.
        long step = BurrowWormGame.START_MS + g.stepMs();
        // The gem sits where the head lands on this step, and gems = 4 makes it the fifth gem, so
        // the test expects 10 points, a worm of 5 cells, level 2 and exactly one rock on the
        // board.
        g.gemX = 11;
        g.gemY = 9;
        g.gems = 4;
        g.update(step);
        assertEquals(10, g.score);
        assertEquals(5, g.worm.size());
        assertEquals(2, g.level);
        assertEquals(1, count(g.rock));
    }

    @Test
    void wormNeverReversesQueuesTwoTurnsAndCrashesIntoTheWall() {
        BurrowWormGame g = startedWorm();
        // LEFT is refused here because it would reverse the worm's starting heading.
        assertFalse(g.turn(BurrowWormGame.LEFT));
        assertTrue(g.turn(BurrowWormGame.UP));
        assertFalse(g.turn(BurrowWormGame.DOWN), "judged against the queued heading");
        assertTrue(g.turn(BurrowWormGame.LEFT));
        assertFalse(g.turn(BurrowWormGame.UP), "two turns wait at most");
        // gemX = -1 keeps the gem off the board, so no growth interferes while the worm runs into
        // the wall.
        g.gemX = -1;
        g.update(BurrowWormGame.START_MS + 2 * g.stepMs());
        long now = BurrowWormGame.START_MS + 2 * g.stepMs();
        // Up to 20 more steps; after the queued UP and LEFT the head travels left, and the test
        // expects it to stop on column 0 when the game ends.
        for (int i = 0; i < 20 && !g.over; i++) g.update(now += g.stepMs());
        assertTrue(g.over);
        assertEquals(0, g.worm.peekFirst()[0]);
    }

    // --- Ore Fusion ---

    @Test
    void oresFuseOncePerMoveAndScoreTwoToTheNewTier() {
        // The second argument of move is a time in ms; the grid is cleared so only the hand-set
        // row is in play.
        OreFusionGame g = new OreFusionGame(new Random(2));
        g.reset();
        for (int[] row : g.grid) Arrays.fill(row, 0);
        // A fused tile does not fuse again in the same move: 1,1,2 gives 2,2, not 3.
        g.grid[0] = new int[]{1, 1, 2, 0};
        assertTrue(g.move(OreFusionGame.LEFT, 5));
        assertEquals(2, g.grid[0][0]);
        assertEquals(2, g.grid[0][1]);
        // The one fusion makes a tier 2 tile, and 2 to the 2nd power gives 4 points.
        assertEquals(4, g.score);
        assertTrue(g.fused[0][0] && !g.fused[0][1]);
        assertEquals(1, g.moves);
        // Three tiles: the two in row 0 plus the one spawned because the move changed the board.
        assertEquals(3, Arrays.stream(g.grid).flatMapToInt(Arrays::stream).filter(t -> t > 0).count());
        // Sliding left again changes nothing: no move, no spawn.
        for (int[] row : g.grid) Arrays.fill(row, 0);
        g.grid[0][0] = 3;
        // The single tile already sits against the left edge, so nothing slides: move returns
        // false and the move count stays at 1.
        assertFalse(g.move(OreFusionGame.LEFT, 6));
        assertEquals(1, g.moves);
    }

    @Test
    void fullGridWithoutEqualNeighboursEndsAndTopTiersNeverFuse() {
        OreFusionGame g = new OreFusionGame(new Random(3));
        g.reset();
        // Row 0 reads 1 2 1 2 and row 1 reads 4 3 4 3, repeating down the grid, so no two
        // neighbours match in any row or column.
        for (int y = 0; y < 4; y++) for (int x = 0; x < 4; x++) g.grid[y][x] = 1 + (x + y) % 2 + 2 * (y % 2);
        assertFalse(g.canMove());
        // Row 3 becomes 4 3 4 0; sliding right shifts it to 0 4 3 4, and the spawn must fill that
        // single gap, after which no pair can fuse.
        g.grid[2][0] = 5;
        g.grid[3][3] = 0;
        assertTrue(g.move(OreFusionGame.RIGHT, 1));
        assertTrue(g.over, "the spawn filled the last gap and nothing can fuse");
        // Every neighbour is equal here, yet canMove is false, because tiles at MAX_TIER do not
        // fuse.
        for (int[] row : g.grid) Arrays.fill(row, OreFusionGame.MAX_TIER);
        assertFalse(g.canMove());
    }

    // --- Trap Dig ---

    @Test
    void firstDigIsSafeAndFloodsOpen() {
        // Twenty seeds, because the trap layout is random and one seed proves little.
        for (int seed = 0; seed < 20; seed++) {
            TrapDigGame g = new TrapDigGame(new Random(seed));
            g.reset();
            g.dig(1000);
            // Traps are placed only on the first dig, and the 3x3 check below shows they avoid the
            // cursor and its eight neighbours.
            assertTrue(g.placed);
            assertEquals(TrapDigGame.TRAPS, count(g.trap));
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) assertFalse(g.trap[g.cy + dy][g.cx + dx], "seed " + seed);
            }
            assertTrue(g.dug > 1);
            // 5 points per dug cell; dug > 1 shows the safe first dig opened more than one cell.
            assertEquals(5L * g.dug, g.score);
            assertFalse(g.over);
        }
    }

    @Test
    void chordFiresOnlyWhenFlagsMatchAndAWrongFlagSnapsTheTrap() {
        TrapDigGame g = new TrapDigGame(new Random(5));
        g.reset();
        // placed = true stops the first dig from laying random traps, so the only trap is the one
        // set by hand at x 0, y 0.
        g.placed = true;
        g.trap[0][0] = true;
        g.near[1][1] = 1;
        g.state[1][1] = TrapDigGame.DUG;
        g.cx = 1;
        g.cy = 1;
        // The dug cell shows 1 near trap but no neighbour is flagged, so digging it again does
        // nothing.
        assertFalse(g.dig(10), "no flag around yet");
        g.cx = 0;
        // The flag goes on x 0, y 1, a neighbour without a trap; the count now matches, so the
        // next dig opens the other neighbours and hits the trap.
        g.flag();
        g.cx = 1;
        assertTrue(g.dig(20));
        assertTrue(g.over);
        assertFalse(g.won);
        // patch takes x then y: the trap that went off shows Boom, the flag that was wrong shows
        // WrongFlag.
        assertEquals("Boom", g.patch(0, 0));
        assertEquals("WrongFlag", g.patch(0, 1));
    }

    @Test
    void clearingTheMeadowWinsWithABonusForSpeed() {
        TrapDigGame g = new TrapDigGame(new Random(6));
        g.reset();
        g.placed = true;
        g.startAt = 0;
        // The first TRAPS cells in row order become traps; every other cell is dug except the one
        // under the cursor.
        for (int i = 0; i < TrapDigGame.TRAPS; i++) g.trap[i / TrapDigGame.W][i % TrapDigGame.W] = true;
        for (int y = 0; y < TrapDigGame.H; y++) {
            for (int x = 0; x < TrapDigGame.W; x++) if (!g.trap[y][x]) g.state[y][x] = TrapDigGame.DUG;
        }
        g.cx = 15;
        g.cy = 13;
        g.state[13][15] = TrapDigGame.COVERED;
        g.dug = TrapDigGame.W * TrapDigGame.H - TrapDigGame.TRAPS - 1;
        g.dig(10_000);
        assertTrue(g.won);
        // 188 non-trap cells at 5 points, 500 for the win, and 5 per second under 600: startAt 0
        // and the last dig at 10 000 ms give 10 seconds, so 5 * 590.
        assertEquals(5L * 188 + 500 + 5 * (600 - 10), g.score);
        assertEquals(10, g.seconds(99_000), "the clock stops at the end");
    }

    // --- Shard Swap ---

    /** No three in a row anywhere: kinds run diagonally. */
    private static void plainShards(ShardSwapGame g) {
        // Along a row the kind rises by 1 and down a column by 2, both mod 6, so no two neighbours
        // are ever equal.
        for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++) g.grid[y][x] = 1 + (x + 2 * y) % 6;
    }

    /**
     * Renders the session into a new builder and returns the value set on #Message.Text;
     * orElseThrow fails the test if no such command was sent.
     */
    private static String message(ArcadeSession s, long now) {
        UICommandBuilder cmd = new UICommandBuilder();
        s.screen.forget();
        s.render(cmd, now, false);
        return cmd.getCommands().stream().filter(c -> "#Message.Text".equals(c.selector()))
                .map(c -> (String) c.value()).findFirst().orElseThrow();
    }

    @Test
    void rejectedSwapCostsNoMoveAndItsNoticeEndsWithTheGame() {
        ShardSwapSession s = new ShardSwapSession(ArcadeDef.byId("shardswap"));
        s.reset(0);
        ShardSwapGame g = s.game;
        plainShards(g);
        g.cx = 0;
        g.cy = 0;
        // On the line-free board this swap makes no line, so it returns false, costs no move and
        // leaves grid[0][0] at its value of 1.
        assertFalse(g.swap(1, 1000));
        assertEquals(ShardSwapGame.MOVES, g.movesLeft);
        assertEquals(1, g.grid[0][0]);
        assertEquals("That swap makes no line", message(s, 1100));
        s.reset(1200);
        // After a reset the notice is back to the opening prompt.
        assertEquals("Move with W A S D, pick a shard with SPACE", message(s, 1200));
    }

    @Test
    void lineOfThreeScoresAndTheLastMoveEndsOnceTheBoardSettles() {
        ShardSwapGame g = new ShardSwapGame(new Random(7));
        g.reset();
        plainShards(g);
        // Row 0 starts 6 6 3 and a 6 sits below the 3 at x 2, y 1, so swapping the cursor cell
        // with the cell above it completes three 6s in row 0.
        g.grid[0][0] = 6;
        g.grid[0][1] = 6;
        g.grid[1][2] = 6;
        g.movesLeft = 1;
        g.cx = 2;
        g.cy = 1;
        assertTrue(g.swap(0, 0));
        assertEquals(30, g.score);
        assertEquals(0, g.movesLeft);
        assertFalse(g.over, "the chain plays out first");
        long now = 0;
        while (g.clearing) g.update(now += ShardSwapGame.STEP_MS);
        assertTrue(g.over);
        assertTrue(g.score >= 30);
    }

    // --- Nine Runes ---

    @Test
    void puzzleHasOneSolutionAndItsCluesAgree() {
        NineRunesGame g = new NineRunesGame(new Random(8));
        g.reset();
        // Difficulty 2 at time 0; every given cell must match the stored solution.
        g.choose(2, 0);
        int[] puzzle = new int[81];
        for (int i = 0; i < 81; i++) {
            puzzle[i] = g.value[i / 9][i % 9];
            if (g.given[i / 9][i % 9]) assertEquals(g.solution[i / 9][i % 9], puzzle[i]);
        }
        // The puzzle, read back from value, must have exactly one solution.
        assertEquals(1, NineRunesGame.countSolutions(puzzle, 2));
        assertTrue(g.clues >= NineRunesGame.CLUES[2]);
        g.choose(3, 0);
        assertEquals(2, g.difficulty, "a puzzle is chosen once a round");
    }

    @Test
    void hintsLockTheirCellAndSolvingScoresLevelTimeAndHints() {
        NineRunesGame g = new NineRunesGame(new Random(9));
        g.reset();
        g.choose(3, 0);
        for (int y = 0; y < 9; y++) for (int x = 0; x < 9; x++) if (!g.given[y][x]) g.value[y][x] = g.solution[y][x];
        int open = 0;
        while (g.given[open / 9][open % 9]) open++;
        g.cx = open % 9;
        g.cy = open / 9;
        // solution % 9 + 1 turns 1 to 8 into 2 to 9 and 9 into 1, so the first open cell always
        // holds a wrong rune that clashes.
        g.value[g.cy][g.cx] = g.solution[g.cy][g.cx] % 9 + 1;
        assertTrue(g.clash(g.cx, g.cy));
        g.hints = 1;
        // At 600 000 ms the hint writes the right rune into the last wrong cell, which completes
        // the grid.
        assertTrue(g.hint(600_000));
        assertFalse(g.enter(0, 600_000), "a hinted cell is locked");
        assertTrue(g.solved);
        // 3900, written as a level part, a time part and a hint deduction.
        assertEquals(3000 + 1200 - 2 * 150, g.score);
    }

    // --- Vault Code ---

    @Test
    void pegsCountExactFirstThenTheRestAsAMultiset() {
        VaultCodeGame g = new VaultCodeGame(new Random(10));
        g.reset();
        // Secret 1 1 2 3 against guess 1 2 1 1: only the first slot is exact; the rest, 1 2 3
        // against 2 1 1, share one 1 and one 2, so near is 2.
        System.arraycopy(new int[]{1, 1, 2, 3}, 0, g.secret, 0, 4);
        for (int ore : new int[]{1, 2, 1, 1}) g.put(ore);
        assertFalse(g.put(4), "four slots only");
        assertTrue(g.submit());
        assertEquals(1, g.exact[0]);
        assertEquals(2, g.near[0]);
        // After a submit the new try is empty and is not sent.
        assertFalse(g.submit(), "an empty try is not sent");
    }

    @Test
    void crackingScoresByTryAndTenMissesLockTheVault() {
        VaultCodeGame g = new VaultCodeGame(new Random(11));
        g.reset();
        System.arraycopy(new int[]{5, 5, 5, 5}, 0, g.secret, 0, 4);
        for (int t = 0; t < 3; t++) {
            // Two tries of all 1s miss, the third, all 5s, cracks the code and scores 800.
            for (int i = 0; i < 4; i++) g.put(t < 2 ? 1 : 5);
            g.submit();
        }
        assertTrue(g.won);
        assertEquals(800, g.score);
        g.reset();
        System.arraycopy(new int[]{5, 5, 5, 5}, 0, g.secret, 0, 4);
        // Every one of the TRIES tries misses, so the vault locks with no score.
        for (int t = 0; t < VaultCodeGame.TRIES; t++) {
            for (int i = 0; i < 4; i++) g.put(1);
            g.submit();
        }
        assertTrue(g.over);
        assertFalse(g.won);
        assertEquals(0, g.score);
    }

    // --- Hedge Hen ---

    /** Playing, in an open yard: the hen at the start, no foxes released. */
    private static HedgeHenGame yard() {
        HedgeHenGame g = new HedgeHenGame(new Random(12));
        g.reset(0);
        // The clock advances at most MAX_DELTA_MS an update.
        for (long t = HedgeHenGame.MAX_DELTA_MS; t <= HedgeHenGame.READY_MS; t += HedgeHenGame.MAX_DELTA_MS) g.update(t);
        g.foxes = 0;
        // Clears every hedge inside the border ring.
        for (int y = 1; y < HedgeHenGame.H - 1; y++) Arrays.fill(g.hedge[y], 1, HedgeHenGame.W - 1, false);
        return g;
    }

    @Test
    void seedsScoreAndTheLastOneClearsTheMazeForALevelAndAHen() {
        HedgeHenGame g = yard();
        g.hens = 2;
        g.seedsLeft = 1;
        // The last seed lies one cell right of the hen, so one HEN_MS step reaches it and scores
        // the seed and the maze clear together.
        g.item[9][12] = HedgeHenGame.SEED;
        g.turn(HedgeHenGame.RIGHT);
        g.update(HedgeHenGame.READY_MS + HedgeHenGame.HEN_MS);
        assertEquals(HedgeHenGame.SEED_SCORE + HedgeHenGame.CLEAR_SCORE, g.score);
        assertEquals(HedgeHenGame.CLEAR, g.phase);
        long now = HedgeHenGame.READY_MS + HedgeHenGame.HEN_MS;
        // Four more steps pass the clear phase: level 2, one more hen, and the next round waits in
        // READY.
        for (int i = 0; i < 4; i++) g.update(now += HedgeHenGame.MAX_DELTA_MS);
        assertEquals(2, g.level);
        assertEquals(3, g.hens);
        assertEquals(HedgeHenGame.READY, g.phase);
    }

    @Test
    void anEggStunsTheFoxAndAnAwakeFoxCatchesTheLastHen() {
        HedgeHenGame g = yard();
        g.foxes = 1;
        // The fox at x 10, y 1 is hemmed in left and right, and row 2 is hedged except at x 10, so
        // heading down it must step onto the egg.
        g.foxX[0] = 10;
        g.foxY[0] = 1;
        g.foxDir[0] = HedgeHenGame.DOWN;
        g.hedge[1][9] = true;
        g.hedge[1][11] = true;
        for (int x = 1; x < HedgeHenGame.W - 1; x++) if (x != 10) g.hedge[2][x] = true;
        g.egg[2][10] = true;
        long now = HedgeHenGame.READY_MS;
        // foxNext = now makes the fox due to move on the next update.
        g.foxNext[0] = now;
        g.update(now + 1);
        assertEquals(HedgeHenGame.TRIP_SCORE, g.score);
        assertTrue(g.dizzy(0));
        g.hens = 1;
        g.henX = 10;
        // The hen is put on the cell the stunned fox stands on.
        g.henY = 2;
        g.update(now + 2);
        assertEquals(HedgeHenGame.PLAY, g.phase, "a stunned fox does not catch");
        // Clearing the stun lets the fox catch the hen, and since it was the last one the game
        // ends with 0 hens.
        g.foxStun[0] = 0;
        g.update(now + 3);
        assertTrue(g.over);
        assertEquals(0, g.hens);
    }

    @Test
    void aTurnPressedJustTooLateTakesTheOpeningItMissed() {
        HedgeHenGame g = yard();
        // Row 8 is hedged everywhere but x 12, one opening above the hen's row.
        for (int x = 1; x < HedgeHenGame.W - 1; x++) g.hedge[8][x] = x != 12;
        // Gives a 400 ms allowance for a late turn.
        g.lagMs = 400;
        g.turn(HedgeHenGame.RIGHT);
        long now = HedgeHenGame.READY_MS;
        // The turn starts the hen at once, so one hen interval takes it two cells, past the opening.
        g.update(now += HedgeHenGame.HEN_MS);
        assertEquals(13, g.henX);
        // The hen is at x 13, one past the opening; UP is still accepted and counted as a late
        // turn, and the next update puts the hen back at x 12 in row 8.
        assertTrue(g.turn(HedgeHenGame.UP));
        assertEquals(1, g.lateTurns);
        g.update(now + 1);
        assertEquals(12, g.henX);
        assertEquals(8, g.henY);
    }
}
