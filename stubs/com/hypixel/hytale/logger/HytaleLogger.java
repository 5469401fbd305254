// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.logger;

/** A logger that prints one line per entry. */
public final class HytaleLogger {

    public Api atInfo() {
        return new Api("INFO");
    }

    public final class Api {
        private final String level;

        Api(String level) {
            this.level = level;
        }

        public void log(String format, Object arg) {
            System.out.println("[" + level + "] " + String.format(format, arg));
        }
    }
}
