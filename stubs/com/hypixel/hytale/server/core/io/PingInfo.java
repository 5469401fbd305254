// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core.io;

import com.hypixel.hytale.metrics.metric.HistoricMetric;

/** Ping samples in microseconds; average 0 over the last minute, 1 over the last second. */
public final class PingInfo {

    private final HistoricMetric metric = new HistoricMetric(60_000, 1_000);

    public HistoricMetric getPingMetricSet() {
        return metric;
    }
}
