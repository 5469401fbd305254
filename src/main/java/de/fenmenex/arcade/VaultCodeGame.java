package de.fenmenex.arcade;

import java.util.Arrays;
import java.util.Random;

/**
 * Vault Code: a vault draws a secret ore code - four slots, six ores, and the
 * slots may repeat - and you have {@link #TRIES} attempts to crack it. Every try
 * answers peg-style: an exact peg per ore on exactly the right slot, a near peg
 * per ore that is in the code, elsewhere. Nail all four exactly to open the vault.
 */
final class VaultCodeGame {

    static final int SLOTS = 4;
    static final int ORES = 6; // ore ids 1..6, 0 is an empty cell
    static final int TRIES = 10;

    static final String[] NAMES = {
        "", "Copper", "Iron", "Gold", "Cobalt", "Adamantite", "Mithril"};

    final int[] secret = new int[SLOTS];
    final int[][] guess = new int[TRIES][SLOTS];
    final int[] exact = new int[TRIES];
    final int[] near = new int[TRIES];

    private final Random rnd;

    int row;
    int col;
    boolean over;
    boolean won;
    long score;

    VaultCodeGame(Random rnd) {
        this.rnd = rnd;
    }

    void reset() {
        for (int i = 0; i < SLOTS; i++) {
            // Slots may repeat.
            secret[i] = 1 + rnd.nextInt(ORES); // duplicates allowed
        }
        for (int[] r : guess) {
            Arrays.fill(r, 0);
        }
        Arrays.fill(exact, 0);
        Arrays.fill(near, 0);
        row = 0;
        col = 0;
        over = false;
        won = false;
        score = 0;
    }

    boolean started() {
        // Any ore placed, or any attempt submitted, counts as started.
        return row > 0 || col > 0;
    }

    /** Drop the next ore into the current attempt. */
    boolean put(int ore) {
        if (over || col >= SLOTS || ore < 1 || ore > ORES) return false;
        // col is advanced after the write, so it always points to the next empty slot.
        guess[row][col++] = ore;
        return true;
    }

    /** Clear the last slot of the current attempt. */
    boolean back() {
        if (over || col == 0) return false;
        guess[row][--col] = 0;
        return true;
    }

    /** Check a completed attempt; a vault cracked on try n scores 100 x (11 - n). */
    boolean submit() {
        if (over || col < SLOTS) return false;
        int exactPegs = 0;
        int nearPegs = 0;
        // exact first; the rest matches by multiset, so gold in a gold slot never
        // also pays out as "in the code"
        int[] leftSecret = new int[ORES + 1];
        int[] leftGuess = new int[ORES + 1];
        for (int s = 0; s < SLOTS; s++) {
            if (guess[row][s] == secret[s]) {
                exactPegs++;
            } else {
                leftSecret[secret[s]]++;
                leftGuess[guess[row][s]]++;
            }
        }
        for (int ore = 1; ore <= ORES; ore++) {
            nearPegs += Math.min(leftSecret[ore], leftGuess[ore]);
        }
        exact[row] = exactPegs;
        near[row] = nearPegs;
        row++;
        col = 0;
        if (exactPegs == SLOTS) {
            won = true;
            over = true;
            // row has already been advanced, so this equals the try number: cracking the code on
            // try 1 scores 1000, and on try 10 scores 100.
            score = 100L * (TRIES + 1 - row);
        } else if (row == TRIES) {
            // A completed row counts as a try even when it repeats an earlier guess.
            over = true;
        }
        return true;
    }
}
