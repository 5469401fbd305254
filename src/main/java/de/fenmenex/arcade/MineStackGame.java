package de.fenmenex.arcade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * MineStack: falling blocks on a 12 by 20 board. Full rows crumble to dust and score; now and
 * then a piece carries a gold ore block, which pays a bonus when its row is cleared.
 */
final class MineStackGame {

    /**
     * board is indexed board[y][x], with y = 0 at the top and H - 1 at the floor.
     */
    static final int W = 12;
    static final int H = 20;

    /**
     * Far in the past so that now - lastOreAt never falls inside the message window, and kept well
     * above Long.MIN_VALUE so the subtraction does not overflow.
     */
    static final long NEVER = -(1L << 61);

    /**
     * START_MS is the delay from reset to the first piece. CLEAR_MS is how long full rows show as
     * dust.
     */
    static final long START_MS = 1500, CLEAR_MS = 250;
    /** Type 8 is the ore block, never a piece. */
    static final int ORE = 8;
    /**
     * Nine piece types, 8 left out. Types 9 and 10 have 3 and 5 cells, so an ore index is drawn
     * from 0..2 or 0..4 for them.
     */
    static final int[] TYPES = {1, 2, 3, 4, 5, 6, 7, 9, 10};
    /** Points per level for 1 to 4 rows cleared at once. */
    static final int[] LINE_SCORE = {0, 100, 300, 500, 800};
    static final int ORE_SCORE = 50;

    /** Rotation 0 of every type as x,y pairs in its box; rotations keep this cell order. */
    private static final int[][] SHAPES = new int[11][];

    static {
        SHAPES[1] = new int[]{0, 1, 1, 1, 2, 1, 3, 1};
        SHAPES[2] = new int[]{0, 0, 1, 0, 0, 1, 1, 1};
        SHAPES[3] = new int[]{1, 0, 0, 1, 1, 1, 2, 1};
        SHAPES[4] = new int[]{1, 0, 2, 0, 0, 1, 1, 1};
        SHAPES[5] = new int[]{0, 0, 1, 0, 1, 1, 2, 1};
        SHAPES[6] = new int[]{0, 0, 0, 1, 1, 1, 2, 1};
        SHAPES[7] = new int[]{2, 0, 0, 1, 1, 1, 2, 1};
        SHAPES[9] = new int[]{0, 0, 0, 1, 1, 1};
        SHAPES[10] = new int[]{0, 0, 2, 0, 0, 1, 1, 1, 2, 1};
    }

    /** Tried in turn when a rotation does not fit where it is. */
    private static final int[][] KICKS = {{0, 0}, {-1, 0}, {1, 0}, {-2, 0}, {2, 0}, {0, -1}};

    /** Fastest fall in ms per row; read at every use so the config can set it after creation. */
    long minFallMs = 50;
    /**
     * Chance per fresh piece. Pieces brought back from hold keep the ore they had.
     */
    double oreChance = 0.15;

    long score;
    int lines;
    int level;
    int ores;
    /** Held piece type (0 none) and which of its cells is ore (-1 none). */
    int hold;
    int holdOre = -1;
    boolean started, over, paused;
    long lastOreAt = NEVER;
    long lastOreBonus;

    final int[][] board = new int[H][W];
    /**
     * Upcoming types; index 0 spawns next. Refilled a whole bag at a time by nextType.
     */
    private final List<Integer> queue = new ArrayList<>();
    private final Random rnd;

    /** The falling piece: type (0 none), rotation, box position, index of its ore cell (-1 none). */
    int type, rot, px, py, pieceOre;
    private boolean holdUsed;
    private long startAt, nextFall, clearAt, pausedAt;
    /**
     * Marks the rows cleared by the last lock until removeFullRows runs; view() draws them as
     * dust.
     */
    private final boolean[] full = new boolean[H];

    MineStackGame(Random rnd) {
        this.rnd = rnd;
    }

    /** Size of the square box the type rotates in: 4 for I, 2 for O, 3 for the rest. */
    static int box(int type) {
        return type == 1 ? 4 : type == 2 ? 2 : 3;
    }

    /** Cells of the type in rotation rot (quarter turns clockwise), as x,y pairs in its box. */
    static int[] cells(int type, int rot) {
        // Cloned so rotating never writes into SHAPES.
        int[] c = SHAPES[type].clone();
        int n = box(type);
        // rot & 3 keeps any turn count in 0..3.
        for (int r = 0; r < (rot & 3); r++) {
            for (int i = 0; i < c.length; i += 2) {
                int x = c[i];
                c[i] = n - 1 - c[i + 1];
                c[i + 1] = x;
            }
        }
        return c;
    }

