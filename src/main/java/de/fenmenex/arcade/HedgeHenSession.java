/*
 * Connects the HedgeHenGame model to the arcade session. The lifecycle calls hand off directly to
 * the game: reset, update, score, started and over. Key presses become turns, egg laying or pause,
 * and each press first recomputes the late-turn window from the config and the player's ping.
 * Render takes one view snapshot and maps every cell value to an image through the static tables,
 * then writes the status and counter texts.
 */
package de.fenmenex.arcade;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;

import java.util.Random;

/**
 * Hedge Hen.
 *
 * A hen runs through a hedge maze while foxes with imperfect noses
 * hunt her. Seeds give points; corn gives an egg that stuns the
 * fox stepping on it. Clearing a maze adds a level and returns one
 * lost hen, up to three.
 */
final class HedgeHenSession extends ArcadeSession {

    static final String GAME = "HedgeHen";

    // UI element ids of the board cells
    private static final String[][] CELL = new String[HedgeHenGame.H][HedgeHenGame.W];
    static {
        for (int y = 0; y < HedgeHenGame.H; y++) {
            for (int x = 0; x < HedgeHenGame.W; x++) {
                // Ids take the form Cx<x>y<y>, so cell (3,12) is "Cx3y12", and render addresses
                // the board only through these names.
                CELL[y][x] = "Cx" + x + "y" + y;
            }
        }
    }

    // hedge images, weighted 4:3:1
    private static final String[] HEDGES = {
            asset(GAME, "HedgeA"),
            asset(GAME, "HedgeB"),
            asset(GAME, "HedgeA"),
            asset(GAME, "HedgeB"),
            asset(GAME, "HedgeA"),
            asset(GAME, "HedgeB"),
            asset(GAME, "HedgeA"),
            asset(GAME, "HedgeC")
    };
    // index == cell id in the game model
    private static final String[] ITEMS = {
            asset(GAME, "Path"), // 0 PATH
            null, // 1 HEDGE
            asset(GAME, "Seed"), // 2
            asset(GAME, "Corn"), // 3
            asset(GAME, "Egg"), // 4
            asset(GAME, "Feathers"), // 5
            asset(GAME, "FoxDizzy"), // 6
    };

    /**
     * Both arrays are indexed UP, RIGHT, DOWN, LEFT to match the "URDL" letters, so view values
     * HEN+dir and FOX+dir select the right sprite.
     */
    private static final String[] HEN = new String[4],
            FOX = new String[4];
    static {
        String dirs = "URDL";
        for (int d = 0; d < 4; d++) {
            HEN[d] = asset(GAME, "Hen" + dirs.charAt(d));
            FOX[d] = asset(GAME, "Fox" + dirs.charAt(d));
        }
    }

    /**
     * Each session owns its own game with an unseeded Random, so maze layouts and fox choices
     * differ between sessions.
     */
    final HedgeHenGame game = new HedgeHenGame(new Random());

    /** fixed part of the late-turn window, added to the ping */
    static final long FIXED_LAG_MS = 165L;

    HedgeHenSession(ArcadeDef def) {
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
        return game.over || game.paused;
    }

    @Override
    void key(char c, long now) {
        FenmenexArcade arcade = FenmenexArcade.INSTANCE;
        long maxMs = arcade == null ? 400 : arcade.config.hedgeHenLateTurnMaxMs;
        // Ping is clamped to at least 0, then one hen step is added and the result is capped by
        // the config maximum. With a maximum of 400 and a ping of 100, the window is min(400, 265)
        // = 265. With a ping of 300 it is 400. A maximum of 0 or less turns late turns off.
        game.lagMs = maxMs <= 0 ? 0 : Math.min(maxMs, Math.max(0, pingMs) + HedgeHenGame.HEN_MS);
        // Other keys are ignored, and the game's return values are not used here.
        switch (c) {
            case 'w':
                game.turn(HedgeHenGame.UP);
                break;
            case 'd':
                game.turn(HedgeHenGame.RIGHT);
                break;
            case 's':
                game.turn(HedgeHenGame.DOWN);
                break;
            case 'a':
                game.turn(HedgeHenGame.LEFT);
                break;
            case 'e':
            case ' ':
                game.layEgg();
                break;
            case 'p':
                game.togglePause();
                break;
        }
    }

    // the hedge images vary deterministically by cell
    static String image(int v, int x, int y) {
        if (v == HedgeHenGame.HEDGE) {
            // The mix depends only on x and y, so a hedge cell shows the same image on every
            // frame. Masking the sign bit keeps the modulo index within 0..7.
            int h = (x * 73856093) ^ (y * 19349663);
            h = (h ^ (h >>> 13)) * 1540483477;
            h ^= h >>> 15;
            return HEDGES[(h & 0x7fffffff) % HEDGES.length];
        }
        // FOX values (20 and up) must be tested before HEN values (10 and up), because a fox value
        // would also pass the hen test. What remains is 0..6 and indexes ITEMS directly.
        if (v >= HedgeHenGame.FOX) return FOX[v - HedgeHenGame.FOX];
        if (v >= HedgeHenGame.HEN) return HEN[v - HedgeHenGame.HEN];
        return ITEMS[v];
    }

    @Override
    int render(UICommandBuilder cmd, long now, boolean newBest) {
        int writes = 0;
        int[][] view = game.view();
        for (int y = 0; y < HedgeHenGame.H; y++) {
            for (int x = 0; x < HedgeHenGame.W; x++) {
                writes += screen.image(cmd, CELL[y][x], image(view[y][x], x, y));
            }
        }

        String status;
        // The first matching case wins: game over, then pause, then the phases. In play, the flash
        // shows only while the game clock is before flashUntil, and that clock stops while paused.
        if (game.over) {
            status = (newBest ? "NEW BEST: " + game.score : "THE FOXES WON") + "  -  R new game,  M menu";
        } else if (game.paused) {
            status = "PAUSED  -  P continue,  R new game";
        } else if (game.phase == HedgeHenGame.CAUGHT) {
            status = "CAUGHT!  HENS LEFT " + game.hens;
        } else if (game.phase == HedgeHenGame.CLEAR) {
            // The bonus uses the current level, which equals the amount stepHen added, since level
            // only increases once CLEAR ends.
            status = "MAZE CLEARED  +" + ((long) HedgeHenGame.CLEAR_SCORE * game.level);
        } else if (game.phase == HedgeHenGame.READY) {
            status = game.level > 1 ? "MAZE " + game.level + "  -  GET READY" : "GET READY";
        } else {
            status = game.clock < game.flashUntil ? game.flash : "";
        }
        writes += screen.text(cmd, "Message", status);
        writes += screen.text(cmd, "ScoreValue", String.valueOf(game.score));
        writes += screen.text(cmd, "LevelValue", String.valueOf(game.level));
        writes += screen.text(cmd, "HensValue", String.valueOf(game.hens));
        writes += screen.text(cmd, "EggsValue", String.valueOf(game.eggs));
        writes += screen.text(cmd, "SeedsValue", String.valueOf(game.seedsLeft));
        return writes;
    }
}
