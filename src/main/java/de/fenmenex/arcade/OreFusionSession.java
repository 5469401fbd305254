package de.fenmenex.arcade;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;

import java.util.Random;

/**
 * Connects the 2048 game ({@link OreFusionGame}) to the arcade screen, including a short glow
 * on freshly fused tiles.
 */
final class OreFusionSession extends ArcadeSession {

    static final String GAME = "OreFusion";

    /** How long a freshly fused tile glows. */
    static final long GLOW_MS = 220;

    /** How long the message stays once a tier deserving one has been forged. */
    static final long TOP_MESSAGE_MS = 2200;

    final OreFusionGame game = new OreFusionGame(new Random());

    OreFusionSession(ArcadeDef def) {
        super(def);
    }

    @Override
    void reset(long now) {
        game.reset();
    }

    @Override
    boolean update(long now) {
        // Redraws continue for 320 ms after a move, which is longer than GLOW_MS, so the glow can
        // switch off on screen.
        return now - game.lastMoveAt < 320;
    }

    @Override
    long score() {
        return game.score;
    }

    @Override
    boolean started() {
        return game.moves > 0;
    }

    @Override
    boolean over() {
        return game.over;
    }

    @Override
    void key(char key, long now) {
        switch (key) {
            case 'w' -> game.move(OreFusionGame.UP, now);
            case 'd' -> game.move(OreFusionGame.RIGHT, now);
            case 's' -> game.move(OreFusionGame.DOWN, now);
            case 'a' -> game.move(OreFusionGame.LEFT, now);
            default -> {
            }
        }
    }

    @Override
    int render(UICommandBuilder ui, long now, boolean newBest) {
        int writes = 0;
        boolean flash = now - game.lastMoveAt < GLOW_MS;
        for (int y = 0; y < OreFusionGame.N; y++) {
            for (int x = 0; x < OreFusionGame.N; x++) {
                int t = game.grid[y][x];
                // The "G" glow image is used only within GLOW_MS of the last move, and only on
                // tiles that fused in that move.
                String sprite = t == 0 ? asset(GAME, "Empty")
                        : asset(GAME, "T" + t + ((flash && game.fused[y][x]) ? "G" : ""));
                writes += screen.image(ui, "Cx" + x + "y" + y, sprite);
            }
        }
        String message;
        if (game.over) {
            message = (newBest ? "NEW BEST: " + game.score : "NO MOVES LEFT")
                    + "  -  R new game,  M menu";
        } else if (game.topTier >= 5 && now - game.topReachedAt < TOP_MESSAGE_MS) {
            // Only a milestone when a meaningful ore is forged -- never on the two opening tiles,
            // and not shown for the whole run.
            message = OreFusionGame.NAMES[game.topTier].toUpperCase() + " FORGED!";
        } else if (game.moves == 0) {
            message = "W A S D slide the ores";
        } else {
            message = "";
        }
        writes += screen.text(ui, "Message", message);
        writes += screen.text(ui, "ScoreValue", String.valueOf(game.score));
        writes += screen.text(ui, "MovesValue", String.valueOf(game.moves));
        // topTier is 0 only before any tile has spawned, because spawning raises it to at least 1.
        writes += screen.text(ui, "TopValue",
                game.topTier == 0 ? "-" : OreFusionGame.NAMES[game.topTier]);
        return writes;
    }
}
