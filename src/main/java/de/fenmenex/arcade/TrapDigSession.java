/*
 * Bridges the trap dig game to an arcade session: W A S D step the cursor in absolute directions,
 * flag and dig keys call into the game, and render draws each cell's patch image plus a cursor
 * suffix, then status, traps left, elapsed seconds and score. Traps and the timer exist only after
 * the first dig sets placed, which also marks the session as started.
 */
package de.fenmenex.arcade;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;

import java.util.Random;

/** Arcade flavor of {@link TrapDigGame}: absolute directions, dig or flag the cursor cell. */
final class TrapDigSession extends ArcadeSession {

    final TrapDigGame game = new TrapDigGame(new Random());

    static final String GAME = "TrapDig";

    TrapDigSession(ArcadeDef def) {
        super(def);
    }

    @Override
    void reset(long now) {
        game.reset();
    }

    @Override
    boolean update(long now) {
        return game.placed && !game.over; // redraw while the timer runs
    }

    @Override
    long score() {
        // dug cells count live; the win bonus comes with the final score
        return game.won ? game.score : 5L * game.dug;
    }

    @Override
    boolean started() {
        return game.placed;
    }

    @Override
    boolean over() {
        return game.over;
    }

    @Override
    void key(char c, long now) {
        switch (c) {
            case 'w' -> game.cursor(0, -1);
            case 's' -> game.cursor(0, 1);
            case 'a' -> game.cursor(-1, 0);
            case 'd' -> game.cursor(1, 0);
            // Return values are ignored, so a rejected flag or dig, such as an unmatched chord,
            // just changes nothing.
            case 'f', 'q' -> game.flag();
            case ' ', 'e' -> game.dig(now);
            default -> {
            }
        }
    }

    @Override
    int render(UICommandBuilder cmd, long now, boolean newBest) {
        int ops = 0;
        for (int y = 0; y < TrapDigGame.H; y++) {
            for (int x = 0; x < TrapDigGame.W; x++) {
                // Once the run is over no cell gets the C suffix.
                boolean atCursor = !game.over && x == game.cx && y == game.cy;
                ops += screen.image(cmd, "Cx" + x + "y" + y,
                        asset(GAME, game.patch(x, y) + (atCursor ? "C" : "")));
            }
        }
        String status;
        // won is only set together with over, so the win must be tested before the plain loss
        // branch.
        if (game.over && game.won) {
            status = (newBest ? "NEW BEST: " + game.score : "MEADOW CLEARED!  +" + game.score)
                    + "  -  R new game,  M menu";
        } else if (game.over) {
            status = "A TRAP SNAPPED  -  R new game,  M menu";
        } else if (!game.placed) {
            status = "Move with W A S D, dig with SPACE - the first dig is safe";
        } else {
            status = ""; // nothing to coach mid-clearing
        }
        ops += screen.text(cmd, "Message", status);
        // traps left: every placed flag subtracts one
        ops += screen.text(cmd, "TrapsValue", String.valueOf(TrapDigGame.TRAPS - game.flags));
        // seconds reads 0 before the first dig and freezes at endAt after the ending.
        ops += screen.text(cmd, "TimeValue", game.seconds(now) + " s");
        // With 188 safe cells, a win after 100 s shows 5*188 + 500 + 5*(600-100) = 3940; before
        // that it shows 5 per dug cell.
        ops += screen.text(cmd, "ScoreValue", String.valueOf(score()));
        return ops;
    }
}
