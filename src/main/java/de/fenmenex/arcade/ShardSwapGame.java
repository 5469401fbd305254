package de.fenmenex.arcade;

import java.util.Arrays;
import java.util.Random;

/**
 * Shard Swap: a grid of shards. Pick a shard and swap it with a neighbor;
 * a swap that lines up three or more of the same kind sticks, those shards
 * crumble to dust and new ones fall from above. Lines formed by falling shards
 * chain on and pay more with every step of the chain.
 *
 * <p>Every swap that sticks costs one move; a swap that lines up nothing is
 * swapped back and costs nothing. Out of moves ends the game.
 */
final class ShardSwapGame {

    /**
     * Far in the past so that "now - lastInvalidAt" stays large without overflowing a long, and no
     * stale message shows right after a reset.
     */
    static final long NEVER = -(1L << 61);

    static final int N = 8;
    static final int KINDS = 6;
    /** Moves at the start of a game. */
    static final int MOVES = 30;
    /** Pacing step for marks being cleared and holes being refilled. */
    static final long STEP_MS = 180L;
    /**
     * Index 0 up, 1 right, 2 down, 3 left; y grows downward, so up is -1.
     */
    static final int[] DX = {0, 1, 0, -1};
    static final int[] DY = {-1, 0, 1, 0};

    final int[][] grid = new int[N][N];
    final boolean[][] marked = new boolean[N][N];
    int cx = 3;
    int cy = 3;
    /** Swaps left; every full swap costs one. */
    int movesLeft;
    int combo;
    boolean selected;
    /** Marks are animating out; input waits until the board settles. */
    boolean clearing;
    boolean over;
    long score;

    long lastBigAt = NEVER;
    long lastInvalidAt = NEVER;

    private long stepAt;
    private final Random rnd;

    ShardSwapGame(Random rnd) {
        this.rnd = rnd;
    }

    void reset() {
        movesLeft = MOVES;
        combo = 0;
        score = 0;
        selected = false;
        clearing = false;
        over = false;
        lastBigAt = NEVER;
        lastInvalidAt = NEVER;
        cx = 3;
        cy = 3;
        fillWithoutMatches();
    }

    /**
     * True once the first swap that sticks has cost a move; swaps that are taken back leave it
     * false.
     */
    boolean started() {
        return movesLeft < MOVES;
    }

    /** Fill the board so that no opening match and no dead start exists. */
    void fillWithoutMatches() {
        // Each cell rerolls until it does not finish a run of three with the two cells left of it
        // or above it, so no opening matches are possible. The outer loop redeals the whole board
        // while no swap is left.
        do {
            for (int y = 0; y < N; y++) {
                for (int x = 0; x < N; x++) {
                    int t;
                    do {
                        t = 1 + rnd.nextInt(KINDS);
                    } while ((x >= 2 && grid[y][x - 1] == t && grid[y][x - 2] == t)
                            || (y >= 2 && grid[y - 1][x] == t && grid[y - 2][x] == t));
                    grid[y][x] = t;
                }
            }
        } while (!hasMove());
    }

    void cursor(int dir) {
        // Movement is blocked while a shard is selected, so in that state W A S D choose the swap
        // direction instead.
        if (over || clearing || selected) return;
        cx = Math.max(0, Math.min(N - 1, cx + DX[dir]));
        cy = Math.max(0, Math.min(N - 1, cy + DY[dir]));
    }

    void select() {
        if (over || clearing) return;
        selected = !selected;
    }

    /** Swap the selected shard with its neighbor in {@code dir}. Returns true if the swap made a line. */
    boolean swap(int dir, long now) {
        int tx = cx + DX[dir];
        int ty = cy + DY[dir];
        // The selection is dropped on every swap attempt, even a swap off the edge or one that is
        // taken back.
        selected = false;
        if (tx < 0 || ty < 0 || tx >= N || ty >= N) return false;
        int t = grid[cy][cx];
        grid[cy][cx] = grid[ty][tx];
        grid[ty][tx] = t;
        // mark() also leaves the marked cells set for scoreMarked and for the dust frames drawn
        // while clearing.
        if (!mark()) {
            // no line: swap back, costs no move
            int t2 = grid[cy][cx];
            grid[cy][cx] = grid[ty][tx];
            grid[ty][tx] = t2;
            lastInvalidAt = now;
            return false;
        }
        cx = tx;
        cy = ty;
        movesLeft--;
        // A fresh swap starts the chain at zero, so its own clear pays the single rate.
        combo = 0;
        scoreMarked(now);
        clearing = true;
        stepAt = now + STEP_MS;
        return true;
    }

