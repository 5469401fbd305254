// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core.io.adapter;

import com.hypixel.hytale.protocol.Packet;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/** The inbound packet filters every client packet passes first. */
public final class PacketAdapters {

    private static final List<PacketFilter> INBOUND = new CopyOnWriteArrayList<>();

    private PacketAdapters() {
    }

    /** A watcher sees every inbound packet and never drops it. */
    public static PacketFilter registerInbound(BiConsumer<PlayerRef, Packet> watcher) {
        PacketFilter filter = (player, packet) -> {
            watcher.accept(player, packet);
            return false;
        };
        INBOUND.add(filter);
        return filter;
    }

    public static void deregisterInbound(PacketFilter filter) {
        INBOUND.remove(filter);
    }

    public static int inboundCount() {
        return INBOUND.size();
    }

    /** True when a filter drops the packet. */
    public static boolean filterInbound(PlayerRef player, Packet packet) {
        for (PacketFilter filter : INBOUND) {
            if (filter.test(player, packet)) return true;
        }
        return false;
    }
}
