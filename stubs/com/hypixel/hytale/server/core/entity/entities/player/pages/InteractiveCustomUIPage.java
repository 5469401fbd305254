// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** A custom page whose client events arrive decoded by its codec. */
public abstract class InteractiveCustomUIPage<T> {

    protected final PlayerRef playerRef;
    private final BuilderCodec<T> codec;

    public InteractiveCustomUIPage(PlayerRef playerRef, CustomPageLifetime lifetime, BuilderCodec<T> codec) {
        this.playerRef = playerRef;
        this.codec = codec;
    }

    public abstract void build(Ref<EntityStore> ref, UICommandBuilder cmd, UIEventBuilder evt, Store<EntityStore> store);

    public void handleDataEvent(Ref<EntityStore> ref, Store<EntityStore> store, T data) {
    }

    public void onDismiss(Ref<EntityStore> ref, Store<EntityStore> store) {
    }

    /** Sends changes of the open page to the client. */
    protected void sendUpdate(UICommandBuilder cmd, UIEventBuilder evt, boolean clear) {
        playerRef.getPacketHandler().getClient().updatePage(cmd, evt);
    }

    void handleData(Ref<EntityStore> ref, Store<EntityStore> store, String json) {
        handleDataEvent(ref, store, codec.decode(json));
    }
}
