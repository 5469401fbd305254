package de.fenmenex.arcade;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.Packet;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageEvent;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageEventType;
import com.hypixel.hytale.server.core.io.adapter.PacketAdapters;
import com.hypixel.hytale.server.core.io.adapter.PacketFilter;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/**
 * Reads keys directly when the server hands them over.
 *
 * An inbound packet filter picks the {@code @Keys} value out of CustomPage data
 * packets and passes it to the player's open arcade page. If the filter cannot be
 * registered, the page falls back to its own value-changed event.
 */
final class ArcadeInput {

    /**
     * Volatile because the packet thread sets it and page event handlers read it.
     */
    static volatile boolean active;
    private static PacketFilter filter;

    static void register() {
        try {
            // Any failure here, including a missing method, leaves active false so the page events
            // take over.
            filter = PacketAdapters.registerInbound(ArcadeInput::accept);
            active = true;
        } catch (Throwable e) {
            FenmenexArcade.log("direct key input not available, falling back to page events: " + e);
        }
    }

    static void unregister() {
        // Cleared first so pages stop ignoring their own events even if deregistering throws.
        active = false;
        try {
            if (filter != null) PacketAdapters.deregisterInbound(filter);
        } catch (Throwable ignored) {
        }
        filter = null;
    }

    /** Inbound handler. Every exception is caught locally - one uncaught throw must
     *  never knock the handler off the packet pipe. */
    static void accept(PlayerRef sender, Packet packet) {
        // Cheap filters come before the try; nothing in them can throw.
        if (!(packet instanceof CustomPageEvent) || sender == null) return;
        CustomPageEvent pkt = (CustomPageEvent) packet;
        if (pkt.type != CustomPageEventType.Data || pkt.data == null) return;
        // Only players with an open game page are handled; the menu page is never in OPEN.
        ArcadePage page = ArcadePage.OPEN.get(sender.getUuid());
        if (page == null) return;
        try {
            JsonElement json = JsonParser.parseString(pkt.data);
            // Other data packets from the same page, or ones without "@Keys", pass through
            // untouched.
            if (!json.isJsonObject() || !json.getAsJsonObject().has("@Keys")) return;
            JsonElement raw = json.getAsJsonObject().get("@Keys");
            Ref<EntityStore> ref = sender.getReference();
            if (ref == null || !ref.isValid()) return;
            // Set only once a key value has actually arrived, so the page's duplicate event gets
            // skipped from now on.
            page.directKeys = true;
            // A JSON null counts as an empty field.
            page.keysChanged(ref, ref.getStore(), raw.isJsonNull() ? "" : raw.getAsString());
        } catch (Throwable e) {
            FenmenexArcade.log("key packet ignored: " + e);
        }
    }
}
