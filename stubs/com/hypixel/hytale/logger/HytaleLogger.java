// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.logger;

/** A logger that prints one line per entry. */
public final class HytaleLogger {

    public Api atInfo() {
        return new Api();
    }

    public final class Api {
        public void log(String format, Object arg) {
            System.out.println("[INFO] " + String.format(format, arg));
        }
    }
}
