package de.fenmenex.arcade;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Random;

/**
 * Hedge Hen.
 *
 * Dependency-free game model: maze generation, movement, fox AI
 * (nose with randomised errors), eggs, corn and progression.
 *
 * Tiles: PATH HEDGE SEED CORN are the maze layer, EGG is placed by
 * the hen, the fox tiles are drawn per fox. The level counter makes
 * foxes faster, keener and shorter stunned.
 */
final class HedgeHenGame {

    static final int W = 21, H = 19;

    // move directions, up right down left: screen space, y grows down
    static final int UP = 0, RIGHT = 1, DOWN = 2, LEFT = 3;
    static final int[] DX = {0, 1, 0, -1};
    static final int[] DY = {-1, 0, 1, 0};

    // ---- timing (ms) ----------------------------------------------
    static final long READY_MS = 1500;
    static final long CAUGHT_MS = 1500;
    /** Pause between mazes. */
    static final long CLEAR_MS = 1800;
    /** Hen step interval. */
    static final long HEN_MS = 165;
    static final long FLASH_MS = 1800;
    /** Delay between the releases of consecutive foxes. */
    static final long RELEASE_MS = 2500;
    /** Largest frame delta the clock advances by. */
    static final long MAX_DELTA_MS = 500;

    // ---- tuning ------------------------------------------------------
    static final int HENS = 3;
    static final int MAX_EGGS = 3;
    static final int MAX_FOXES = 4;
    static final int EXTRA_GAPS = 8;

    /** Length of the hen's position trail used for late turns. */
    static final int TRAIL = 5;

    static final int SEED_SCORE = 10;
    static final int CORN_SCORE = 50;
    static final int TRIP_SCORE = 200;
    static final int CLEAR_SCORE = 500;

    static final int START_X = 11, START_Y = 9;
    /** fox dens, the four cell corners */
    static final int[][] DENS = {{1, 1}, {W - 2, H - 2}, {W - 2, 1}, {1, H - 2}};

    /**
     * Fox nose per fox: 0 is the wanderer, 1 always aims at the hen.
     * Mixed values shape the pressure.
     */
    static final double[] NOSE = {0.90, 0.60, 0.75, 0.45};

    // cell values shared with the renderer
    static final int PATH = 0, HEDGE = 1, SEED = 2, CORN = 3, EGG = 4, FEATHERS = 5,
            DIZZY = 6, HEN = 10, FOX = 20;

    // game phases
    static final int READY = 0, PLAY = 1, CAUGHT = 2, CLEAR = 3, OVER = 4;

    // ---- state -------------------------------------------------------
    final boolean[][] hedge = new boolean[H][W];
    /** Maze layer per cell: PATH, SEED or CORN. */
    final int[][] item = new int[H][W];
    final boolean[][] egg = new boolean[H][W];

    final int[] foxX = new int[MAX_FOXES];
    final int[] foxY = new int[MAX_FOXES];
    final int[] foxDir = new int[MAX_FOXES];
    /** per-fox tick and stun clocks: each fox runs on its own timer */
    final long[] foxNext = new long[MAX_FOXES];
    final long[] foxStun = new long[MAX_FOXES];

    int henX, henY, henDir, henWant, henFace;
    int foxes;
    int level, hens, eggs, seedsLeft;
    long score, clock;
    int phase;
    boolean started, over, paused;
    String flash = "";
    long flashUntil;
    /** How far back a late turn may reach, set by the session. */
    long lagMs;

    private final Random rnd;
    private long lastNow, phaseUntil, henNext;
    private boolean henBlocked;

    HedgeHenGame(Random rnd) {
        this.rnd = rnd;
    }

    /* ================================================================
     * Flow
     * ================================================================ */

    void reset(long now) {
        level = 1;
        hens = HENS;
        eggs = 0;
        score = 0;
        started = false;
        over = false;
        paused = false;
        flash = "";
        flashUntil = 0;
        clock = 0;
        // start the frame delta from now so the first update does not jump
        lastNow = now;
        newMaze();
        placeActors();
        phase = READY;
        phaseUntil = clock + READY_MS;
    }

    /** fox ticks speed up slightly per round, floored */
    long foxMs() {
        // Level 1 gives 255 ms per fox step, level 6 gives 180 ms, and it stays at 180 from there.
        return Math.max(180, 255 - 15 * (level - 1));
    }

    long stunMs() {
        // Level 1 stuns for 5000 ms, dropping by 300 ms per level to a floor of 2500 ms from level
        // 10.
        return Math.max(2500, 5000 - 300 * (level - 1));
    }