    /**
     * No piece exists after a reset. The first one spawns on the first update at or after now +
     * START_MS.
     */
    void reset(long now) {
        for (int[] row : board) {
            Arrays.fill(row, 0);
        }
        Arrays.fill(full, false);
        queue.clear();
        score = 0;
        lines = 0;
        level = 1;
        ores = 0;
        hold = 0;
        holdOre = -1;
        type = 0;
        started = false;
        over = false;
        paused = false;
        lastOreAt = NEVER;
        lastOreBonus = 0;
        clearAt = 0;
        startAt = now + START_MS;
    }

    /** The i-th piece after the falling one. */
    int nextType(int i) {
        // The queue is dealt from shuffled bags of all nine types, so no type starves.
        while (queue.size() <= i) {
            List<Integer> bag = new ArrayList<>();
            for (int t : TYPES) {
                bag.add(t);
            }
            Collections.shuffle(bag, rnd);
            queue.addAll(bag);
        }
        return queue.get(i);
    }

    /** Milliseconds per row; falls with the level down to minFallMs. */
    long fallMs() {
        // Level 1 gives 800 and level 13 gives 80. Level 14 would give 20, so it is clamped to
        // minFallMs.
        return Math.max(minFallMs, 800 - 60L * (level - 1));
    }

    /**
     * Returns true when the view changed. The order matters: paused or over, then the start delay,
     * then pending dust, then gravity.
     */
    boolean update(long now) {
        if (over || paused) {
            return false;
        }
        if (!started) {
            if (now < startAt) {
                return false;
            }
            started = true;
            spawnNext(now);
            return true;
        }
        // clearAt > 0 means full rows are waiting to be removed. No piece falls until they are
        // gone.
        if (clearAt > 0) {
            if (now < clearAt) {
                return false;
            }
            removeFullRows();
            spawnNext(now);
            return true;
        }
        boolean changed = false;
        int guard = 0;
        // At most five rows per call, so a stall does not drop the piece many rows in one repaint.
        while (type > 0 && now >= nextFall && guard++ < 5) {
            if (fits(type, rot, px, py + 1)) {
                py++;
                // Adding to nextFall, not to now, keeps the fall rate steady whatever the update
                // spacing.
                nextFall += fallMs();
                // Fell far behind: the backlog is dropped, not replayed.
                if (nextFall < now - 500) {
                    nextFall = now;
                }
            } else {
                // lock leaves type 0 or spawns with nextFall a full period ahead, so the loop ends
                // here.
                lock(now);
            }
            changed = true;
        }
        return changed;
    }

    private boolean playing() {
        return started && !over && !paused && type > 0;
    }

    boolean move(int dx, long now) {
        if (!playing() || !fits(type, rot, px + dx, py)) {
            return false;
        }
        px += dx;
        return true;
    }

    boolean rotate(int dir, long now) {
        if (!playing()) {
            return false;
        }
        // & 3 wraps dir -1 from rotation 0 to 3.
        int r = (rot + dir) & 3;
        // The first offset that fits wins: no shift, then one column, then two with left before
        // right, and last one row up.
        for (int[] k : KICKS) {
            if (fits(type, r, px + k[0], py + k[1])) {
                rot = r;
                px += k[0];
                py += k[1];
                return true;
            }
        }
        return false;
    }

    /** One row down for a point; a piece that cannot fall locks at once. */
    boolean softDrop(long now) {
        if (!playing()) {
            return false;
        }
        if (fits(type, rot, px, py + 1)) {
            py++;
            score++;
            // Restarting the timer stops gravity from adding a second row right after the soft
            // drop.
            nextFall = now + fallMs();
        } else {
            lock(now);
        }
        return true;
    }

    /** Straight to the bottom for two points a row, and locks. */
    boolean hardDrop(long now) {
        if (!playing()) {
            return false;
        }
        while (fits(type, rot, px, py + 1)) {
            py++;
            score += 2;
        }
        lock(now);
        return true;
    }

    /** Swaps the falling piece with the held one (or the next) - once per piece. */
    boolean hold(long now) {
        if (!playing() || holdUsed) {
            return false;
        }
        int heldType = hold;
        int heldOre = holdOre;
        hold = type;
        holdOre = pieceOre;
        if (heldType == 0) {
            spawnNext(now);
        } else {
            // The ore index stays valid because oreCell counts cells of rotation 0, and every
            // rotation keeps the cell order.
            spawn(heldType, heldOre, now);
        }
        // Set after the spawn, which clears it for a fresh piece.
        holdUsed = true;
        return true;
    }

