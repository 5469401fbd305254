/*
 * Adapts BurrowWormGame to ArcadeSession. Lifecycle and state queries pass straight to the game.
 * W, A, S and D queue turns and P toggles the pause. render paints the game's cell grid as one
 * image per cell plus status texts.
 */
package de.fenmenex.arcade;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;

import java.util.Random;

final class BurrowWormSession extends ArcadeSession {

    static final String GAME = "BurrowWorm";

    final BurrowWormGame game = new BurrowWormGame(new Random());

    BurrowWormSession(ArcadeDef def) {
        super(def);
    }

    @Override
    void reset(long now) {
        game.reset(now);
    }

    @Override
    boolean update(long now) {
        return game.update(now);
    }

    @Override
    long score() {
        return game.score;
    }

    @Override
    boolean started() {
        return game.started;
    }

    @Override
    boolean over() {
        return game.over;
    }

    @Override
    boolean restartAllowed() {
        // Also honors a restart while paused, which the paused message offers with R.
        return game.over || game.paused;
    }

    @Override
    void key(char k, long now) {
        // Unlisted keys are ignored, and the results of turn and togglePause are not used.
        switch (k) {
            case 'w' -> game.turn(BurrowWormGame.UP);
            case 'a' -> game.turn(BurrowWormGame.LEFT);
            case 's' -> game.turn(BurrowWormGame.DOWN);
            case 'd' -> game.turn(BurrowWormGame.RIGHT);
            case 'p' -> game.togglePause(now);
            default -> {
            }
        }
    }

    static String image(int cell) {
        return switch (cell) {
            case BurrowWormGame.SOIL -> asset(GAME, "Soil");
            case BurrowWormGame.BODY -> asset(GAME, "Body");
            case BurrowWormGame.GEM -> asset(GAME, "Gem");
            case BurrowWormGame.GOLD -> asset(GAME, "Gold");
            case BurrowWormGame.ROCK -> asset(GAME, "Rock");
            case BurrowWormGame.DUST -> asset(GAME, "Dust");
            default -> {
                String heading = "URDL";
                // Maps head codes 10 to 13 onto U, R, D and L, e.game. 12 gives HeadD; any other code
                // outside this range throws.
                yield asset(GAME, "Head" + heading.charAt(cell - BurrowWormGame.HEAD));
            }
        };
    }

    @Override
    int render(UICommandBuilder cmd, long now, boolean newBest) {
        int n = 0;
        // The view is rebuilt on every render, so painting always shows the current board,
        // including crumbled cells.
        int[][] view = game.view();
        for (int y = 0; y < BurrowWormGame.H; y++) {
            for (int x = 0; x < BurrowWormGame.W; x++) {
                // Cell elements are named from their coordinates, e.g. x 3 and y 5 give Cx3y5, and
                // n sums what each screen write returns.
                n += screen.image(cmd, "Cx" + x + "y" + y, image(view[y][x]));
            }
        }
        // Stays empty while running without gold, which clears any earlier message.
        String message = "";
        // Checked in this order, so a finished game shows its result even though started is still
        // true, and gold is mentioned only when no other state applies.
        if (game.over) {
            // newBest comes from the caller and switches the line to show the final score.
            message = (newBest ? "NEW BEST: " + game.score : "THE WORM CRUMBLED") + "  -  R new game,  M menu";
        } else if (!game.started) {
            message = "GET READY";
        } else if (game.paused) {
            message = "PAUSED  -  P continue,  R new game";
        } else if (game.goldX >= 0) {
            message = "A GOLD NUGGET!";
        }
        n += screen.text(cmd, "Message", message);
        n += screen.text(cmd, "ScoreValue", String.valueOf(game.score));
        n += screen.text(cmd, "LengthValue", String.valueOf(game.worm.size()));
        n += screen.text(cmd, "LevelValue", String.valueOf(game.level));
        return n;
    }

}
