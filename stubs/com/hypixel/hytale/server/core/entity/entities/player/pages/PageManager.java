// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageEvent;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageEventType;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** A player's open custom page; used on the world thread. */
public final class PageManager {

    private final PlayerRef playerRef;
    private volatile InteractiveCustomUIPage<?> page;

    public PageManager(PlayerRef playerRef) {
        this.playerRef = playerRef;
    }

    /** Builds the page and hands it to the client; a page it replaces is dismissed. */
    public void openCustomPage(Ref<EntityStore> ref, Store<EntityStore> store, InteractiveCustomUIPage<?> next) {
        InteractiveCustomUIPage<?> old = page;
        page = next;
        if (old != null && old != next) old.onDismiss(ref, store);
        UICommandBuilder cmd = new UICommandBuilder();
        UIEventBuilder evt = new UIEventBuilder();
        next.build(ref, cmd, evt, store);
        playerRef.getPacketHandler().getClient().openPage(cmd, evt);
    }

    /** A page event from the client: data goes to the open page, a dismiss closes it. */
    public void handleEvent(Ref<EntityStore> ref, Store<EntityStore> store, CustomPageEvent event) {
        InteractiveCustomUIPage<?> open = page;
        if (open == null) return;
        if (event.type == CustomPageEventType.Dismiss) {
            page = null;
            open.onDismiss(ref, store);
        } else if (event.type == CustomPageEventType.Data) {
            open.handleData(ref, store, event.data);
        }
    }
}
