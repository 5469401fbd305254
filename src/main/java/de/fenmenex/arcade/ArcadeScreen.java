package de.fenmenex.arcade;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends data into the open page only when it actually changed since the last
 * push.
 */
final class ArcadeScreen {

    /** Widget property (e.g. "BestValue.Text") to the value last pushed. */
    private final Map<String, String> shown = new HashMap<>();

    /** Sets an image widget's asset path; returns 1 on a real push. */
    int image(UICommandBuilder cmd, String id, String path) {
        // Cache key and selector share the "id.Property" form; the "#" is added only for the
        // command.
        String key = id + ".AssetPath";
        if (path.equals(shown.get(key))) return 0;
        cmd.set("#" + key, path);
        shown.put(key, path);
        return 1;
    }

    /** Sets a label widget; returns 1 on a real push. */
    int text(UICommandBuilder cmd, String id, String value) {
        String key = id + ".Text";
        // The value must not be null, since equals is called on it.
        if (value.equals(shown.get(key))) return 0;
        cmd.set("#" + key, value);
        shown.put(key, value);
        return 1;
    }

    /** Forget everything - the next push writes the full values again. */
    void forget() {
        // Needed when the page is rebuilt, because the new widgets show nothing of the old values.
        shown.clear();
    }
}
