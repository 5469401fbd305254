/*
 * Adapts a NineRunesGame to the arcade screen. Before a puzzle exists, only keys 1 to 3 do
 * anything, and they pick the difficulty. After that, keys move the marked cell, enter or clear
 * runes, or ask for a hint. render builds an image name for each cell from its state, adds "C" for
 * the marked cell, and writes the message, level, time and hint-count texts.
 */
package de.fenmenex.arcade;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;

import java.util.Random;

/**
 * Connects the Sudoku game ({@link NineRunesGame}) to the arcade screen. Given clues, player
 * runes, hints and the marked cell use different images; the UI here chooses which one a cell shows.
 */
final class NineRunesSession extends ArcadeSession {

    static final String GAME = "NineRunes";

    /**
     * Lives as long as the session; reset empties the board, and a later choose generates a fresh
     * puzzle.
     */
    final NineRunesGame game = new NineRunesGame(new Random());

    NineRunesSession(ArcadeDef def) {
        super(def);
    }

    @Override
    void reset(long now) {
        game.reset();
    }

    @Override
    boolean update(long now) {
        // True only between choosing a puzzle and solving it.
        return game.started() && !game.solved;
    }

    @Override
    long score() {
        return game.score;
    }

    @Override
    boolean started() {
        return game.started();
    }

    @Override
    boolean over() {
        return game.solved;
    }

    @Override
    void key(char key, long now) {
        if (!game.started()) {
            if (key >= '1' && key <= '3') {
                // Key '2' gives level 2, Medium, which keeps 32 clues.
                game.choose(key - '0', now);
            }
            return;
        }
        switch (key) {
            case 'a' -> game.cursor(-1, 0);
            case 'd' -> game.cursor(1, 0);
            case 'w' -> game.cursor(0, -1);
            case 's' -> game.cursor(0, 1);
            case 'h' -> game.hint(now);
            // Space, '0' and 'x' all clear the cell by entering 0, which enter refuses on given
            // and hinted cells.
            case ' ', '0', 'x' -> game.enter(0, now);
            default -> {
                // Digits pass their own number; any other key is ignored.
                if (key >= '1' && key <= '9') {
                    game.enter(key - '0', now);
                }
            }
        }
    }

    @Override
    int render(UICommandBuilder ui, long now, boolean newBest) {
        int writes = 0;
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                int v = game.value[y][x];
                String state;
                // Given and hinted cells are tested before clash, so they never show as "Bad";
                // clash is skipped entirely once solved.
                if (!game.started()) {
                    state = "Blank";
                } else if (v == 0) {
                    state = "Empty";
                } else if (game.given[y][x]) {
                    state = "Given" + v;
                } else if (game.hinted[y][x]) {
                    state = "Hint" + v;
                } else if (!game.solved && game.clash(x, y)) {
                    state = "Bad" + v;
                } else {
                    state = "Rune" + v;
                }
                // Only an unsolved, started puzzle shows the marker; "Rune5" under the cursor
                // becomes "Rune5C".
                boolean marked = game.started() && !game.solved && x == game.cx && y == game.cy;
                writes += screen.image(ui, "Cx" + x + "y" + y,
                        asset(GAME, state + (marked ? "C" : "")));
            }
        }
        String message;
        if (!game.started()) {
            message = "Choose a puzzle:  1 easy   2 medium   3 hard";
        } else if (game.solved) {
            message = (newBest ? "NEW BEST: " + game.score : "SOLVED!  +" + game.score)
                    + "  -  R new puzzle,  M menu";
        } else {
            message = "";
        }
        writes += screen.text(ui, "Message", message);
        // Before a choice, difficulty 0 maps to "-".
        writes += screen.text(ui, "LevelValue", NineRunesGame.LEVELS[game.difficulty]);
        // Once solved, seconds stops at endAt, so the time stays fixed.
        writes += screen.text(ui, "TimeValue", game.seconds(now) + " s");
        writes += screen.text(ui, "HintsValue", String.valueOf(game.hints));
        return writes;
    }
}
