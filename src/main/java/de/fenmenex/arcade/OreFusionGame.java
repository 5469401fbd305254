/*
 * Runs a 4x4 board of ore tiers, where 0 is empty and the highest is 11. move reads each line in
 * slide order through cell, packs and fuses it into a new array, writes it back, and marks which
 * cells were just fused. Only a move that changes the board is counted; it then spawns a tile and
 * checks canMove to decide whether the game is over. reset clears everything and spawns two
 * opening tiles. Score, topTier and topReachedAt grow only during fusions, except that spawn can
 * raise topTier.
 */
package de.fenmenex.arcade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * 2048, themed around ore fusion. Slide all tiles with the keys; equal neighbours fuse into the
 * next of eleven tiers, and each fusion scores 2 to the power of the new tier.
 */
final class OreFusionGame {

    /**
     * Lies so far in the past that now minus this value exceeds any display window, while the
     * subtraction still fits in a long.
     */
    static final long NEVER = -(1L << 61);
    static final int N = 4;
    /**
     * Tiles at this tier never fuse again.
     */
    static final int MAX_TIER = 11;
    static final String[] NAMES = {"", "Copper", "Iron", "Silver", "Gold", "Thorium", "Cobalt",
            "Adamantite", "Mithril", "Onyxium", "Prisma", "Prisma Heart"};

    static final int UP = 0;
    static final int RIGHT = 1;
    static final int DOWN = 2;
    static final int LEFT = 3;

    final int[][] grid = new int[N][N];
    /**
     * Cleared at the start of every move, including moves that end up changing nothing.
     */
    final boolean[][] fused = new boolean[N][N];
    long score;
    int moves;
    int topTier;
    boolean over;
    long lastMoveAt;
    /**
     * Stays NEVER until a fusion beats topTier; spawned tiles raise topTier but never set this
     * time.
     */
    long topReachedAt = NEVER;

    private final Random rnd;

    OreFusionGame(Random rnd) {
        this.rnd = rnd;
    }

    void reset() {
        for (int[] row : grid) {
            Arrays.fill(row, 0);
        }
        clearFused();
        score = 0;
        moves = 0;
        topTier = 0;
        over = false;
        topReachedAt = NEVER;
        spawn();
        spawn();
    }

    private void clearFused() {
        for (boolean[] row : fused) {
            Arrays.fill(row, false);
        }
    }

    boolean move(int dir, long now) {
        if (over) {
            return false;
        }
        clearFused();
        boolean changed = false;
        for (int line = 0; line < N; line++) {
            int[] src = new int[N];
            for (int k = 0; k < N; k++) {
                int[] c = cell(dir, line, k);
                src[k] = grid[c[1]][c[0]];
            }
            int[] dst = new int[N];
            boolean[] made = new boolean[N];
            // w is the next free slot. made stops a tile from fusing twice: tiers 1,1,2 give 2,2,
            // not 3, and add 4 points.
            int w = 0;
            for (int r = 0; r < N; r++) {
                if (src[r] == 0) {
                    continue;
                }
                if (w > 0 && dst[w - 1] == src[r] && !made[w - 1] && src[r] < MAX_TIER) {
                    dst[w - 1]++;
                    made[w - 1] = true;
                    // Fusing into tier t adds 2 to the power t, so two tier-3 tiles becoming tier
                    // 4 add 16.
                    score += 1L << dst[w - 1];
                    if (dst[w - 1] > topTier) {
                        topTier = dst[w - 1];
                        topReachedAt = now;
                    }
                } else {
                    dst[w++] = src[r];
                }
            }
            for (int k = 0; k < N; k++) {
                int[] c = cell(dir, line, k);
                // A slide that moves nothing leaves changed false, so no tile spawns and the move
                // is not counted.
                if (grid[c[1]][c[0]] != dst[k]) {
                    changed = true;
                }
                grid[c[1]][c[0]] = dst[k];
                fused[c[1]][c[0]] = made[k];
            }
        }
        if (!changed) {
            return false;
        }
        moves++;
        lastMoveAt = now;
        spawn();
        // Checked after the spawn, because the new tile may fill the last gap.
        if (!canMove()) {
            over = true;
        }
        return true;
    }

    /** Grid position {x, y} of the k-th cell of a line, counted from the side tiles slide towards. */
    private static int[] cell(int dir, int line, int k) {
        return switch (dir) {
            case LEFT -> new int[]{k, line};
            case DOWN -> new int[]{line, N - 1 - k};
            case UP -> new int[]{line, k};
            default -> new int[]{N - 1 - k, line};
        };
    }

    private void spawn() {
        List<int[]> free = new ArrayList<>();
        for (int y = 0; y < N; y++) {
            for (int x = 0; x < N; x++) {
                if (grid[y][x] == 0) {
                    free.add(new int[]{x, y});
                }
            }
        }
        if (free.isEmpty()) {
            return;
        }
        int[] c = free.get(rnd.nextInt(free.size()));
        // One chance in ten for tier 2, otherwise tier 1.
        grid[c[1]][c[0]] = rnd.nextInt(10) == 0 ? 2 : 1;
        topTier = Math.max(topTier, grid[c[1]][c[0]]);
    }

    /**
     * Checking only the right and lower neighbours is enough, since every adjacent pair is seen
     * from its left or upper cell; any empty cell allows a move at once.
     */
    boolean canMove() {
        for (int y = 0; y < N; y++) {
            for (int x = 0; x < N; x++) {
                int v = grid[y][x];
                if (v == 0) {
                    return true;
                }
                if (v < MAX_TIER && ((x + 1 < N && grid[y][x + 1] == v)
                        || (y + 1 < N && grid[y + 1][x] == v))) {
                    return true;
                }
            }
        }
        return false;
    }
}
