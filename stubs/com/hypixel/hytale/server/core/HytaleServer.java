// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** The server's shared scheduler, on daemon threads. */
public final class HytaleServer {

    public static final ScheduledExecutorService SCHEDULED_EXECUTOR = Executors.newScheduledThreadPool(1, run -> {
        Thread t = new Thread(run, "HytaleServer-Scheduler");
        t.setDaemon(true);
        return t;
    });

    private HytaleServer() {
    }
}
