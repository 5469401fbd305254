package de.fenmenex.arcade;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;

/**
 * One running (or finished) game of the arcade, seen from the server side.
 * The state, the score and the end of the game are decided here, from key
 * presses and a clock.
 */
abstract class ArcadeSession {

    final ArcadeDef def;
    final ArcadeScreen screen = new ArcadeScreen();
    /** Round-trip time of this player. */
    long pingMs;

    ArcadeSession(ArcadeDef def) {
        this.def = def;
    }

    /**
     * Expected to leave the session not started and not over, with the clock counting from now.
     */
    abstract void reset(long now);

    /** Advance by however much game-time passed. True when anything must repaint. */
    abstract boolean update(long now);

    /** Act on one key press. */
    abstract void key(char k, long now);

    /** Paint the current state; returns the summed results of the screen writes. */
    abstract int render(UICommandBuilder cmd, long now, boolean newBest);

    /**
     * Read after the game ends to decide whether a new best was set.
     */
    abstract long score();

    abstract boolean started();

    abstract boolean over();

    /** Whether a restart is honored; by default only once the game is over. */
    boolean restartAllowed() {
        return over();
    }

    /** Arcade asset id of one sprite, e.g. asset("BurrowWorm", "Gem"). */
    static String asset(String game, String sprite) {
        // Joins the fixed arcade page folder, the game folder and the sprite name; neither part is
        // checked, so an unknown sprite only yields a missing asset.
        return "UI/Custom/Pages/Arcade/" + game + "/" + sprite + ".png";
    }
}
