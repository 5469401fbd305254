// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.protocol.packets.interface_;

import com.hypixel.hytale.protocol.Packet;

/** Client to server: something happened on the open custom page. */
public final class CustomPageEvent implements Packet {

    public CustomPageEventType type;
    public String data;

    public CustomPageEvent(CustomPageEventType type, String data) {
        this.type = type;
        this.data = data;
    }
}
