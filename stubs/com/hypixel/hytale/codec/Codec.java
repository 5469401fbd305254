// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.codec;

import com.google.gson.JsonElement;

/** Turns a JSON value sent by the client into a Java value. */
public interface Codec<T> {

    Codec<String> STRING = json -> json.isJsonNull() ? null : json.getAsString();

    T decode(JsonElement json);
}
