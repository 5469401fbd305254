// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.assetstore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Assets of one kind by key and by index; index 0 is the first asset put. */
public final class AssetMap<T> {

    private final List<T> byIndex = new ArrayList<>();
    private final Map<String, Integer> indexOf = new HashMap<>();

    public synchronized int put(String key, T asset) {
        Integer index = indexOf.get(key);
        if (index != null) {
            byIndex.set(index, asset);
            return index;
        }
        byIndex.add(asset);
        indexOf.put(key, byIndex.size() - 1);
        return byIndex.size() - 1;
    }

    public synchronized T getAsset(int index) {
        return index >= 0 && index < byIndex.size() ? byIndex.get(index) : null;
    }

    public synchronized T getAsset(String key) {
        return getAsset(getIndex(key));
    }

    /** -1 for an unknown key. */
    public synchronized int getIndex(String key) {
        return indexOf.getOrDefault(key, -1);
    }
}