    /** Advance the clearing animation; returns true while anything changed. */
    boolean update(long now) {
        // One gravity step per STEP_MS; returns false while waiting so the caller can skip the
        // redraw.
        if (!clearing || now < stepAt) return false;
        for (int x = 0; x < N; x++) {
            // y is the next cell to fill from the bottom; unmarked shards are compacted downward,
            // keeping their order, and whatever remains above is refilled at random.
            int y = N - 1;
            for (int yy = N - 1; yy >= 0; yy--) {
                if (!marked[yy][x]) grid[y--][x] = grid[yy][x];
            }
            while (y >= 0) {
                grid[y--][x] = 1 + rnd.nextInt(KINDS);
            }
        }
        // The refill can line up new runs; each extra round raises combo, which raises the
        // multiplier.
        if (mark()) {
            combo++;
            scoreMarked(now);
            stepAt = now + STEP_MS;
            return true;
        }
        clearing = false;
        // The game only ends after the board has settled, so a last move still scores its whole
        // chain.
        if (movesLeft <= 0) over = true;
        else if (!hasMove()) {
            // no swap left on the board: deal a fresh one
            fillWithoutMatches();
        }
        return true;
    }

    /** Mark every run of three or more; returns true if anything was marked. */
    boolean mark() {
        // Runs are found across each row, then down each column; a cell in both an L or a T shape
        // is marked once, and its count includes it once.
        for (boolean[] row : marked) Arrays.fill(row, false);
        boolean any = false;
        for (int y = 0; y < N; y++) {
            for (int x = 0; x < N; ) {
                int xx = x;
                while (xx + 1 < N && grid[y][xx + 1] == grid[y][x]) xx++;
                // xx - x >= 2 means the run spans at least three cells.
                if (xx - x >= 2) {
                    for (int k = x; k <= xx; k++) marked[y][k] = true;
                    any = true;
                }
                x = xx + 1;
            }
        }
        for (int x = 0; x < N; x++) {
            for (int y = 0; y < N; ) {
                int yy = y;
                while (yy + 1 < N && grid[yy + 1][x] == grid[y][x]) yy++;
                if (yy - y >= 2) {
                    for (int k = y; k <= yy; k++) marked[k][x] = true;
                    any = true;
                }
                y = yy + 1;
            }
        }
        return any;
    }

    /** Score the marked shards; chains multiply, clears of four and five add a bonus. */
    private void scoreMarked(long now) {
        int count = 0;
        for (boolean[] r : marked) for (boolean b : r) if (b) count++;
        // For example, 5 shards on the second chain step (combo 1) give 10*5*2 + 50 + 100 = 250.
        long pts = 10L * count * (1 + combo);
        if (count >= 4) pts += 50;
        if (count >= 5) {
            pts += 100;
            lastBigAt = now;
        }
        score += pts;
    }

    /** Exhaustive check: is there any swap that marks something? */
    boolean hasMove() {
        for (int y = 0; y < N; y++) {
            for (int x = 0; x < N; x++) {
                // Testing only east and south covers every adjacent pair once; each trial swap is
                // undone before the result is used.
                for (int dir = 1; dir <= 2; dir++) { // east and south
                    int tx = x + DX[dir];
                    int ty = y + DY[dir];
                    if (tx >= N || ty >= N) continue;
                    int t = grid[y][x];
                    grid[y][x] = grid[ty][tx];
                    grid[ty][tx] = t;
                    // A swap only affects lines through its two cells, so checking these two is
                    // enough.
                    boolean ok = lineAt(x, y) || lineAt(tx, ty);
                    int t2 = grid[y][x];
                    grid[y][x] = grid[ty][tx];
                    grid[ty][tx] = t2;
                    if (ok) return true;
                }
            }
        }
        return false;
    }

    /** Does a run of three or more touch (x,y)? */
    private boolean lineAt(int x, int y) {
        int t = grid[y][x];
        int h = 1;
        int v = 1;
        for (int xx = x - 1; xx >= 0 && grid[y][xx] == t; xx--) h++;
        for (int xx = x + 1; xx < N && grid[y][xx] == t; xx++) h++;
        for (int yy = y - 1; yy >= 0 && grid[yy][x] == t; yy--) v++;
        for (int yy = y + 1; yy < N && grid[yy][x] == t; yy++) v++;
        return h >= 3 || v >= 3;
    }
}
