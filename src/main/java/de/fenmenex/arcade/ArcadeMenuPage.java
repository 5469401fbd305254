/*
 * Builds the arcade menu: one row per entry of ArcadeDef.ALL, showing the game's name, the
 * viewer's best, the current record and the blurb, plus a Play button. Each button's event carries
 * Action "Play" and the game's id. handleDataEvent resolves that id and the player, then has
 * ArcadePage.openLater open the game window rather than opening it during the event. Scores are
 * read from the shared FenmenexArcade instance when the page is built.
 */
package de.fenmenex.arcade;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

/**
 * The arcade menu: a list of all games with their records and a Play button.
 * Picking a game opens that game - afterwards the game itself offers another
 * round or a way back to this list.
 */
final class ArcadeMenuPage extends InteractiveCustomUIPage<ArcadeMenuEvent> {

    private static final String PAGE_UI = "Pages/FenmenexArcadeMenu.ui";
    private static final String ROW_UI = "Pages/FenmenexArcadeMenuRow.ui";
    private static final String BTN_UI = "Pages/FenmenexArcadeButton.ui";

    private final PlayerRef viewer;

    /**
     * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
     * not doubled again; a"b becomes a\"b, and null becomes an empty string.
     */
    static String esc(String text) {
        return text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    ArcadeMenuPage(@Nonnull PlayerRef viewer) {
        super(viewer, CustomPageLifetime.CanDismiss, ArcadeMenuEvent.CODEC);
        this.viewer = viewer;
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder cmd,
                      @Nonnull UIEventBuilder evt, @Nonnull Store<EntityStore> store) {
        ArcadeScores scores = FenmenexArcade.INSTANCE.scores;
        String uuid = viewer.getUuid().toString();

        cmd.append(PAGE_UI);
        cmd.set("#PageTitle.Text", "Arcade");
        cmd.set("#SubTitle.Text", "Pick a game. In a game: keys are shown on the side,"
                + " R = new game after the end, M = back to this list, Esc = close.");

        // Clearing first keeps a rebuild from stacking new rows onto old ones.
        cmd.clear("#Rows");
        int i = 0;
        for (ArcadeDef def : ArcadeDef.ALL) {
            // Rows are appended in order after the clear, so index i addresses the row appended on
            // the next line.
            String row = "#Rows[" + i + "]";
            cmd.append("#Rows", ROW_UI);
            cmd.set(row + " #Name.Text", esc(def.name + "   -   your best " + scores.best(def.id, uuid)
                    + "   -   record " + scores.recordText(def.id)));
            cmd.set(row + " #Info.Text", esc(def.blurb));
            // The Play button goes into the row's #Buttons #B1 slot and is then addressed as its
            // first child, [0].
            String btn = row + " #Buttons #B1";
            cmd.append(btn, BTN_UI);
            cmd.set(btn + "[0].TextSpans", Message.raw("Play"));
            // The event carries the game id, so one handler serves every row.
            evt.addEventBinding(CustomUIEventBindingType.Activating, btn + "[0]",
                    EventData.of("Action", "Play").append("Key", def.id), false);
            i++;
        }
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
                                @Nonnull ArcadeMenuEvent data) {
        // Any other action is ignored.
        if (!"Play".equals(data.action)) return;
        ArcadeDef def = ArcadeDef.byId(data.key);
        // The player is read from the store for this ref rather than from the viewer field.
        PlayerRef viewer = store.getComponent(ref, PlayerRef.getComponentType());
        // An unknown id or a missing player opens nothing.
        if (def == null || viewer == null) return;
        ArcadePage.openLater(ref, store, viewer, def);
    }
}
