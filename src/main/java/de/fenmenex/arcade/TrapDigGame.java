package de.fenmenex.arcade;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Random;

/**
 * Trap Dig: meadow clearing with hidden traps. Walk over the field, dig open the
 * ground and escape the 36 traps. Digging reveals how many traps lurk around it;
 * mark suspected traps with a flag and chord the digits of open ground to dig all
 * their neighbors at once. Finish the clearing to win, step on a trap and the
 * clearing ends the hard way.
 */
final class TrapDigGame {

    static final int W = 16;
    static final int H = 14;
    static final int TRAPS = 36;

    static final int COVERED = 0;
    static final int DUG = 1;
    static final int FLAG = 2;

    final boolean[][] trap = new boolean[H][W];
    /** Traps in the nine cells around (0..8). */
    final int[][] near = new int[H][W];
    /** {@link #COVERED} ground, dug {@link #DUG} ground or a {@link #FLAG}. */
    final int[][] state = new int[H][W];

    private final Random rnd;

    int cx = W / 2;
    int cy = H / 2;
    int dug;
    int flags;
    /** The trap that detonated. */
    int boomX = -1;
    int boomY = -1;
    boolean placed;
    boolean over;
    boolean won;

    long startAt;
    long endAt;
    long score;

    TrapDigGame(Random rnd) {
        this.rnd = rnd;
    }

    void reset() {
        for (int y = 0; y < H; y++) {
            Arrays.fill(trap[y], false);
            Arrays.fill(near[y], 0);
            Arrays.fill(state[y], COVERED);
        }
        cx = W / 2;
        cy = H / 2;
        dug = 0;
        flags = 0;
        boomX = -1;
        boomY = -1;
        placed = false;
        over = false;
        won = false;
        score = 0;
        startAt = 0;
        endAt = 0;
    }

    void cursor(int dx, int dy) {
        cx = Math.max(0, Math.min(W - 1, cx + dx));
        cy = Math.max(0, Math.min(H - 1, cy + dy));
    }

    static boolean inside(int x, int y) {
        return x >= 0 && y >= 0 && x < W && y < H;
    }

    /** Seconds of the run so far; the final time counts after the ending. */
    long seconds(long now) {
        // Whole seconds are counted from the first dig. After the game ends, the clock is frozen
        // at endAt.
        return placed ? ((over ? endAt : now) - startAt) / 1000 : 0;
    }

    /** Toggle a flag on covered ground. */
    boolean flag() {
        // Flags can be toggled before the traps are placed; the first dig on a flagged cell is
        // rejected even though traps are then placed.
        if (over || state[cy][cx] == DUG) return false;
        if (state[cy][cx] == FLAG) {
            state[cy][cx] = COVERED;
            flags--;
        } else {
            state[cy][cx] = FLAG;
            flags++;
        }
        return true;
    }

    /**
     * Dig the selected cell. Covered ground opens up (with a flood for empty
     * ground), open ground chords: dig all covered neighbors at once - but only
     * when the flags around it match the traps.
     */
    boolean dig(long now) {
        if (over) return false;
        // Traps are placed lazily on the first dig, around the cursor, so that first dig cannot
        // hit a trap.
        if (!placed) {
            placeTraps(cx, cy);
            placed = true;
            startAt = now;
        }
        int st = state[cy][cx];
        if (st == FLAG) return false;
        if (st == COVERED) {
            open(cx, cy, now);
        } else if (near[cy][cx] > 0) {
            int flagged = 0;
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    int x = cx + dx;
                    int y = cy + dy;
                    if (inside(x, y) && state[y][x] == FLAG) flagged++;
                }
            }
            // A chord only fires when the number of flags around the cell equals its digit; wrong
            // flags can still make it open a trap.
            if (flagged != near[cy][cx]) return false;
            // Stop at the first trap, so the board state freezes at the detonation.
            for (int dy = -1; dy <= 1 && !over; dy++) {
                for (int dx = -1; dx <= 1 && !over; dx++) {
                    int x = cx + dx;
                    int y = cy + dy;
                    if (inside(x, y) && state[y][x] == COVERED) open(x, y, now);
                }
            }
        } else {
            return false;
        }
        // 5 points per dug cell; dug counts each cell once, because open() skips any cell that is
        // no longer covered.
        score = 5L * dug;
        // 16*14 - 36 = 188 safe cells; digging all of them wins.
        int safe = W * H - TRAPS;
        if (!over && dug == safe) {
            won = true;
            over = true;
            endAt = now;
            // win bonus plus a little extra the faster the clearing is cleaned out
            score = 5L * dug + 500 + 5 * Math.max(0, 600 - seconds(now));
        }
        return true;
    }

    /** Open a cell; a trap ends the run, empty ground floods outward. */
    private void open(int x, int y, long now) {
        if (trap[y][x]) {
            state[y][x] = DUG;
            boomX = x;
            boomY = y;
            over = true;
            endAt = now;
            return;
        }
        ArrayDeque<int[]> todo = new ArrayDeque<>();
        todo.add(new int[] {x, y});
        while (!todo.isEmpty()) {
            int[] c = todo.poll();
            int fx = c[0];
            int fy = c[1];
            if (state[fy][fx] != COVERED) continue; // flags stay put, dug cells are done
            state[fy][fx] = DUG;
            dug++;
            if (near[fy][fx] != 0) continue; // a numbered cell stops the flood
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    int nx = fx + dx;
                    int ny = fy + dy;
                    // Filtering out traps is belt and braces: a neighbor of a cell with zero
                    // nearby traps is never a trap.
                    if (inside(nx, ny) && state[ny][nx] == COVERED && !trap[ny][nx]) {
                        todo.add(new int[] {nx, ny});
                    }
                }
            }
        }
    }

    /** Scatter the traps away from the first dig, then number the whole field once. */
    private void placeTraps(int ax, int ay) {
        int count = 0;
        while (count < TRAPS) {
            int x = rnd.nextInt(W);
            int y = rnd.nextInt(H);
            // Traps avoid the 3x3 block around the first dig, so that cell has a zero count and
            // floods open. This leaves 224 - 9 = 215 spots for the 36 traps, so the loop ends.
            if (trap[y][x] || (Math.abs(x - ax) <= 1 && Math.abs(y - ay) <= 1)) continue;
            trap[y][x] = true;
            count++;
        }
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int n = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        if (inside(x + dx, y + dy) && trap[y + dy][x + dx]) n++;
                    }
                }
                near[y][x] = n;
            }
        }
    }

    /** Image name for the cell at (x,y). */
    String patch(int x, int y) {
        int st = state[y][x];
        // after a loss the field shows up: every trap, and all mistaken flags
        if (over && !won) {
            if (x == boomX && y == boomY) return "Boom";
            if (trap[y][x] && st != FLAG) return "Trap";
            if (st == FLAG && !trap[y][x]) return "WrongFlag";
        }
        if (st == FLAG) return "Flag";
        if (st == COVERED) return "Grass";
        // digit = traps nearby
        return "Dirt" + near[y][x];
    }
}
