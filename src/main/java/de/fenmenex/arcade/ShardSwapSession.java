/*
 * Adapts the shard swap game to an arcade session. Reset, update, score, started and over just
 * pass through to one ShardSwapGame, so the board, clearing animation and move count live there.
 * Keys become cursor steps, selection toggles or swaps. Render draws the 8x8 board from the game's
 * fields, then a status line, score and moves left.
 */
package de.fenmenex.arcade;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;

import java.util.Random;

/** Arcade flavor of {@link ShardSwapGame}: W A S D move the cursor or swap, SPACE selects. */
final class ShardSwapSession extends ArcadeSession {

    final ShardSwapGame game = new ShardSwapGame(new Random());

    static final String GAME = "ShardSwap";

    ShardSwapSession(ArcadeDef def) {
        super(def);
    }

    @Override
    void reset(long now) {
        game.reset();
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
        return game.started();
    }

    @Override
    boolean over() {
        return game.over;
    }

    @Override
    void key(char c, long now) {
        // Any other character gives -1 and falls through to the select keys.
        int d = "wdsa".indexOf(c); // same order as DX/DY: up, right, down, left
        if (d >= 0) {
            // swap checks neither clearing nor over itself, so this guard keeps a swap from
            // landing mid-cascade or after the end; cursor also returns early in those states and
            // while selected.
            if (game.selected && !game.clearing && !game.over) {
                game.swap(d, now);
            } else {
                game.cursor(d);
            }
        } else if (c == ' ' || c == 'e') {
            game.select();
        }
    }

    @Override
    int render(UICommandBuilder cmd, long now, boolean newBest) {
        int ops = 0;
        for (int y = 0; y < ShardSwapGame.N; y++) {
            for (int x = 0; x < ShardSwapGame.N; x++) {
                boolean atCursor = !game.over && x == game.cx && y == game.cy;
                // Marked cells show dust only while clearing; otherwise the name stacks suffixes,
                // e.g. kind 3 selected under the cursor gives Gem3SC.
                String img = game.clearing && game.marked[y][x]
                        ? "Dust"
                        : "Gem" + game.grid[y][x] + (atCursor && game.selected ? "S" : "") + (atCursor ? "C" : "");
                ops += screen.image(cmd, "Cx" + x + "y" + y, asset(GAME, img));
            }
        }
        String status;
        if (game.over) {
            status = (newBest ? "NEW BEST: " + game.score : "OUT OF MOVES") + "  -  R new game,  M menu";
        } else if (game.combo >= 1 && game.clearing) {
            // combo counts cascade steps after the swap's own clear, so combo 1 shows CHAIN x2,
            // matching the 1 + combo score multiplier.
            status = "CHAIN x" + (game.combo + 1) + "!";
        } else if (now - game.lastInvalidAt < 900) {
            status = "That swap makes no line";
        } else if (game.selected) {
            status = "Now W A S D: swap direction  (SPACE cancels)";
        } else if (!game.started()) {
            status = "Move with W A S D, pick a shard with SPACE";
        } else {
            status = "";
        }
        ops += screen.text(cmd, "Message", status);
        ops += screen.text(cmd, "ScoreValue", String.valueOf(game.score));
        ops += screen.text(cmd, "MovesValue", String.valueOf(game.movesLeft));
        return ops;
    }
}
