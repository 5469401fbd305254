// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core.ui.builder;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keys and values an event sends; a value "#Element.Property" is sent as that property's value. */
public final class EventData {

    private final Map<String, String> events = new LinkedHashMap<>();

    public static EventData of(String key, String value) {
        return new EventData().append(key, value);
    }

    public EventData append(String key, String value) {
        events.put(key, value);
        return this;
    }

    public Map<String, String> getEvents() {
        return events;
    }
}
