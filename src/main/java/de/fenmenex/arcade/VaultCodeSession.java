/*
 * Adapts the vault code game to an arcade session. Digit keys 1 to 6 drop ores into the current
 * attempt, x or q takes the last one back, and space or e submits it. Render draws the secret row,
 * a ten by four guess grid with a peg column per attempt, then status, tries left and score. No
 * clock drives it, so every state change arrives through key.
 */
package de.fenmenex.arcade;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;

import java.util.Random;

/** Arcade flavor of {@link VaultCodeGame}: number keys pick the ore, SPACE tries the code. */
final class VaultCodeSession extends ArcadeSession {

    final VaultCodeGame game = new VaultCodeGame(new Random());

    static final String GAME = "VaultCode";

    VaultCodeSession(ArcadeDef def) {
        super(def);
    }

    @Override
    void reset(long now) {
        game.reset();
    }

    @Override
    boolean update(long now) {
        return false; // pure read-and-try, no clock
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
        if (c >= '1' && c <= '6') {
            // c - '0' maps '1'..'6' to ore ids 1..6; put refuses when the row is full or the game
            // is over.
            game.put(c - '0');
        } else if (c == 'x' || c == 'q') {
            game.back();
        } else if (c == ' ' || c == 'e') {
            game.submit();
        }
    }

    @Override
    int render(UICommandBuilder cmd, long now, boolean newBest) {
        int ops = 0;
        for (int s = 0; s < VaultCodeGame.SLOTS; s++) {
            // the code stays hidden until the vault opens or the tries run out
            ops += screen.image(cmd, "Sx" + s, asset(GAME, game.over ? "Ore" + game.secret[s] : "Lock"));
        }
        for (int r = 0; r < VaultCodeGame.TRIES; r++) {
            for (int s = 0; s < VaultCodeGame.SLOTS; s++) {
                int ore = game.guess[r][s];
                // Empty slots: the next one to fill in the current row is SlotNext, the rest of
                // that row SlotRow, all others plain Slot; once over, nothing is highlighted.
                String img = ore > 0 ? "Ore" + ore
                        : !game.over && r == game.row && s == game.col ? "SlotNext"
                        : r == game.row && !game.over ? "SlotRow" : "Slot";
                ops += screen.image(cmd, "Gy" + r + "x" + s, asset(GAME, img));
            }
            // Only rows before game.row carry answers. Pegs run exact, then near, then empty:
            // exact 1 and near 2 draw PegExact, PegNear, PegNear, PegNone.
            boolean answered = r < game.row;
            for (int p = 0; p < VaultCodeGame.SLOTS; p++) {
                String peg = !answered ? "PegNone"
                        : p < game.exact[r] ? "PegExact"
                        : p < game.exact[r] + game.near[r] ? "PegNear" : "PegNone";
                ops += screen.image(cmd, "Fy" + r + "p" + p, asset(GAME, peg));
            }
        }
        String status;
        if (game.over && game.won) {
            // A vault cracked on the third try scores 100 * (11 - 3) = 800.
            status = (newBest ? "NEW BEST: " + game.score : "VAULT OPEN!  +" + game.score)
                    + "  -  R new code,  M menu";
        } else if (game.over) {
            status = "THE VAULT STAYS SHUT  -  R new code,  M menu";
        } else if (game.col == VaultCodeGame.SLOTS) {
            status = "SPACE tries this code,  X takes the last ore back";
        } else if (!game.started()) {
            status = "Keys 1 to 6 place ores, SPACE tries the code";
        } else {
            status = "";
        }
        ops += screen.text(cmd, "Message", status);
        // row counts submitted attempts, so this reaches 0 exactly when the game ends on tries.
        ops += screen.text(cmd, "TriesValue", String.valueOf(VaultCodeGame.TRIES - game.row));
        ops += screen.text(cmd, "ScoreValue", String.valueOf(game.score));
        return ops;
    }
}
