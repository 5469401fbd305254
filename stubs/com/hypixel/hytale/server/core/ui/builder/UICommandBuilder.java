// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core.ui.builder;

import com.hypixel.hytale.server.core.Message;

import java.util.ArrayList;
import java.util.List;

/** Commands for the client's page: append documents, set properties, clear children. */
public final class UICommandBuilder {

    /** value is a String or a Message. */
    public record Command(String type, String selector, String document, Object value) {
    }

    private final List<Command> commands = new ArrayList<>();

    public void append(String document) {
        commands.add(new Command("append", null, document, null));
    }

    public void append(String selector, String document) {
        commands.add(new Command("append", selector, document, null));
    }

    public void set(String selector, String value) {
        commands.add(new Command("set", selector, null, value));
    }

    public void set(String selector, Message value) {
        commands.add(new Command("set", selector, null, value));
    }

    public void clear(String selector) {
        commands.add(new Command("clear", selector, null, null));
    }

    public List<Command> getCommands() {
        return commands;
    }
}