    /** Pausing freezes the clock: resuming shifts the pending timers by the paused time. */
    boolean togglePause(long now) {
        if (over || !started) {
            return false;
        }
        if (!paused) {
            paused = true;
            pausedAt = now;
        } else {
            paused = false;
            long frozen = now - pausedAt;
            nextFall += frozen;
            if (clearAt > 0) {
                clearAt += frozen;
            }
            // NEVER also shifts, but the margin below Long.MIN_VALUE absorbs any pause length.
            lastOreAt += frozen;
        }
        return true;
    }

    private void spawnNext(long now) {
        int next = nextType(0);
        queue.remove(0);
        // A fresh piece carries a gold ore block on one random cell, with chance oreChance.
        spawn(next, rnd.nextDouble() < oreChance ? rnd.nextInt(SHAPES[next].length / 2) : -1, now);
    }

    /** oreCell is the index of the ore block in cells(t, 0), -1 for none. */
    private void spawn(int t, int oreCell, long now) {
        type = t;
        rot = 0;
        pieceOre = oreCell;
        px = (W - box(t)) / 2;
        // I lies on row 1 of its box, so it starts one row higher to enter on the top row.
        py = t == 1 ? -1 : 0;
        holdUsed = false;
        nextFall = now + fallMs();
        // A piece that does not fit where it spawns ends the game and leaves no falling piece.
        if (!fits(t, 0, px, py)) {
            over = true;
            type = 0;
        }
    }

    /** Cells above the board are free; the walls and the floor are not. */
    private boolean fits(int t, int r, int x, int y) {
        int[] c = cells(t, r);
        for (int i = 0; i < c.length; i += 2) {
            int bx = x + c[i];
            int by = y + c[i + 1];
            // Cells with by < 0 skip the board lookup, which also keeps the index in range.
            if (bx < 0 || bx >= W || by >= H || (by >= 0 && board[by][bx] != 0)) {
                return false;
            }
        }
        return true;
    }

    private void lock(long now) {
        int[] c = cells(type, rot);
        boolean above = false;
        for (int i = 0; i < c.length; i += 2) {
            int y = py + c[i + 1];
            if (y < 0) {
                above = true;
                continue;
            }
            // i / 2 is the cell number, the same numbering that pieceOre uses.
            board[y][px + c[i]] = i / 2 == pieceOre ? ORE : type;
        }
        type = 0;
        // A piece locked partly above the board ends the game.
        if (above) {
            over = true;
            return;
        }
        int cleared = 0;
        int oreBlocks = 0;
        for (int y = 0; y < H; y++) {
            full[y] = true;
            for (int x = 0; x < W; x++) {
                if (board[y][x] == 0) {
                    full[y] = false;
                }
            }
            if (full[y]) {
                cleared++;
                for (int x = 0; x < W; x++) {
                    if (board[y][x] == ORE) {
                        oreBlocks++;
                    }
                }
            }
        }
        if (cleared == 0) {
            spawnNext(now);
            return;
        }
        // The level is raised only after scoring, so this clear pays at the level it was made on.
        score += (long) LINE_SCORE[Math.min(cleared, 4)] * level;
        if (oreBlocks > 0) {
            ores += oreBlocks;
            // Two ore blocks at level 3 give 50 * 3 * 2 = 300.
            lastOreBonus = (long) ORE_SCORE * level * oreBlocks;
            lastOreAt = now;
            score += lastOreBonus;
        }
        lines += cleared;
        // 25 lines give level 3.
        level = 1 + lines / 10;
        // The full rows show as dust until clearAt; the next piece comes after they are gone.
        clearAt = now + CLEAR_MS;
    }

    /**
     * Compacts the rows that are not full towards the floor, bottom up. Only fresh arrays fill the
     * top, so each row array is held by one index.
     */
    private void removeFullRows() {
        int to = H - 1;
        for (int y = H - 1; y >= 0; y--) {
            if (!full[y]) {
                board[to--] = board[y];
            }
        }
        while (to >= 0) {
            board[to--] = new int[W];
        }
        Arrays.fill(full, false);
        clearAt = 0;
    }

    /** The board with the falling piece (type + 20, 28 for its ore block) and dust (50). */
    int[][] view() {
        int[][] v = new int[H][W];
        for (int y = 0; y < H; y++) {
            v[y] = full[y] ? filled(50) : board[y].clone();
        }
        if (type > 0) {
            int[] c = cells(type, rot);
            for (int i = 0; i < c.length; i += 2) {
                int y = py + c[i + 1];
                if (y >= 0) {
                    v[y][px + c[i]] = 20 + (i / 2 == pieceOre ? ORE : type);
                }
            }
        }
        return v;
    }

    private static int[] filled(int code) {
        int[] row = new int[W];
        Arrays.fill(row, code);
        return row;
    }
}
