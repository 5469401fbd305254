// Stand-in for a player's game client (the real one is the game itself): it keeps the custom page
// the server builds, checks it as a client would, prints what it applies and sends back what the
// player does.
package standin;

import com.google.gson.JsonObject;
import com.hypixel.hytale.protocol.Packet;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageEvent;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageEventType;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GameClient {

    /** One element of a page: `Type #Id { Property: value; children }`. */
    static final class Element {
        final String type;
        String id;
        final Map<String, String> props = new LinkedHashMap<>();
        final List<Element> children = new ArrayList<>();

        Element(String type, String id) {
            this.type = type;
            this.id = id;
        }

        Element copy() {
            Element e = new Element(type, id);
            e.props.putAll(props);
            for (Element c : children) e.children.add(c.copy());
            return e;
        }
    }

    private static final Pattern TOKEN = Pattern.compile("\\s+|//[^\\n]*|\"((?:\\\\.|[^\"\\\\])*)\"|[-\\w.]+|[#@{}():;=,]");
    private static final Pattern SEGMENT = Pattern.compile("#(\\w+)((?:\\[\\d+])*)");

    private final PlayerRef player;
    private final List<UIEventBuilder.Binding> bindings = new ArrayList<>();
    private Element root = new Element("Page", null);
    private boolean open;
    /** What this client refused, as a real client would: missing documents, elements, images. */
    public final List<String> errors = new CopyOnWriteArrayList<>();

    public GameClient(PlayerRef player) {
        this.player = player;
    }

    public synchronized void openPage(UICommandBuilder cmd, UIEventBuilder evt) {
        root = new Element("Page", null);
        bindings.clear();
        open = true;
        print("open page");
        apply(cmd, evt);
    }

    /** An update for a page already closed here is dropped. */
    public synchronized void updatePage(UICommandBuilder cmd, UIEventBuilder evt) {
        if (!open) return;
        apply(cmd, evt);
    }

    /** The current value of "#Element.Property", or null. */
    public synchronized String value(String selector) {
        int dot = selector.lastIndexOf('.');
        Element e = find(selector.substring(0, dot), false);
        return e == null ? null : e.props.get(selector.substring(dot + 1));
    }

    /** The player types one key into the key field. */
    public void type(char key) {
        String json;
        synchronized (this) {
            Element field = find("#KeyInput", true);
            if (field == null) return;
            field.props.merge("Value", String.valueOf(key), String::concat);
            json = eventJson(CustomUIEventBindingType.ValueChanged, field);
        }
        if (json != null) send(new CustomPageEvent(CustomPageEventType.Data, json));
    }

    public void click(String selector) {
        String json;
        synchronized (this) {
            Element e = find(selector, true);
            if (e == null) return;
            json = eventJson(CustomUIEventBindingType.Activating, e);
            if (json == null) error("nothing to click at " + selector);
        }
        if (json != null) send(new CustomPageEvent(CustomPageEventType.Data, json));
    }

    /** The player closes the page (Esc). */
    public void close() {
        synchronized (this) {
            if (!open) return;
            open = false;
            root = new Element("Page", null);
            bindings.clear();
            print("close page");
        }
        send(new CustomPageEvent(CustomPageEventType.Dismiss, null));
    }

    private void send(Packet packet) {
        player.getPacketHandler().receive(packet);
    }

    private String eventJson(CustomUIEventBindingType type, Element target) {
        for (UIEventBuilder.Binding b : bindings) {
            if (b.type() != type || find(b.selector(), false) != target) continue;
            JsonObject data = new JsonObject();
            b.data().getEvents().forEach((k, v) -> {
                String current = v.startsWith("#") && v.contains(".") ? value(v) : v;
                data.addProperty(k, current == null ? "" : current);
            });
            return data.toString();
        }
        return null;
    }

    private void apply(UICommandBuilder cmd, UIEventBuilder evt) {
        for (UICommandBuilder.Command c : cmd.getCommands()) {
            Object v = c.value() instanceof Message m ? m.getRawText() : c.value();
            switch (c.type()) {
                case "append" -> {
                    print("append " + (c.selector() == null ? "" : c.selector() + " <- ") + c.document());
                    Element target = c.selector() == null ? root : find(c.selector(), true);
                    if (target != null) target.children.addAll(load(c.document()));
                }
                case "set" -> {
                    print("set " + c.selector() + " = " + v);
                    int dot = c.selector().lastIndexOf('.');
                    Element target = find(c.selector().substring(0, dot), true);
                    String prop = c.selector().substring(dot + 1);
                    if (prop.equals("AssetPath")) checkAsset(String.valueOf(v));
                    if (target != null) target.props.put(prop, String.valueOf(v));
                }
                default -> {
                    print("clear " + c.selector());
                    Element target = find(c.selector(), true);
                    if (target != null) target.children.clear();
                }
            }
        }
        if (evt == null) return;
        for (UIEventBuilder.Binding b : evt.getBindings()) {
            print("bind " + b.type() + " " + b.selector() + " " + b.data().getEvents());
            if (find(b.selector(), true) != null) bindings.add(b);
        }
    }

    /** Resolves "#A[i] #B #C[j]": each id searched below the last match, [i] its i-th child. */
    private Element find(String selector, boolean report) {
        Element scope = root;
        for (String part : selector.trim().split("\\s+")) {
            Matcher m = SEGMENT.matcher(part);
            Element e = m.matches() ? below(scope, m.group(1)) : null;
            if (e != null) {
                for (String i : m.group(2).replace("]", "").split("\\[")) {
                    if (i.isEmpty()) continue;
                    int n = Integer.parseInt(i);
                    e = n < e.children.size() ? e.children.get(n) : null;
                    if (e == null) break;
                }
            }
            if (e == null) {
                if (report) error("no element " + selector);
                return null;
            }
            scope = e;
        }
        return scope;
    }

    private static Element below(Element scope, String id) {
        for (Element c : scope.children) {
            if (id.equals(c.id)) return c;
            Element e = below(c, id);
            if (e != null) return e;
        }
        return null;
    }

    private void checkAsset(String path) {
        if (GameClient.class.getClassLoader().getResource("Common/" + path) == null) error("no image Common/" + path);
    }

    private List<Element> load(String document) {
        String path = "Common/UI/Custom/" + document;
        try (InputStream in = GameClient.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                error("no document " + path);
                return List.of();
            }
            return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            error("bad document " + path + ": " + e.getMessage());
            return List.of();
        }
    }

    /** Parses the markup: elements, `@Name = element;` templates and `@Name #Id { ... }` uses. */
    List<Element> parse(String text) {
        List<String> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(text);
        int at = 0;
        while (at < text.length()) {
            if (!m.region(at, text.length()).lookingAt()) throw new IllegalArgumentException("unexpected text at " + at);
            String t = m.group();
            if (m.group(1) != null) tokens.add("\"" + m.group(1));
            else if (!t.isBlank() && !t.startsWith("//")) tokens.add(t);
            at = m.end();
        }
        Map<String, Element> templates = new HashMap<>();
        List<Element> out = new ArrayList<>();
        int[] pos = {0};
        while (pos[0] < tokens.size()) {
            if (tokens.get(pos[0]).equals("@") && tokens.get(pos[0] + 2).equals("=")) {
                String name = tokens.get(pos[0] + 1);
                pos[0] += 3;
                templates.put(name, element(tokens, pos, templates));
            } else {
                out.add(element(tokens, pos, templates));
            }
        }
        return out;
    }

    private static Element element(List<String> tokens, int[] pos, Map<String, Element> templates) {
        Element e;
        if (tokens.get(pos[0]).equals("@")) {
            Element template = templates.get(tokens.get(pos[0] + 1));
            if (template == null) throw new IllegalArgumentException("unknown template @" + tokens.get(pos[0] + 1));
            e = template.copy();
            pos[0] += 2;
        } else {
            e = new Element(tokens.get(pos[0]++), null);
        }
        if (tokens.get(pos[0]).equals("#")) {
            e.id = tokens.get(pos[0] + 1);
            pos[0] += 2;
        }
        expect(tokens, pos, "{");
        while (!tokens.get(pos[0]).equals("}")) {
            if (tokens.get(pos[0] + 1).equals(":")) {
                String name = tokens.get(pos[0]);
                pos[0] += 2;
                StringBuilder value = new StringBuilder();
                for (int depth = 0; depth > 0 || !tokens.get(pos[0]).equals(";"); pos[0]++) {
                    String t = tokens.get(pos[0]);
                    if (t.equals("(")) depth++;
                    if (t.equals(")")) depth--;
                    value.append(t.startsWith("\"") ? t.substring(1) : t);
                }
                pos[0]++;
                e.props.put(name, value.toString());
            } else {
                e.children.add(element(tokens, pos, templates));
            }
        }
        pos[0]++;
        if (pos[0] < tokens.size() && tokens.get(pos[0]).equals(";")) pos[0]++;
        return e;
    }

    private static void expect(List<String> tokens, int[] pos, String token) {
        if (!tokens.get(pos[0]).equals(token)) {
            throw new IllegalArgumentException("expected " + token + " but found " + tokens.get(pos[0]));
        }
        pos[0]++;
    }

    private void error(String message) {
        errors.add(message);
        print("ERROR " + message);
    }

    private void print(String line) {
        System.out.println("[client " + player.getUsername() + "] " + line);
    }
}
