// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.codec;

/** A codec for the value under one key of a JSON object. */
public final class KeyedCodec<T> {

    final String key;
    final Codec<T> codec;

    public KeyedCodec(String key, Codec<T> codec) {
        this.key = key;
        this.codec = codec;
    }

    public String getKey() {
        return key;
    }

    public Codec<T> getCodec() {
        return codec;
    }
}
