/*
 * Runs a grid worm game on a board 20 cells wide and 18 high. reset places a four-cell worm and a
 * gem. update turns elapsed caller-supplied milliseconds into fixed-length steps, and each step
 * takes at most one direction queued by turn before checking for collisions and pickups. Eating
 * gems shortens the step interval and grows the worm, and every fifth gem raises the level and
 * drops a rock, while gold appears by chance and expires on a timer. After a collision update
 * collapses the worm from the tail, and view flattens rock, pickups and worm into one grid of cell
 * codes for painting.
 */
package de.fenmenex.arcade;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

final class BurrowWormGame {

    static final int W = 20;
    static final int H = 18;

    /**
     * Direction indices into DX and DY; adding two modulo 4 gives the opposite direction, which
     * turn uses to refuse reversals.
     */
    static final int UP = 0, RIGHT = 1, DOWN = 2, LEFT = 3;
    static final int[] DX = {0, 1, 0, -1};
    static final int[] DY = {-1, 0, 1, 0};

    /**
     * START_MS delays the first step after reset, GOLD_MS is how long a nugget stays, and
     * CRUMBLE_MS spaces the tail-first collapse after game over.
     */
    static final long START_MS = 1500, GOLD_MS = 6000, CRUMBLE_MS = 45;

    static final int SOIL = 0;
    static final int BODY = 1;
    static final int HEAD = 10;   // 10 + heading
    static final int GEM = 2;
    static final int GOLD = 3;
    static final int ROCK = 4;
    static final int DUST = 5;

    /** Head first. */
    final ArrayDeque<int[]> worm = new ArrayDeque<>();
    /**
     * Indexed [y][x], while worm cells are stored as {x, y}.
     */
    final boolean[][] rock = new boolean[H][W];

    int dir;
    int gemX, gemY, goldX = -1, goldY;
    int grow, gems, level;
    long score;

    boolean started, over, paused;

    /**
     * Turns waiting for coming steps, at most two, so that a quick double turn between two steps
     * is not lost.
     */
    private final ArrayDeque<Integer> queued = new ArrayDeque<>();
    private final Random rnd;

    private long startAt, nextMove, goldUntil, overAt, pausedAt;
    private int crumbled;

    BurrowWormGame(Random rnd) {
        this.rnd = rnd;
    }

    void reset(long now) {
        worm.clear();
        queued.clear();
        for (boolean[] row : rock) {
            Arrays.fill(row, false);
        }
        for (int i = 0; i < 4; i++) {
            // Builds cells (10,9), (9,9), (8,9) and (7,9), head first, so the worm starts facing
            // RIGHT.
            worm.addLast(new int[]{10 - i, 9});
        }
        dir = RIGHT;
        grow = 0;
        gems = 0;
        level = 1;
        score = 0;
        goldX = -1;
        started = false;
        over = false;
        paused = false;
        crumbled = 0;
        placeGem();
        // Steps begin only once update sees now reach startAt.
        startAt = now + START_MS;
    }

    /** Milliseconds between two steps; falls with every gem. */
    long stepMs() {
        // For example, 10 gems give 190 - 40 = 150 ms, and the 70 ms floor is reached at 30 gems.
        return Math.max(70, 190 - gems * 4L);
    }

    boolean occupied(int x, int y) {
        for (int[] cell : worm) {
            if (cell[0] == x && cell[1] == y) {
                return true;
            }
        }
        return false;
    }

    /** Moves time forward and reports whether the board changed. */
    boolean update(long now) {
        if (over) {
            // Collapse the worm from the tail -- one more cell every CRUMBLE_MS.
            int tiles = (int) Math.min(worm.size(), (now - overAt) / CRUMBLE_MS + 1);
            if (tiles <= crumbled) {
                return false;
            }
            crumbled = tiles;
            return true;
        }
        if (paused) {
            return false;
        }
        if (!started) {
            if (now < startAt) {
                return false;
            }
            started = true;
            nextMove = now + stepMs();
            return true;
        }

        boolean changed = false;
        if (goldX >= 0 && now >= goldUntil) {
            goldX = -1;
            changed = true;
        }
        int guard = 0;
        // guard caps catch-up at five steps per call, so a long gap cannot move the worm many
        // cells in one update.
        while (!over && now >= nextMove && guard++ < 5) {
            step(now);
            nextMove += stepMs();
            // If the schedule is still more than 500 ms behind after a step, it restarts from now
            // and the missed steps are dropped.
            if (nextMove < now - 500) {
                nextMove = now;   // fell far behind -- don't catch up the gap
            }
            changed = true;
        }
        return changed;
    }

