package de.fenmenex.arcade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Runic Sudoku ("Nine Runes"). A 9x9 grid of runes with the familiar Sudoku constraints: every
 * row, column and 3x3 box must hold the digits 1-9 exactly once. The difficulty sets how many
 * starting clues remain (more clues = easier); the score favours harder puzzles, faster solves
 * and fewer hints.
 *
 * <p>Generation fills a complete board by randomised backtracking, then removes cells one at a
 * time, keeping a removal only while the puzzle still has exactly one solution.
 */
final class NineRunesGame {

    /**
     * Index is the difficulty level; index 0 is never used because choose only accepts levels
     * 1..3. Each value is the target number of clues, but generation may keep more if removing a
     * cell would make the solution non-unique.
     */
    static final int[] CLUES = {0, 40, 32, 26};
    static final String[] LEVELS = {"-", "Easy", "Medium", "Hard"};

    final int[][] solution = new int[9][9];
    final int[][] value = new int[9][9];
    final boolean[][] given = new boolean[9][9];
    final boolean[][] hinted = new boolean[9][9];

    int cx = 4;
    int cy = 4;
    int difficulty;
    int hints;
    int clues;
    boolean solved;
    long startAt;
    long endAt;
    long score;
    private final Random rnd;

    NineRunesGame(Random rnd) {
        this.rnd = rnd;
    }