    /** fox nose for the given fox; rounds shave a hair off the errors */
    double nose(int f) {
        // Capped at 0.95, so even a keen fox still picks a random option at least one time in
        // twenty.
        return Math.min(0.95, NOSE[f] + 0.03 * (level - 1));
    }

    /** true while the fox's stun clock is running */
    boolean dizzy(int f) {
        return clock < foxStun[f];
    }

    /* ================================================================
     * Maze: recursive backtracker on odd cells
     * ================================================================ */

    /** can move from (x,y) toward dir: in bounds and no hedge */
    boolean free(int x, int y, int dir) {
        int nx = x + DX[dir], ny = y + DY[dir];
        return nx >= 0 && ny >= 0 && nx < W && ny < H && !hedge[ny][nx];
    }

    /** open neighbours of a cell, for the dead-end check */
    int exits(int x, int y) {
        int n = 0;
        for (int d = 0; d < 4; d++) {
            if (free(x, y, d)) n++;
        }
        return n;
    }

    void newMaze() {
        for (boolean[] r : hedge) Arrays.fill(r, true);
        for (int[] r : item) Arrays.fill(r, PATH);
        for (boolean[] r : egg) Arrays.fill(r, false);

        // recursive backtracker on the (W/2) x (H/2) cell grid
        int cw = 10, ch = 9; // floor((W-1)/2), floor((H-1)/2)
        boolean[][] vis = new boolean[ch][cw];
        Deque<int[]> st = new ArrayDeque<>();
        int sx = rnd.nextInt(cw), sy = rnd.nextInt(ch);
        vis[sy][sx] = true;
        hedge[2 * sy + 1][2 * sx + 1] = false;
        st.push(new int[]{sx, sy});
        int[] dirs = new int[4];
        while (!st.isEmpty()) {
            int[] c = st.peek();
            int n = 0;
            for (int d = 0; d < 4; d++) {
                int nx = c[0] + DX[d], ny = c[1] + DY[d];
                if (nx >= 0 && ny >= 0 && nx < cw && ny < ch && !vis[ny][nx]) {
                    dirs[n++] = d;
                }
            }
            if (n == 0) {
                st.pop();
                continue;
            }
            int d = dirs[rnd.nextInt(n)];
            int nx = c[0] + DX[d], ny = c[1] + DY[d];
            vis[ny][nx] = true;
            // The hedge tile between two cell centres is the centre plus one step in the move
            // direction.
            hedge[2 * c[1] + 1 + DY[d]][2 * c[0] + 1 + DX[d]] = false;
            hedge[2 * ny + 1][2 * nx + 1] = false;
            st.push(new int[]{nx, ny});
        }

        // dead ends get a second exit ...
        for (int cy = 0; cy < ch; cy++) {
            for (int cx = 0; cx < cw; cx++) {
                // Each dead end gets up to eight attempts to open a second exit; openGap may pick
                // a segment that is already open, hence the retries.
                for (int t = 0; exits(2 * cx + 1, 2 * cy + 1) < 2 && t++ < 8; ) {
                    openGap(cx, cy, cw, ch);
                }
            }
        }
        // ... and a couple of random shortcuts open the loops
        for (int i = 0; i < EXTRA_GAPS; i++) {
            openGap(rnd.nextInt(cw), rnd.nextInt(ch), cw, ch);
        }

        // fill with seeds, leave the hen's cell empty
        seedsLeft = 0;
        for (int y = 1; y < H - 1; y++) {
            for (int x = 1; x < W - 1; x++) {
                if (hedge[y][x]) continue;
                if (x == START_X && y == START_Y) continue;
                item[y][x] = SEED;
                seedsLeft++;
            }
        }
        // one corn per quadrant, on a seed cell that is not a den
        for (int q = 0; q < 4; q++) {
            int x0 = q % 2 == 0 ? 0 : cw / 2;
            int x1 = q % 2 == 0 ? cw / 2 : cw;
            // The lower quadrants start one cell row below ch / 2, so with ch = 9 the upper rows
            // are 0..3 and the lower rows 5..8, and row 4 never holds corn.
            int y0 = q < 2 ? 0 : ch / 2 + 1;
            int y1 = q < 2 ? ch / 2 : ch;
            // Forty random picks per quadrant; if none lands on a seed cell outside a den, that
            // quadrant gets no corn.
            for (int t = 0; t < 40; t++) {
                int x = 2 * (x0 + rnd.nextInt(x1 - x0)) + 1;
                int y = 2 * (y0 + rnd.nextInt(y1 - y0)) + 1;
                if (item[y][x] == SEED && !isDen(x, y)) {
                    item[y][x] = CORN;
                    // Corn is not counted in seedsLeft, so a maze is cleared by the seeds alone
                    // and corn may be left uneaten.
                    seedsLeft--;
                    break;
                }
            }
        }
    }