    boolean turn(int d) {
        if (over || paused) {
            return false;
        }
        // Checking against the last queued turn stops two quick presses, such as UP then DOWN,
        // from reversing the worm across two steps.
        int ref = queued.isEmpty() ? dir : queued.peekLast();
        if (d == ref || d == (ref + 2) % 4) {
            return false;     // no reversing, no no-ops
        }
        if (queued.size() >= 2) {
            return false;
        }
        queued.addLast(d);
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
            // Shifting both timers by the paused span keeps the step rhythm and the gold time left
            // as they were.
            long frozen = now - pausedAt;
            nextMove += frozen;
            if (goldX >= 0) {
                goldUntil += frozen;
            }
        }
        return true;
    }

    private void step(long now) {
        if (!queued.isEmpty()) {
            dir = queued.pollFirst();
        }
        int[] h = worm.peekFirst();
        int nx = h[0] + DX[dir];
        int ny = h[1] + DY[dir];

        // The tail cell counts as free because pollLast removes it at the end of this step.
        boolean tailFree = grow == 0;   // the tail moves away this step unless the worm is growing
        if (nx < 0 || ny < 0 || nx >= W || ny >= H || rock[ny][nx] || hitsBody(nx, ny, tailFree)) {
            over = true;
            overAt = now;
            crumbled = 0;
            return;
        }
        // Growth spreads over steps: a gem sets grow to 2, this step keeps the tail (grow 1) and
        // the next step keeps it again, so the worm ends up two cells longer.
        worm.addFirst(new int[]{nx, ny});

        if (nx == gemX && ny == gemY) {
            gems++;
            score += 10L * level;
            grow += 2;
            // Score is added before level rises, so the fifth gem still pays the old level, and
            // the rock is placed before the new gem so the gem cannot land on it.
            if (gems % 5 == 0) {
                level++;
                placeRock();
            }
            placeGem();
            // A one-in-four chance, and only while no nugget is showing.
            if (goldX < 0 && rnd.nextInt(4) == 0) {
                placeGold(now);
            }
        } else if (nx == goldX && ny == goldY) {
            score += 50L * level;
            grow += 1;
            goldX = -1;
        }

        if (grow > 0) {
            grow--;
        } else {
            worm.pollLast();
        }
    }

    private boolean hitsBody(int x, int y, boolean tailFree) {
        int i = 0, last = worm.size() - 1;
        for (int[] cell : worm) {
            if (cell[0] == x && cell[1] == y && !(tailFree && i == last)) {
                return true;
            }
            i++;
        }
        return false;
    }

    /** A random free cell at least minDistFromHead steps from the worm's head. */
    private int[] freeCell(int minDistFromHead) {
        int[] head = worm.peekFirst();
        List<int[]> free = new ArrayList<>();
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                if (rock[y][x] || occupied(x, y) || (x == gemX && y == gemY)
                        || (x == goldX && y == goldY)) {
                    continue;
                }
                if (head != null && Math.abs(head[0] - x) + Math.abs(head[1] - y) < minDistFromHead) {
                    continue;
                }
                free.add(new int[]{x, y});
            }
        }
        return free.isEmpty() ? null : free.get(rnd.nextInt(free.size()));
    }

    private void placeGem() {
        // Cleared first so the eaten gem's cell is not excluded from the search; it stays -1,
        // meaning no gem, if no cell qualifies.
        gemX = gemY = -1;
        int[] cell = freeCell(2);
        if (cell != null) {
            gemX = cell[0];
            gemY = cell[1];
        }
    }

    private void placeGold(long now) {
        int[] cell = freeCell(3);
        if (cell != null) {
            goldX = cell[0];
            goldY = cell[1];
            goldUntil = now + GOLD_MS;
        }
    }

    /** Drops a rock on a free cell, keeping clear of the cells just ahead of the head. */
    private void placeRock() {
        int[] head = worm.peekFirst();
        // Up to 50 draws; a cell inside the 3x3 block centred two cells ahead of the head is
        // redrawn, and if every draw lands there no rock is placed.
        for (int tries = 0; tries < 50; tries++) {
            int[] cell = freeCell(5);
            if (cell == null) {
                return;
            }
            int aheadX = head[0] + DX[dir] * 2;
            int aheadY = head[1] + DY[dir] * 2;
            if (Math.abs(cell[0] - aheadX) <= 1 && Math.abs(cell[1] - aheadY) <= 1) {
                continue;
            }
            rock[cell[1]][cell[0]] = true;
            return;
        }
    }

    int[][] view() {
        int[][] v = new int[H][W];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                v[y][x] = rock[y][x] ? ROCK : SOIL;
            }
        }
        if (gemX >= 0) {
            v[gemY][gemX] = GEM;
        }
        if (goldX >= 0) {
            v[goldY][goldX] = GOLD;
        }
        int i = 0, size = worm.size();
        for (int[] cell : worm) {
            // The last crumbled cells of the deque, at the tail end, become DUST; for example,
            // size 6 with crumbled 2 marks indexes 4 and 5.
            boolean fallen = over && i >= size - crumbled;
            // The head code carries the heading, e.g. 12 when facing DOWN.
            v[cell[1]][cell[0]] = fallen ? DUST : (i == 0 ? HEAD + dir : BODY);
            i++;
        }
        return v;
    }
}
