package de.fenmenex.arcade;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MineStackGameTest {

    /**
     * JUnit makes a new instance for each test, so game and now start fresh every time.
     */
    MineStackGame game = new MineStackGame(new Random(7));
    long now = 10_000;

    /** A started game with an I piece lying flat at the top left. */
    @BeforeEach
    void startWithAnI() {
        // Set before reset so no piece gets ore by chance.
        game.oreChance = 0;
        game.reset(now);
        now += MineStackGame.START_MS;
        game.update(now);
        game.type = 1;
        game.rot = 0;
        game.px = 0;
        game.py = -1;
        game.pieceOre = -1;
    }

    private void fillRow(int y, int fromX) {
        // Fills with kind 3 from fromX to the right edge.
        for (int x = fromX; x < MineStackGame.W; x++) game.board[y][x] = 3;
    }

    @Test
    void clearingARowScoresItAndPaysItsOreBlocks() {
        fillRow(19, 4);
        game.pieceOre = 2;
        game.hardDrop(now);
        // 19 rows of hard drop at 2 each, one row at level 1, one ore block.
        assertEquals(38 + 100 + 50, game.score);
        assertEquals(1, game.lines);
        assertEquals(1, game.ores);
        assertEquals(50, game.lastOreBonus);
        assertEquals(now, game.lastOreAt);
        int[] dust = new int[MineStackGame.W];
        Arrays.fill(dust, 50);
        // While the row clears, the view shows 50 in every column; after CLEAR_MS the update
        // reports a change and the row is empty.
        assertArrayEquals(dust, game.view()[19]);
        assertTrue(game.update(now + MineStackGame.CLEAR_MS));
        assertArrayEquals(new int[MineStackGame.W], game.board[19]);
    }

    @Test
    void fallingPieceAndItsOreShowOffsetByTwenty() {
        game.pieceOre = 1;
        game.py = 0;
        // Falling cells show as their value plus 20: kind 1 as 21, and the ore cell at index 1 as
        // 28, which lands as 8.
        assertArrayEquals(new int[]{21, 28, 21, 21, 0, 0, 0, 0, 0, 0, 0, 0}, game.view()[1]);
        game.hardDrop(now);
        assertArrayEquals(new int[]{1, 8, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0}, game.board[19]);
    }

    @Test
    void rotationKicksOffTheWallAndIsRefusedWhereNothingFits() {
        assertTrue(game.rotate(1, now));
        game.px = -2;
        game.py = 5;
        assertTrue(game.rotate(1, now), "turned flat against the left wall it is pushed right");
        assertEquals(0, game.px);
        for (int y = 0; y < MineStackGame.H; y++) fillRow(y, 0);
        for (int y = 5; y < 9; y++) game.board[y][2] = 0;
        game.rot = 1;
        game.px = 0;
        assertFalse(game.rotate(1, now));
        assertEquals(1, game.rot);
    }

    @Test
    void holdWorksOncePerPiece() {
        assertTrue(game.hold(now));
        assertEquals(1, game.hold);
        assertFalse(game.hold(now));
        game.hardDrop(now);
        int third = game.type;
        assertTrue(game.hold(now));
        assertEquals(1, game.type);
        assertEquals(third, game.hold);
    }

    @Test
    void pauseFreezesTheFall() {
        long fall = game.fallMs();
        game.update(now + fall);
        // One fall interval moves the piece from row -1 to row 0.
        assertEquals(0, game.py);
        game.togglePause(now + fall);
        assertFalse(game.update(now + 20 * fall));
        game.togglePause(now + 20 * fall);
        // Paused from fall to 20 * fall, so the next fall is due at 21 * fall: one ms before it
        // nothing moves.
        assertFalse(game.update(now + 21 * fall - 1));
        assertTrue(game.update(now + 21 * fall));
        assertEquals(1, game.py);
    }

    @Test
    void newPieceThatCannotEnterEndsTheGame() {
        for (int x = 3; x < 9; x++) {
            // Rows 0 and 1 are blocked at x 3 to 8, so the piece that holding brings in cannot
            // enter and the game ends; moves are refused after.
            game.board[0][x] = 3;
            game.board[1][x] = 3;
        }
        game.hold(now);
        assertTrue(game.over);
        assertFalse(game.move(1, now));
    }

    @Test
    void fallIntervalShrinksWithLevelDownToMinFallMs() {
        // 800 ms at level 1; at level 40 the interval stops at the 50 ms floor.
        assertEquals(800, game.fallMs());
        game.level = 40;
        assertEquals(50, game.fallMs());
    }

    @Test
    void everyRotationKeepsTheCellOrderAndPreviewsFit() {
        for (int type : MineStackGame.TYPES) {
            int[] r0 = MineStackGame.cells(type, 0);
            // Rotation 4 gives the same cells as rotation 0.
            assertArrayEquals(r0, MineStackGame.cells(type, 4));
            for (int i = 0; i < r0.length; i += 2) {
                int y = r0[i + 1] - (type == 1 ? 1 : 0);
                assertTrue(r0[i] + (MineStackGame.box(type) == 2 ? 1 : 0) < 4 && y >= 0 && y < 2, "type " + type);
            }
        }
        // Quarter turns are clockwise: the T's stem turns from up to right.
        assertArrayEquals(new int[]{2, 1}, Arrays.copyOf(MineStackGame.cells(3, 1), 2));
    }
}
