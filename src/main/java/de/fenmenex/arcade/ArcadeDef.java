/*
 * Describes each arcade game by id, display name, menu blurb, layout path and a factory that
 * builds its session. ALL fixes the eight games in menu order, byId finds one by id, and create
 * hands the definition itself to the factory, so every session it builds can read back its own id
 * and layout.
 */
package de.fenmenex.arcade;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * Static definition of one arcade game: how it is listed on the menu and how to
 * build a fresh session.
 */
final class ArcadeDef {

    /**
     * Key shared by byId, the menu's Play event and the score table.
     */
    final String id;
    final String name;
    final String blurb;
    final String ui;
    /**
     * Gets the owning definition as its argument; see create.
     */
    final Function<ArcadeDef, ArcadeSession> factory;

    ArcadeDef(String id, String name, String blurb, Function<ArcadeDef, ArcadeSession> factory) {
        this.id = id;
        this.name = name;
        this.blurb = blurb;
        this.factory = factory;
        // The layout file is derived from the display name with spaces removed, e.g. "Burrow Worm"
        // gives "Pages/FenmenexArcadeBurrowWorm.ui".
        this.ui = "Pages/FenmenexArcade" + name.replace(" ", "") + ".ui";
    }

    /**
     * Each call builds a new, independent session.
     */
    ArcadeSession create() {
        return factory.apply(this);
    }

    /**
     * Unmodifiable; its order is the row order of the menu.
     */
    static final List<ArcadeDef> ALL = Collections.unmodifiableList(Arrays.asList(
            new ArcadeDef("minestack", "MineStack",
                    "Stack falling Hytale blocks, clear rows, dig up gold ore.", MineStackSession::new),
            new ArcadeDef("burrowworm", "Burrow Worm",
                    "Steer the worm through the soil, eat crystals, dodge rocks.", BurrowWormSession::new),
            new ArcadeDef("orefusion", "Ore Fusion",
                    "Slide equal ores together: copper, iron, silver ... up to prisma.", OreFusionSession::new),
            new ArcadeDef("trapdig", "Trap Dig",
                    "Dig up the meadow - numbers tell how many traps lie around.", TrapDigSession::new),
            new ArcadeDef("shardswap", "Shard Swap",
                    "Swap crystal shards, line up three or more. 30 moves.", ShardSwapSession::new),
            new ArcadeDef("ninerunes", "Nine Runes",
                    "Every row, column and box holds each rune 1 to 9 once.", NineRunesSession::new),
            new ArcadeDef("vaultcode", "Vault Code",
                    "Crack the four-ore vault code in ten tries.", VaultCodeSession::new),
            new ArcadeDef("hedgehen", "Hedge Hen",
                    "Pick every seed in the hedge maze, lay eggs to trip the foxes.", HedgeHenSession::new)
    ));

    /**
     * Linear search; returns null for an unknown or null id, since equals(null) is false.
     */
    static ArcadeDef byId(String id) {
        for (ArcadeDef def : ALL) {
            if (def.id.equals(id)) return def;
        }
        return null;
    }
}