    /** knock out one hedge segment of (x,y) in a random free direction */
    private void openGap(int x, int y, int cw, int ch) {
        int[] dirs = new int[4];
        int n = 0;
        for (int d = 0; d < 4; d++) {
            int nx = x + DX[d], ny = y + DY[d];
            // Only neighbours inside the cell grid qualify, so the outer hedge ring is never
            // opened.
            if (nx < 0 || ny < 0 || nx >= cw || ny >= ch) continue;
            if (hedge[2 * y + 1 + DY[d]][2 * x + 1 + DX[d]]) dirs[n++] = d;
        }
        if (n == 0) return;
        int d = dirs[rnd.nextInt(n)];
        hedge[2 * y + 1 + DY[d]][2 * x + 1 + DX[d]] = false;
    }

    static boolean isDen(int x, int y) {
        for (int[] d : DENS) {
            if (d[0] == x && d[1] == y) return true;
        }
        return false;
    }

    /* ================================================================
     * Actors
     * ================================================================ */

    void placeActors() {
        henX = START_X;
        henY = START_Y;
        henDir = -1;
        henWant = -1;
        henFace = RIGHT;
        henBlocked = true;
        resetTrail();

        // Level 1 has two foxes, level 2 three, and from level 3 on all four; all four are still
        // reset so later levels find them in their dens.
        foxes = Math.min(MAX_FOXES, 1 + level);
        for (int i = 0; i < MAX_FOXES; i++) {
            foxX[i] = DENS[i][0];
            foxY[i] = DENS[i][1];
            foxDir[i] = -1;
            foxStun[i] = 0; // fresh clocks per round
        }
    }

    /* ================================================================
     * Loop
     * ================================================================ */

    /**
     * Advances the game against the current clock and returns
     * whether anything changed. Deltas are capped so a hitch does
     * not advance the game by more than MAX_DELTA_MS at once.
     */
    boolean update(long now) {
        // Negative deltas from a clock going backwards count as zero, and a long stall advances at
        // most 500 ms, so the catch-up loops below stay bounded.
        long dt = Math.max(0, Math.min(MAX_DELTA_MS, now - lastNow));
        lastNow = now;
        // The delta is consumed even while paused, so resuming does not replay the paused time.
        if (paused || phase == OVER) return false;
        clock += dt;

        switch (phase) {
            case READY: {
                if (clock < phaseUntil) return false;
                phase = PLAY;
                started = true;
                henNext = clock + HEN_MS;
                for (int i = 0; i < foxes; i++) {
                    // Foxes are released in turn: fox i first moves i * 2500 ms plus one fox tick
                    // after play begins.
                    foxNext[i] = clock + i * RELEASE_MS + foxMs();
                }
                return true;
            }
            case CAUGHT: {
                if (clock < phaseUntil) return false;
                if (hens <= 0) {
                    phase = OVER;
                } else {
                    placeActors();
                    phase = READY;
                    phaseUntil = clock + READY_MS;
                }
                return true;
            }
            case CLEAR: {
                if (clock < phaseUntil) return false;
                level++;
                if (hens < HENS) hens++; // one replacement hen
                newMaze();
                placeActors();
                phase = READY;
                phaseUntil = clock + READY_MS;
                return true;
            }
            default:
                break;
        }

        // PLAY: each actor catches up in a bounded loop, at most
        // four steps per frame
        boolean moved = false;
        int steps = 0;
        // At most four hen steps per frame; if more are owed, henNext stays behind the clock and
        // the rest follow on later frames.
        while (phase == PLAY && clock >= henNext && steps++ < 4) {
            stepHen();
            henNext += HEN_MS;
            moved = true;
        }
        for (int i = 0; i < foxes; i++) {
            int fs = 0;
            while (phase == PLAY && clock >= foxNext[i] && fs++ < 4) {
                stepFox(i);
                foxNext[i] += foxMs();
                moved = true;
            }
        }
        // A final check catches overlaps that neither stepper reported, such as a fox whose stun
        // ran out while it stood on the hen.
        if (phase == PLAY) checkCaught();
        return moved;
    }

    /**
     * Re-pins the trail to the current hen position. Called when a
     * hen is placed so the trail never points at an old position.
     */
    void resetTrail() {
        trailN = 1;
        trailX[0] = henX;
        trailY[0] = henY;
        trailAt[0] = clock;
    }

