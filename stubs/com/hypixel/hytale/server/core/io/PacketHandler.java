// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core.io;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.Packet;
import com.hypixel.hytale.protocol.packets.connection.PongType;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageEvent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.io.adapter.PacketAdapters;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import standin.GameClient;

/** One player's connection: its client, its measured ping, and the way in for the client's packets. */
public final class PacketHandler {

    private final PlayerRef player;
    private final GameClient client;
    private final PingInfo tickPing = new PingInfo();

    public PacketHandler(PlayerRef player) {
        this.player = player;
        this.client = new GameClient(player);
    }

    public GameClient getClient() {
        return client;
    }

    public PingInfo getPingInfo(PongType type) {
        return tickPing;
    }

    /** A packet from the client: the inbound filters see it first, on this thread; page events then go to the world thread. */
    public void receive(Packet packet) {
        long sentAt = System.nanoTime();
        if (PacketAdapters.filterInbound(player, packet)) return;
        Ref<EntityStore> ref = player.getReference();
        if (!(packet instanceof CustomPageEvent event) || ref == null || !ref.isValid()) return;
        Store<EntityStore> store = ref.getStore();
        store.getExternalData().getWorld().execute(() -> {
            // The Tick ping: from the client's send to the world thread handling it, in microseconds.
            tickPing.getPingMetricSet().add(System.currentTimeMillis(), (System.nanoTime() - sentAt) / 1000);
            Player p = store.getComponent(ref, Player.getComponentType());
            if (p != null) p.getPageManager().handleEvent(ref, store, event);
        });
    }
}
