/*
 * Keeps, per game id, a map from player uuid to an Entry holding the last known name and best
 * score, loaded once from arcade_scores.json. The lookups and submit lock the instance. submit
 * updates memory, snapshots the whole table to JSON inside the lock and hands the string to the
 * server's scheduled executor, which calls write. write writes a temp file, syncs it to disk and
 * moves it over the target atomically, so the file on disk is either the old one or the new one.
 * Loading accepts the "games" wrapper or an older flat map, which is filed under minestack.
 */
package de.fenmenex.arcade;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.hypixel.hytale.server.core.HytaleServer;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Persists the best score of every player per game plus the current record.
 * Thread-safe, writes off-thread and atomic.
 */
final class ArcadeScores {

    /**
     * name is refreshed on every positive submit, even one that does not raise best.
     */
    static final class Entry {
        String name;
        long best;
    }

    private final Path file;
    /**
     * Insertion-ordered, so ties in record resolve the same way each time.
     */
    private final Map<String, Map<String, Entry>> games = new LinkedHashMap<>();

    ArcadeScores(Path dataDir) {
        this.file = dataDir.resolve("arcade_scores.json");
        try {
            // A missing or empty file leaves the table empty.
            if (Files.exists(file) && Files.size(file) > 0) {
                JsonElement tree = JsonParser.parseString(
                        new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                if (tree.isJsonObject() && tree.getAsJsonObject().has("games")) {
                    Map<String, Map<String, Entry>> loaded = FenmenexArcade.GSON.fromJson(
                            tree.getAsJsonObject().get("games"),
                            new TypeToken<LinkedHashMap<String, LinkedHashMap<String, Entry>>>() {
                            }.getType());
                    if (loaded != null) games.putAll(loaded);
                } else if (tree.isJsonObject()) {
                    // Older format: scores sat directly in the top object - all MineStack.
                    Map<String, Entry> loaded = FenmenexArcade.GSON.fromJson(tree,
                            new TypeToken<LinkedHashMap<String, Entry>>() {
                            }.getType());
                    if (loaded != null) games.put("minestack", new LinkedHashMap<>(loaded));
                }
            }
        } catch (Exception e) {
            // On a parse failure nothing has been added yet, so the table starts empty; the next
            // successful submit overwrites the file with that table.
            FenmenexArcade.log("arcade_scores.json unreadable: " + e);
        }
    }

    synchronized long best(String game, String uuid) {
        Map<String, Entry> map = games.get(game);
        Entry e = map == null ? null : map.get(uuid);
        return e == null ? 0 : e.best;
    }

    /**
     * Strict comparison keeps the earliest of tied entries; returns null when the game has no
     * entries.
     */
    synchronized Entry record(String game) {
        Entry top = null;
        Map<String, Entry> map = games.get(game);
        if (map != null) {
            for (Entry e : map.values()) {
                if (top == null || e.best > top.best) top = e;
            }
        }
        return top;
    }

    /**
     * Gives "-" when there is no record or it is not positive, otherwise best and name separated
     * by two spaces, e.g. "1200  Alex".
     */
    String recordText(String game) {
        Entry top = record(game);
        return top == null || top.best <= 0 ? "-" : top.best + "  " + top.name;
    }

    /** Keeps the best score of this game - true when beaten. Persists off-thread. */
    boolean submit(String game, String uuid, String name, long score) {
        String json;
        synchronized (this) {
            // Zero and negative scores are rejected before an entry is created, so they never add
            // a player.
            if (score <= 0) return false;
            Entry e = games.computeIfAbsent(game, g -> new LinkedHashMap<>())
                    .computeIfAbsent(uuid, u -> new Entry());
            e.name = name;
            // Equal or lower scores only update the name and are not persisted.
            if (score <= e.best) return false;
            e.best = score;
            JsonObject out = new JsonObject();
            // Serializing inside the lock gives write a consistent snapshot, even if other submits
            // follow.
            out.add("games", FenmenexArcade.GSON.toJsonTree(games));
            json = FenmenexArcade.GSON.toJson(out);
        }
        // Disk I/O stays off the caller's thread; the result reports only the in-memory update.
        HytaleServer.SCHEDULED_EXECUTOR.execute(() -> write(json));
        return true;
    }

    /**
     * Synchronized, so writes do not interleave with each other.
     */
    private synchronized void write(String json) {
        try {
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            try (FileOutputStream fos = new FileOutputStream(tmp.toFile())) {
                fos.write(json.getBytes(StandardCharsets.UTF_8));
                // The data is flushed to disk before the rename, so the renamed file is complete.
                fos.getFD().sync();
            }
            Files.move(tmp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            FenmenexArcade.log("saving arcade scores failed: " + e);
        }
    }
}