    private void trail() {
        if (trailN == TRAIL) {
            System.arraycopy(trailX, 1, trailX, 0, TRAIL - 1);
            System.arraycopy(trailY, 1, trailY, 0, TRAIL - 1);
            System.arraycopy(trailAt, 1, trailAt, 0, TRAIL - 1);
            trailN--;
        }
        trailX[trailN] = henX;
        trailY[trailN] = henY;
        trailAt[trailN] = clock;
        trailN++;
    }

    /** hen trail: recent positions and their times, [0] oldest, [trailN-1] = now */
    final int[] trailX = new int[TRAIL];
    final int[] trailY = new int[TRAIL];
    final long[] trailAt = new long[TRAIL];
    int trailN;

    /**
     * Hen input: turn buffers a direction; the hen keeps moving one
     * tile per hen tick while the way is free. A blocked turn waits
     * until the lane opens. With lag, a blocked perpendicular turn
     * may instead resolve against a recent trail position where it
     * would have been possible.
     */
    boolean turn(int dir) {
        if (paused || phase != PLAY && phase != READY) return false;
        // Late turns only apply to a perpendicular turn that is blocked here while the hen is
        // moving; reversing or turning into an open lane needs no rewind.
        if (phase == PLAY && lagMs > 0 && henDir >= 0
                && dir != henDir && dir != (henDir + 2) % 4
                && !free(henX, henY, dir)) {
            // the oldest trail spot left within the lag window that
            // allows the turn
            int snap = -1;
            // An entry qualifies only if the step that left it is still inside the lag window; the
            // newest entry is the current cell, so it is never a candidate.
            for (int i = 0; i < trailN - 1; i++) {
                if (clock - trailAt[i + 1] < lagMs && free(trailX[i], trailY[i], dir)) {
                    snap = i;
                    break;
                }
            }
            // move the hen back to that spot and drop the newer trail
            if (snap >= 0) {
                henX = trailX[snap];
                henY = trailY[snap];
                // Trail entries newer than the snap point are dropped, so the hen cannot be
                // rewound past the same spot twice.
                trailN = snap + 1;
                henDir = dir;
                henWant = dir;
                henFace = dir;
                henBlocked = false;
                // Setting henNext to the clock lets the next update step at once without moving
                // the step schedule later.
                henNext = Math.min(henNext, clock); // turn now
                lateTurns++;
                return true;
            }
        }
        henWant = dir;
        // A hen standing at a wall need not wait out the rest of its tick once the wanted lane is
        // open.
        if (phase == PLAY && henBlocked && free(henX, henY, dir)) {
            henNext = Math.min(henNext, clock); // turn now
        }
        return true;
    }

    /** number of turns resolved against the trail */
    int lateTurns;

    boolean layEgg() {
        if (paused || phase != PLAY || eggs <= 0 || egg[henY][henX]) return false;
        egg[henY][henX] = true;
        eggs--;
        return true;
    }

    boolean togglePause() {
        if (over || !started || phase == OVER) return false;
        paused = !paused;
        return true;
    }

    private void stepHen() {
        // The buffered direction is applied as soon as its lane opens; until then the hen keeps
        // its current heading.
        if (henWant >= 0 && free(henX, henY, henWant)) henDir = henWant;
        if (henDir < 0 || !free(henX, henY, henDir)) {
            henBlocked = true;
            return;
        }
        henBlocked = false;
        henFace = henDir;
        henX += DX[henDir];
        henY += DY[henDir];
        trail();

        if (item[henY][henX] == SEED) {
            item[henY][henX] = PATH;
            seedsLeft--;
            score += SEED_SCORE;
        } else if (item[henY][henX] == CORN) {
            item[henY][henX] = PATH;
            score += CORN_SCORE;
            if (eggs < MAX_EGGS) {
                eggs++;
                say("CORN  -  AN EGG IS READY,  SPACE LAYS IT");
            }
        }
        // Checking here catches a hen that walks onto a fox; clearing is checked only if the hen
        // survived that step.
        checkCaught();
        if (phase == PLAY && seedsLeft <= 0) {
            score += (long) CLEAR_SCORE * level;
            phase = CLEAR;
            phaseUntil = clock + CLEAR_MS;
        }
    }

