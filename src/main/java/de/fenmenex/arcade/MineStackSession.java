/*
 * Adapts a MineStackGame to the arcade screen. Lifecycle calls such as reset, update, score,
 * started and over are passed straight to the game, and each key maps to one game action. render
 * turns the game's view grid, next piece and held piece into image writes, then adds the status
 * texts. The constructor takes fall speed and ore chance from the running arcade's config when one
 * exists. Every screen write returns a count, and render adds them up and returns the total to its
 * caller.
 */
package de.fenmenex.arcade;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;

import java.util.Arrays;
import java.util.Random;

/**
 * Connects the stacking game ({@link MineStackGame}) to the arcade screen: the game state is
 * turned into image and text writes here.
 */
final class MineStackSession extends ArcadeSession {

    static final String GAME = "MineStack";
    static final String EMPTY = asset(GAME, "Empty");
    static final String PANEL = asset(GAME, "Panel");
    static final String DUST = asset(GAME, "Dust");
    static final String ORE = asset(GAME, "Ore");

    /** Image per piece type; index 0 (empty) and 8 (the ore cell) are never drawn with it. */
    static final String[] PIECE = {null, asset(GAME, "I"), asset(GAME, "O"), asset(GAME, "T"),
            asset(GAME, "S"), asset(GAME, "Z"), asset(GAME, "J"), asset(GAME, "L"), null,
            asset(GAME, "V"), asset(GAME, "U")};

    /** How long the "GOLD ORE +n" message lingers after ore was scored. */
    static final long ORE_MESSAGE_MS = 1600;

    /**
     * One game object per session with its own Random; reset restarts this same object instead of
     * replacing it.
     */
    final MineStackGame game = new MineStackGame(new Random());

    MineStackSession(ArcadeDef def) {
        super(def);
        FenmenexArcade arcade = FenmenexArcade.INSTANCE;
        // Without a registered arcade instance the game keeps whatever defaults it was built with.
        if (arcade != null) {
            // Clamped to at least 50 ms, so a configured 10 becomes 50 while 200 stays 200; the
            // ore chance below is copied as is.
            game.minFallMs = Math.max(50L, arcade.config.mineStackMinFallMs);
            game.oreChance = arcade.config.mineStackOreChance;
        }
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
        // A restart is offered only once the game has ended or while it is paused.
        return game.over || game.paused;
    }

    @Override
    void key(char key, long now) {
        // Each rotation direction has three keys, and any key not listed falls into the empty
        // default and is ignored.
        switch (key) {
            case 'a' -> game.move(-1, now);
            case 'd' -> game.move(1, now);
            case 's' -> game.softDrop(now);
            case ' ' -> game.hardDrop(now);
            case 'w', 'x', 'e' -> game.rotate(1, now);
            case 'y', 'z', 'q' -> game.rotate(-1, now);
            case 'c' -> game.hold(now);
            case 'p' -> game.togglePause(now);
            default -> {
            }
        }
    }

    /** Maps a view cell code to its image: 0 empty, 50 dust, codes above 20 are offset by 20. */
    static String image(int code) {
        if (code == 0) {
            return EMPTY;
        }
        if (code == 50) {
            return DUST;
        }
        // A code of 23 becomes type 3 and the "T" image; a plain 3 gives the same type.
        int type = code > 20 ? code - 20 : code;
        // Ore is matched before the array lookup because PIECE holds null at the ore slot.
        return type == MineStackGame.ORE ? ORE : PIECE[type];
    }

    @Override
    int render(UICommandBuilder ui, long now, boolean newBest) {
        int writes = 0;
        // Row count comes from the view itself, while the width is fixed at MineStackGame.W.
        int[][] view = game.view();
        for (int y = 0; y < view.length; y++) {
            for (int x = 0; x < MineStackGame.W; x++) {
                // Element ids follow the pattern "Cx3y5", column first.
                writes += screen.image(ui, "Cx" + x + "y" + y, image(view[y][x]));
            }
        }
        // Type 0 blanks the next-piece panel once the game is over; the icon cell of -1 means no
        // cell shows the ore image.
        writes += preview(ui, "N0", game.over ? 0 : game.nextType(0), -1);
        // holdOre picks which cell of the held piece is drawn as ore.
        writes += preview(ui, "H", game.hold, game.holdOre);

        String message;
        // Priority runs game over, then not started, then paused, then a recent ore score, then an
        // empty line.
        if (game.over) {
            message = newBest ? "NEW BEST: " + game.score + "  -  R new game,  M menu"
                    : "THE STACK CRUMBLED  -  R new game,  M menu";
        } else if (!game.started) {
            message = "GET READY";
        } else if (game.paused) {
            message = "PAUSED  -  P continue,  R new game";
        } else if (now - game.lastOreAt < ORE_MESSAGE_MS) {
            message = "GOLD ORE  +" + game.lastOreBonus;
        } else {
            message = "";
        }
        writes += screen.text(ui, "Message", message);
        writes += screen.text(ui, "ScoreValue", String.valueOf(game.score));
        writes += screen.text(ui, "LinesValue", String.valueOf(game.lines));
        writes += screen.text(ui, "LevelValue", String.valueOf(game.level));
        writes += screen.text(ui, "OreValue", String.valueOf(game.ores));
        return writes;
    }

    private int preview(UICommandBuilder ui, String prefix, int type, int iconCell) {
        // A 2-row by 4-column preview, filled with the panel background first so unused cells are
        // drawn too.
        String[][] grid = new String[2][4];
        for (String[] row : grid) {
            Arrays.fill(row, PANEL);
        }
        // Type 0 (empty hold or finished game) leaves the whole panel as background.
        if (type > 0) {
            int[] shape = MineStackGame.cells(type, 0);
            for (int i = 0; i < shape.length / 2; i++) {
                // shape holds x,y pairs at rotation 0. Pieces whose box is 2 move one column
                // right, type 1 moves one row up, and cells that still fall outside the 2x4 area
                // are dropped.
                int x = shape[2 * i] + (MineStackGame.box(type) == 2 ? 1 : 0);
                int y = shape[2 * i + 1] - (type == 1 ? 1 : 0);
                if (x >= 0 && x < 4 && y >= 0 && y < 2) {
                    grid[y][x] = i == iconCell ? ORE : PIECE[type];
                }
            }
        }
        int writes = 0;
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 4; x++) {
                // Ids combine the prefix and cell, for example "N0x0y0" or "Hx3y1".
                writes += screen.image(ui, prefix + "x" + x + "y" + y, grid[y][x]);
            }
        }
        return writes;
    }
}
