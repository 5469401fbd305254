// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.protocol.packets.connection;

/** Which round trip a ping measures. */
public enum PongType {
    Tick
}