    private void stepFox(int f) {
        // stunned foxes wait and wake up on their own
        if (dizzy(f)) return;

        // Foxes do not reverse unless they are in a dead end; a fox with no heading, after a
        // release or a slip, may go any way.
        int back = foxDir[f] < 0 ? -1 : (foxDir[f] + 2) % 4;
        int[] opts = new int[4];
        int n = 0;
        for (int d = 0; d < 4; d++) {
            if (d != back && free(foxX[f], foxY[f], d)) opts[n++] = d;
        }
        if (n == 0) {
            if (back < 0 || !free(foxX[f], foxY[f], back)) return;
            opts[n++] = back; // a dead end forces the turn
        }
        // Options leading onto another fox are dropped, unless that would leave no option at all.
        if (n > 1) { // at intersections avoid walking into a companion
            int k = 0;
            int[] ok = new int[4];
            for (int j = 0; j < n; j++) {
                if (!foxAt(foxX[f] + DX[opts[j]], foxY[f] + DY[opts[j]], f)) {
                    ok[k++] = opts[j];
                }
            }
            if (k > 0) {
                opts = ok;
                n = k;
            }
        }
        int dir = opts[rnd.nextInt(n)];
        // Only a real choice consults the nose; a single option is taken as it is. A fresh BFS is
        // built on every such step.
        if (n > 1 && rnd.nextDouble() < nose(f)) {
            // the nose lets the fox pick the direction that
            // approaches the hen fastest
            int[][] dist = distances(henX, henY);
            int best = Integer.MAX_VALUE;
            for (int j = 0; j < n; j++) {
                int dd = dist[foxY[f] + DY[opts[j]]][foxX[f] + DX[opts[j]]];
                // Unreachable cells (-1) are skipped, so the random pick stands if no option can
                // reach the hen.
                if (dd >= 0 && dd < best) {
                    best = dd;
                    dir = opts[j];
                }
            }
        }
        foxDir[f] = dir;
        foxX[f] += DX[dir];
        foxY[f] += DY[dir];

        if (egg[foxY[f]][foxX[f]]) {
            egg[foxY[f]][foxX[f]] = false;
            foxStun[f] = clock + stunMs();
            // A slipped fox loses its heading, so after waking it may turn back the way it came.
            foxDir[f] = -1;
            long pts = (long) TRIP_SCORE * level;
            score += pts;
            say("A FOX SLIPPED ON THE EGG  +" + pts);
        }
        checkCaught();
    }

    private boolean foxAt(int x, int y, int except) {
        for (int i = 0; i < foxes; i++) {
            if (i != except && foxX[i] == x && foxY[i] == y) return true;
        }
        return false;
    }

    private void checkCaught() {
        if (phase != PLAY) return;
        for (int i = 0; i < foxes; i++) {
            // A stunned fox sharing the hen's tile does not catch her.
            if (foxX[i] == henX && foxY[i] == henY && !dizzy(i)) {
                hens--;
                if (hens <= 0) over = true;
                phase = CAUGHT;
                phaseUntil = clock + CAUGHT_MS;
                return;
            }
        }
    }

    private void say(String text) {
        flash = text;
        flashUntil = clock + FLASH_MS;
    }

    /* ================================================================
     * Pathfinding
     * ================================================================ */

    /** BFS distances from (sx,sy); -1 where unreachable */
    int[][] distances(int sx, int sy) {
        int[][] d = new int[H][W];
        for (int[] r : d) Arrays.fill(r, -1);
        int[] qx = new int[W * H];
        int[] qy = new int[W * H];
        int h = 0, t = 0;
        d[sy][sx] = 0;
        qx[t] = sx;
        qy[t++] = sy;
        while (h < t) {
            int x = qx[h], y = qy[h++];
            for (int dir = 0; dir < 4; dir++) {
                if (!free(x, y, dir)) continue;
                int nx = x + DX[dir], ny = y + DY[dir];
                if (d[ny][nx] < 0) {
                    d[ny][nx] = d[y][x] + 1;
                    qx[t] = nx;
                    qy[t++] = ny;
                }
            }
        }
        return d;
    }

    /** Snapshot of the board for the renderer, using the cell values above */
    int[][] view() {
        int[][] v = new int[H][W];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Hedge takes precedence over an egg, and an egg over the maze item; foxes are
                // drawn over these, and the hen over everything.
                v[y][x] = hedge[y][x] ? HEDGE : egg[y][x] ? EGG : item[y][x];
            }
        }
        if (phase != CLEAR) {
            for (int i = 0; i < foxes; i++) {
                // A fox with no heading is drawn facing down.
                v[foxY[i]][foxX[i]] = dizzy(i) ? DIZZY : FOX + (foxDir[i] < 0 ? DOWN : foxDir[i]);
            }
        }
        v[henY][henX] = phase == CAUGHT || phase == OVER ? FEATHERS : HEN + henFace;
        return v;
    }
}
