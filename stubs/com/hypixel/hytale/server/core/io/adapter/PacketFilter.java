// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core.io.adapter;

import com.hypixel.hytale.protocol.Packet;
import com.hypixel.hytale.server.core.universe.PlayerRef;

/** Sees a packet before the server handles it; true drops it. */
@FunctionalInterface
public interface PacketFilter {
    boolean test(PlayerRef player, Packet packet);
}