    void reset() {
        difficulty = 0;
        hints = 0;
        solved = false;
        score = 0;
        cx = 4;
        cy = 4;
        clues = 0;
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                solution[y][x] = 0;
                value[y][x] = 0;
                given[y][x] = false;
                hinted[y][x] = false;
            }
        }
    }

    boolean started() {
        return difficulty > 0;
    }

    void choose(int level, long now) {
        // A puzzle is chosen only once per round. reset must set difficulty back to 0 before
        // another level can be picked.
        if (difficulty > 0 || level < 1 || level > 3) {
            return;
        }
        generate(level);
        difficulty = level;
        startAt = now;
    }

    void cursor(int dx, int dy) {
        cx = Math.max(0, Math.min(8, cx + dx));
        cy = Math.max(0, Math.min(8, cy + dy));
    }

    /** Enter the rune with the given number on the marked cell; 0 clears it. */
    boolean enter(int number, long now) {
        // Clues and hinted cells are locked, and once the puzzle is solved no further input is
        // taken.
        if (difficulty == 0 || solved || given[cy][cx] || hinted[cy][cx]) {
            return false;
        }
        value[cy][cx] = number;
        checkSolved(now);
        return true;
    }

    /** Reveal the correct rune on the marked cell. Allowed on cells the player filled wrongly;
     *  only clues and earlier hints are immune. */
    boolean hint(long now) {
        if (difficulty == 0 || solved || given[cy][cx] || hinted[cy][cx]) {
            return false;
        }
        value[cy][cx] = solution[cy][cx];
        hinted[cy][cx] = true;
        hints++;
        checkSolved(now);
        return true;
    }

    long seconds(long now) {
        // After solving, the clock freezes at endAt. Before any level is chosen it reads 0.
        return difficulty == 0 ? 0 : ((solved ? endAt : now) - startAt) / 1000;
    }

    private void checkSolved(long now) {
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                if (value[y][x] != solution[y][x]) {
                    return;
                }
            }
        }
        solved = true;
        endAt = now;
        // Example: Hard (3) solved in 600 s with 2 hints gives 3000 + 1200 - 300 = 3900. The time
        // bonus runs out after 1800 s, and the score never drops below 100.
        score = Math.max(100, difficulty * 1000L + Math.max(0, 1800 - seconds(now)) - hints * 150L);
    }

    /** Whether the rune at this cell duplicates another in its row, column or box. A "mistake
     *  highlight" assist -- the player can always carry on. */
    boolean clash(int x, int y) {
        int v = value[y][x];
        if (v == 0) {
            return false;
        }
        for (int i = 0; i < 9; i++) {
            if (i != x && value[y][i] == v) {
                return true;
            }
            if (i != y && value[i][x] == v) {
                return true;
            }
        }
        int bx = (x / 3) * 3;
        int by = (y / 3) * 3;
        for (int yy = by; yy < by + 3; yy++) {
            for (int xx = bx; xx < bx + 3; xx++) {
                if ((xx != x || yy != y) && value[yy][xx] == v) {
                    return true;
                }
            }
        }
        return false;
    }

    void generate(int level) {
        int[] full = new int[81];
        // Every cell starts at 0, so fill always fills all 81 cells. An empty grid always has a
        // solution, so the result is a complete board.
        fill(full, 0);
        for (int i = 0; i < 81; i++) {
            solution[i / 9][i % 9] = full[i];
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < 81; i++) {
            order.add(i);
        }
        Collections.shuffle(order, rnd);
        int[] puzzle = full.clone();
        int removed = 0;
        int target = 81 - CLUES[level];
        for (int cell : order) {
            if (removed >= target) {
                break;
            }
            int kept = puzzle[cell];
            puzzle[cell] = 0;
            // A clone is checked because countSolutions writes into the grid while it searches. A
            // limit of 2 is enough to tell a unique solution from several.
            if (countSolutions(puzzle.clone(), 2) == 1) {
                removed++;
            } else {
                puzzle[cell] = kept;
            }
        }
        // This can be more than CLUES[level] when the shuffled order runs out before reaching the
        // target.
        clues = 81 - removed;
        for (int i = 0; i < 81; i++) {
            value[i / 9][i % 9] = puzzle[i];
            given[i / 9][i % 9] = puzzle[i] != 0;
            hinted[i / 9][i % 9] = false;
        }
    }

    private boolean fill(int[] grid, int cell) {
        if (cell == 81) {
            return true;
        }
        if (grid[cell] != 0) {
            return fill(grid, cell + 1);
        }
        List<Integer> digits = new ArrayList<>();
        for (int v = 1; v <= 9; v++) {
            digits.add(v);
        }
        Collections.shuffle(digits, rnd);
        for (int v : digits) {
            if (allowed(grid, cell, v)) {
                grid[cell] = v;
                if (fill(grid, cell + 1)) {
                    return true;
                }
                grid[cell] = 0;
            }
        }
        return false;
    }

    static boolean allowed(int[] grid, int cell, int v) {
        int x = cell % 9;
        int y = cell / 9;
        int bx = (x / 3) * 3;
        int by = (y / 3) * 3;
        for (int i = 0; i < 9; i++) {
            if (grid[y * 9 + i] == v || grid[i * 9 + x] == v) {
                return false;
            }
        }
        for (int yy = by; yy < by + 3; yy++) {
            for (int xx = bx; xx < bx + 3; xx++) {
                if (grid[yy * 9 + xx] == v) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Counts the solutions of a puzzle, stopping once {@code limit} is reached. */
    static int countSolutions(int[] grid, int limit) {
        int cell = -1;
        // Picks the empty cell with the fewest allowed digits, which keeps the search tree small.
        // A cell with no allowed digit means this branch has no solution, so it returns 0 at once.
        int best = 10;
        for (int i = 0; i < 81; i++) {
            if (grid[i] == 0) {
                int count = 0;
                for (int v = 1; v <= 9; v++) {
                    if (allowed(grid, i, v)) {
                        count++;
                    }
                }
                if (count == 0) {
                    return 0;
                }
                if (count < best) {
                    best = count;
                    cell = i;
                    if (best == 1) {
                        break;
                    }
                }
            }
        }
        // No empty cell is left, so the grid is a solution in itself.
        if (cell < 0) {
            return 1;
        }
        int found = 0;
        for (int v = 1; v <= 9 && found < limit; v++) {
            if (allowed(grid, cell, v)) {
                grid[cell] = v;
                // Passing the remaining limit stops the whole search as soon as limit solutions
                // have been found in total.
                found += countSolutions(grid, limit - found);
                grid[cell] = 0;
            }
        }
        return found;
    }
}
